// Stands in for the ad SDK's Invocation (an ad service, not rebuilt).
package com.unity3d.services.core.webview.bridge

class Invocation
