/*
 * Runs one of several WebView behaviors, chosen by the integer variant, and casts owner to the
 * class that variant expects. Variant 0 treats owner as a WebViewActivity and adds URL
 * interception, URL tracking, host-based ad blocking, title updates and closing when a cookie
 * appears. Variant 1 treats owner as a NativeBridgeHost and handles a crashed renderer. Variant 2
 * treats owner as a WebViewHolder and sends each navigation to the holder's container WebView. Any
 * other variant, and any callback a variant does not override, falls back to the default
 * WebViewClient behavior. If owner is not the type a variant expects, the first overridden
 * callback fails with a ClassCastException.
 */
package app.braratro.serialization

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import b4.WebViewHolder
import J2.NativeBridgeHolder
import T2.NativeBridgeHost
import N2.NullNativeBridge
import id.nhasix.braratro_native.braratro_native.WebViewActivity

class BraratroWebViewClient(
    val owner: Any,
    val variant: Int
) : WebViewClient() {

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        return when (variant) {
            1 -> {
                Log.w("NativeBridge", "WebView renderer gone: ${detail!!}" + "for WebView: $view")
                val nativeBridgeHost: NativeBridgeHolder = owner as NativeBridgeHost
                // The bridge is dropped only when the crashed view is the host's own WebView. The
                // bridge is then replaced with a NullNativeBridge, so the host still holds a
                // bridge object after its renderer is gone.
                if (nativeBridgeHost.getWebView() === view) {
                    Log.w(
                        "NativeBridge",
                        "Deallocating the Native bridge as it is unusable. " + "No further events will be generated for this session."
                    )
                    nativeBridgeHost.bridge = NullNativeBridge(null)
                }
                // Returning true tells the framework that the app has handled the renderer crash.
                // The dead WebView is destroyed first because it cannot be used again.
                view!!.destroy()
                true
            }
            else -> super.onRenderProcessGone(view, detail)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return when (variant) {
            0 -> {
                val activity = owner as WebViewActivity
                // When interceptUrl claims the URL, returning true stops this WebView from loading
                // it. Otherwise the default decision applies.
                if (WebViewActivity.interceptUrl(activity, request?.url?.toString())) true
                else super.shouldOverrideUrlLoading(view, request)
            }
            2 -> {
                val holder = owner as WebViewHolder
                // Variant 2 loads the URL itself in the holder's container WebView and returns
                // true, so the WebView that raised the callback does not navigate by itself.
                holder.container.webView.loadUrl(request!!.url.toString())
                true
            }
            else -> super.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        when (variant) {
            0 -> {
                super.onPageStarted(view, url, favicon)
                val activity = owner as WebViewActivity
                // An intercepted URL is not tracked. onPageFinished repeats the same check, so a
                // page that is not intercepted is tracked both when it starts and when it
                // finishes.
                if (WebViewActivity.interceptUrl(activity, url)) return
                WebViewActivity.trackUrl(activity, url)
            }
            else -> super.onPageStarted(view, url, favicon)
        }
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        return when (variant) {
            0 -> {
                val activity = owner as WebViewActivity
                // This callback runs on a background thread. Requests pass through untouched when
                // ad blocking is off, or when the URL or its host is missing.
                if (!activity.adBlockEnabled)
                    return super.shouldInterceptRequest(view, request)
                val requestUrl = request?.url?.toString() ?: return super.shouldInterceptRequest(view, request)
                val host = Uri.parse(requestUrl).host?.lowercase() ?: return super.shouldInterceptRequest(view, request)
                // Matching is by substring on the lowercased host. An entry "ads.net" also blocks
                // "cdn.ads.net" and "badads.net".
                val adHosts = AdBlockList.hosts
                // A host is blocked when it is listed or contains a listed entry
                val isBlocked = adHosts.contains(host) || adHosts.any { domain -> host.contains(domain) }
                if (isBlocked) {
                    Log.d("BraratroNative", "🚫 Blocked Ad: $requestUrl")
                    // A blocked request gets a text/plain response with a null body instead of a
                    // network fetch.
                    return WebResourceResponse(
                        "text/plain",
                        "utf-8",
                        null
                    )
                }
                return super.shouldInterceptRequest(view, request)
            }
            else -> super.shouldInterceptRequest(view, request)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        when (variant) {
            0 -> {
                super.onPageFinished(view, url)
                val activity = owner as WebViewActivity
                if (WebViewActivity.interceptUrl(activity, url)) return
                WebViewActivity.trackUrl(activity, url)

                // The title changes only when the page reports one and the activity has a support
                // action bar.
                view?.title?.let { activity.getSupportActionBar()?.setTitle(it) }
                // Cookies are flushed to persistent storage before they are read for the
                // auto-close check below.
                CookieManager.getInstance().flush()

                if (activity.autoCloseCookie != null) {
                    val cookies = CookieManager.getInstance().getCookie(url)
                    // This is a plain substring test on the cookie string. With autoCloseCookie
                    // set to "sid", the string "a=1; sid=xyz" matches, and so does "mysid=2". When
                    // url is null, closeWithUrl receives an empty string.
                    if (cookies?.contains(activity.autoCloseCookie!!) == true) {
                        Log.i("BraratroNative", "✅ Auto-close cookie '${activity.autoCloseCookie}' detected! Closing WebView.")
                        activity.closeWithUrl(url ?: "")
                    }
                }
            }
            else -> super.onPageFinished(view, url)
        }
    }

}
