// Stands in for the ad SDK's IInvocationCallbackInvoker (an ad service, not rebuilt).
package com.unity3d.services.core.webview.bridge

interface IInvocationCallbackInvoker {
    fun invokeCallback(invocation: Invocation)
}
