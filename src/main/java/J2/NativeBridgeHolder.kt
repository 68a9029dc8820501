/*
 * Lets a WebView client reach its WebView and swap its bridge.
 */
package J2

import android.webkit.WebView

/** Owns the bridge that talks to one WebView. */
interface NativeBridgeHolder {
    fun getWebView(): WebView
    var bridge: Any?
}
