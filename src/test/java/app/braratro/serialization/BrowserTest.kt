/*
 * Checks the in-app browser's WebView clients under Robolectric by calling their callbacks
 * directly on WebViews set up through WebViewActivity, NativeBridgeHost and WebViewHolder. No page
 * really loads; page events are simulated with onPageStarted and onPageFinished. Each test asserts
 * only what can be observed from outside: the Activity's result code and url extra, whether it is
 * finishing, the WebView's last loaded URL, the responses from shouldInterceptRequest and the
 * bridge stored on the host.
 */
package app.braratro.serialization

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import b4.WebViewContainer
import b4.WebViewHolder
import id.nhasix.braratro_native.braratro_native.WebViewActivity
import N2.NullNativeBridge
import T2.NativeBridgeHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class BrowserTest {

    private fun open(vararg extras: Pair<String, Any>): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("url", "https://site.test/start")
        // Extras are added as Boolean or String by their runtime type; any other type would throw
        // a ClassCastException.
        for ((k, v) in extras) if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v as String)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    /**
     * The WebView is the first child of the content view because onCreate passes it to
     * setContentView.
     */
    private fun webView(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    private fun client(w: WebView) = shadowOf(w).webViewClient
    private fun resultUrl(a: Activity) = shadowOf(a).resultIntent.getStringExtra("url")

    /**
     * A minimal main-frame GET with a gesture; only the URL differs between tests.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Reports a crash, so onRenderProcessGone sees a renderer that died rather than one the system
     * killed.
     */
    private val gone = object : RenderProcessGoneDetail() {
        override fun didCrash() = true
        override fun rendererPriorityAtExit() = 0
    }

    @Test
    fun browseSetsTitleTracksPagesAndBackClosesWithLastPage() {
        val a = open()
        val w = webView(a)
        assertEquals("https://site.test/start", shadowOf(w).lastLoadedUrl)
        client(w).onPageStarted(w, "https://site.test/start", null)
        client(w).onPageFinished(w, "https://site.test/start")
        // Once the page finishes, the action bar title must follow the WebView's title.
        assertEquals(w.title, a.getSupportActionBar()!!.title)
        // This page is only started, never finished, yet Back returns it, so the current page is
        // tracked from onPageStarted.
        client(w).onPageStarted(w, "https://site.test/next", null)
        a.onBackPressed()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("https://site.test/next", resultUrl(a))
    }

    @Test
    fun interceptedNavigationClosesWithUrlAndIsNotTracked() {
        val a = open("interceptPrefix" to "app://done")
        val w = webView(a)
        client(w).onPageStarted(w, "https://site.test/page", null)
        // True means the WebView does not load the intercepted URL; the screen instead finishes
        // with it as the result.
        assertTrue(client(w).shouldOverrideUrlLoading(w, request("app://done?code=1")))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("app://done?code=1", resultUrl(a))
        // A later start of another intercepted URL must not become the tracked page, as the Back
        // result below shows.
        client(w).onPageStarted(w, "app://done?code=2", null)
        // Clears the finishing state left by the interception so Back can close the screen again
        // and set a new result.
        shadowOf(a).resetIsFinishing()
        a.onBackPressed()
        assertEquals("https://site.test/page", resultUrl(a))
    }

    @Test
    fun nullUrlIsNeitherInterceptedNorTracked() {
        val a = open("interceptPrefix" to "app://done")
        val w = webView(a)
        client(w).onPageStarted(w, "https://site.test/page", null)
        // A null URL neither finishes the screen nor replaces the page tracked before it.
        client(w).onPageStarted(w, null, null)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertEquals("https://site.test/page", resultUrl(a))
    }

    @Test
    fun adBlockingAnswersListedHostsOnlyWhenOn() {
        val w = webView(open("adBlockEnabled" to true))
        // A blocked request gets a text/plain response with no body; a null response would let the
        // request load.
        val blocked = client(w).shouldInterceptRequest(w, request("https://doubleclick.net/ad.js"))!!
        assertEquals("text/plain", blocked.mimeType)
        assertNull(blocked.data)
        // A subdomain of a listed host is blocked too, while an unlisted host gets null and loads
        // normally.
        assertNotNull(client(w).shouldInterceptRequest(w, request("https://pagead2.googlesyndication.com/x")))
        assertNull(client(w).shouldInterceptRequest(w, request("https://site.test/app.js")))
        val off = webView(open())
        // With the adBlockEnabled extra absent, even a listed host loads.
        assertNull(client(off).shouldInterceptRequest(off, request("https://doubleclick.net/ad.js")))
    }

    @Test
    fun autoCloseCookieClosesWithPageUrlOnlyWhenPresent() {
        val a = open("autoCloseCookie" to "session_ok")
        val w = webView(a)
        // Before the cookie exists, finishing a page leaves the screen open.
        client(w).onPageFinished(w, "https://site.test/login")
        assertFalse(a.isFinishing)
        CookieManager.getInstance().setCookie("https://site.test/", "session_ok=1")
        client(w).onPageFinished(w, "https://site.test/home")
        assertTrue(a.isFinishing)
        assertEquals("https://site.test/home", resultUrl(a))
        // Without the autoCloseCookie extra the screen stays open even though the cookie set above
        // still exists.
        val noCookieName = open()
        client(webView(noCookieName)).onPageFinished(webView(noCookieName), "https://site.test/home")
        assertFalse(noCookieName.isFinishing)
    }

    @Test
    fun rendererGoneDropsOnlyTheBoundWebViewsBridge() {
        val context = RuntimeEnvironment.getApplication()
        val bound = WebView(context)
        val other = WebView(context)
        val bridge = Any()
        val host = NativeBridgeHost(bound, bridge)
        // A renderer-gone event for another WebView is still handled with true and destroys that
        // WebView, but the host keeps its bridge.
        assertTrue(client(bound).onRenderProcessGone(other, gone))
        assertSame(bridge, host.bridge)
        assertTrue(shadowOf(other).wasDestroyCalled())
        // For the bound WebView the bridge becomes a NullNativeBridge and the WebView is
        // destroyed.
        assertTrue(client(bound).onRenderProcessGone(bound, gone))
        assertTrue(host.bridge is NullNativeBridge)
        assertTrue(shadowOf(bound).wasDestroyCalled())
    }

    @Test
    fun holderLoadsEveryNavigationInItsWebView() {
        val w = WebView(RuntimeEnvironment.getApplication())
        WebViewHolder(WebViewContainer(w))
        // True plus the URL as lastLoadedUrl shows the holder's client cancels the navigation and
        // loads the URL itself through loadUrl.
        assertTrue(client(w).shouldOverrideUrlLoading(w, request("https://site.test/next")))
        assertEquals("https://site.test/next", shadowOf(w).lastLoadedUrl)
    }
}
