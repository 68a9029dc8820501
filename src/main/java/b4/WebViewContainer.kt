package b4

import android.webkit.WebView

/** Holds the WebView that receives the holder's navigations. */
class WebViewContainer(val webView: WebView)
