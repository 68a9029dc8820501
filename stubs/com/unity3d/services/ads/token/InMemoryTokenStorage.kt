// Stands in for the ad SDK's InMemoryTokenStorage (an ad service, not rebuilt).
package com.unity3d.services.ads.token

object InMemoryTokenStorage {
    var token: String? = null

    fun a(token: String) {
        this.token = token
    }
}
