/*
 * Drives WebViewActivity and PdfPlugin by hand under Robolectric, reading its inputs from system
 * properties and printing what each one produces. browser builds the activity from an Intent, then
 * feeds its WebViewClient the page start and finish events itself, because the Robolectric WebView
 * loads nothing. pdf sends one generatePdf call through a MethodChannel whose Dart side only
 * prints. It then runs the main looper until the plugin answers through its Result or two minutes
 * pass.
 */
package app.braratro.serialization

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import id.nhasix.braratro_native.braratro_native.WebViewActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory

/**
 * The start: plays the hosts' part under Robolectric (Android starting WebViewActivity, the Flutter
 * engine calling PdfPlugin). Run as the README says; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun browser() {
        // Without -Durl the example address is loaded.
        val url = System.getProperty("url") ?: "https://example.org/"
        // A missing adBlock property gives false, since String?.toBoolean() is true only for
        // "true" in any case. A missing cookie or prefix property puts a null extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("url", url)
            .putExtra("adBlockEnabled", System.getProperty("adBlock").toBoolean())
            .putExtra("autoCloseCookie", System.getProperty("cookie"))
            .putExtra("interceptPrefix", System.getProperty("prefix"))
        // setup() takes the activity through create, start, postCreate and resume, and makes it
        // visible, so the WebView exists and has been given its URL before it is read.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The cast throws if the first child of the content frame is not a WebView.
        val webView = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        // This is the URL most recently passed to loadUrl, or null if none was.
        val loaded = shadowOf(webView).lastLoadedUrl
        println("WebView loaded: $loaded")
        // The engine's part: the page starts and finishes; Robolectric's WebView takes the URL as title.
        val client = shadowOf(webView).webViewClient
        // The events go in a device's order, started before finished, because the activity's
        // handling of the finish may rely on the start.
        client.onPageStarted(webView, loaded, null)
        client.onPageFinished(webView, loaded)
        println("Action-bar title: ${activity.getSupportActionBar()?.title}")
        // The activity may finish itself on page finish; resultIntent is what it gave to
        // setResult, so the printed url is its answer.
        if (activity.isFinishing) {
            println("Screen closed with: ${shadowOf(activity).resultIntent?.getStringExtra("url")}")
        }
    }

    @Test
    fun pdf() {
        // Decode as a device does: a file that isn't an image gives null.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val channel = MethodChannel("braratro_native")
        // Prints every call the plugin sends toward Dart, such as progress updates, while the job
        // runs.
        channel.dartListener = { call, _ -> println("${call.method}: ${call.arguments}") }
        val plugin = PdfPlugin(channel)
        // Any of the three Result methods sets this flag, which ends the wait loop below.
        var done = false
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { println("Answer: $result"); done = true }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                println("Error: $errorCode: $errorMessage"); done = true
            }
            override fun notImplemented() { println("Not implemented"); done = true }
        }
        // Comma-separated paths with blanks dropped: "a.png,,b.png" gives [a.png, b.png], and a
        // missing property gives an empty list.
        val images = System.getProperty("images").orEmpty().split(",").filter { it.isNotBlank() }
        // A relative path, out.pdf by default, is resolved against the working directory.
        val out = File(System.getProperty("out") ?: "out.pdf").absolutePath
        plugin.onMethodCall(MethodCall("generatePdf", mapOf("outputPath" to out, "pageUrls" to images)), result)
        // 120,000 ms is two minutes. If no answer comes by then, the test returns without failing.
        val until = System.currentTimeMillis() + 120_000
        while (!done && System.currentTimeMillis() < until) {
            // idle() runs the tasks posted to the main looper, so answers posted there reach
            // result. The sleep gives background threads time between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
