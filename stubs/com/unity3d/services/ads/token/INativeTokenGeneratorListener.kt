// Stands in for the ad SDK's INativeTokenGeneratorListener (an ad service, not rebuilt).
package com.unity3d.services.ads.token

interface INativeTokenGeneratorListener {
    fun onReady(token: String)
}
