// Stands in for the ad SDK's FullScreenWebViewDisplay (an ad service, not rebuilt).
package com.unity3d.ads.adplayer

import f.AdPlayerState

object FullScreenWebViewDisplay {
    var lastState: AdPlayerState<*>? = null

    fun d(state: AdPlayerState<*>?) {
        lastState = state
    }
}
