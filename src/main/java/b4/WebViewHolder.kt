/*
 * Installs a BraratroWebViewClient of kind 2, bound to this holder, on the container's WebView as
 * soon as the holder is built.
 */
package b4

import app.braratro.serialization.BraratroWebViewClient

/** Loads every navigation of its container's WebView through WebView.loadUrl. */
class WebViewHolder(val container: WebViewContainer) {

    init {
        container.webView.webViewClient = BraratroWebViewClient(this, 2)
    }
}
