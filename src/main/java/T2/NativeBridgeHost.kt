/*
 * Pairs one WebView with a replaceable bridge and, on construction, replaces the WebView's client
 * with a BraratroWebViewClient of kind 1 that receives this host.
 */
package T2

import android.webkit.WebView
import app.braratro.serialization.BraratroWebViewClient
import J2.NativeBridgeHolder

/** Binds a bridge to one WebView, whose client drops the bridge when the renderer is gone. */
class NativeBridgeHost(private val webView: WebView, override var bridge: Any?) : NativeBridgeHolder {

    init {
        webView.webViewClient = BraratroWebViewClient(this, 1)
    }

    override fun getWebView(): WebView = webView
}
