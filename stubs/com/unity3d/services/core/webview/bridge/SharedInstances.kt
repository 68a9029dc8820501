// Stands in for the ad SDK's SharedInstances (an ad service, not rebuilt).
package com.unity3d.services.core.webview.bridge

object SharedInstances {
    var lastInvocation: Invocation? = null

    fun a(invocation: Invocation) {
        lastInvocation = invocation
    }
}
