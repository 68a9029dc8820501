/*
 * Runs a one-WebView browser screen set up by Intent extras and ends it by returning a URL.
 * onCreate builds a JavaScript-enabled WebView, gives it a BraratroWebViewClient of kind 0 bound
 * to this activity, and loads the url extra. The companion helpers take the activity explicitly,
 * one closing the screen on a matching URL and one recording the current page that Back returns.
 */
package id.nhasix.braratro_native.braratro_native

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import app.braratro.serialization.BraratroWebViewClient

/**
 * The in-app browser: loads the Intent's "url" and closes with a URL in the result's "url" extra,
 * either the intercepted one, the page holding the auto-close cookie or, on Back, the last page shown.
 */
class WebViewActivity : AppCompatActivity() {

    /**
     * Both extras are read from the Intent on every access: ad blocking is off and the cookie is
     * null when the extra is absent.
     */
    val adBlockEnabled: Boolean get() = intent.getBooleanExtra("adBlockEnabled", false)
    val autoCloseCookie: String? get() = intent.getStringExtra("autoCloseCookie")
    /**
     * Only trackUrl sets this, and only with a non-null URL, so it holds the last page tracked.
     */
    private var currentUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = BraratroWebViewClient(this, 0)
        setContentView(webView)
        // Without a url extra nothing is loaded and the screen stays blank until closed.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    fun closeWithUrl(url: String) {
        // Every way of closing uses RESULT_OK, Back included, so callers tell the cases apart only
        // by the returned URL.
        setResult(RESULT_OK, Intent().putExtra("url", url))
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        closeWithUrl(currentUrl ?: "")
    }

    companion object {
        /** True, and the screen closes with url, when url starts with the screen's intercept prefix. */
        fun interceptUrl(activity: WebViewActivity, url: String?): Boolean {
            // Without an interceptPrefix extra no URL is ever intercepted.
            val prefix = activity.intent.getStringExtra("interceptPrefix") ?: return false
            if (url == null || !url.startsWith(prefix)) return false
            activity.closeWithUrl(url)
            return true
        }

        fun trackUrl(activity: WebViewActivity, url: String?) {
            if (url != null) activity.currentUrl = url
        }
    }
}
