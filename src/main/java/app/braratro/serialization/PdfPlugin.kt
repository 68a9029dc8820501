/*
 * Handles Flutter method calls on the channel it registers itself with. For generatePdf it reads
 * the output path and image paths and starts a new thread running a PdfExportTask that gets this
 * plug-in and a ResultWrapper around the call's result; any other method is answered
 * notImplemented. It also offers loadBitmap and drawPage, which decode one image file and add it
 * as one page of a PdfDocument.
 */
package app.braratro.serialization

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import channel.ResultWrapper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The plug-in's native side: `generatePdf` writes the images at `pageUrls` to a PDF at
 * `outputPath` on a background thread.
 */
class PdfPlugin(val channel: MethodChannel) : MethodChannel.MethodCallHandler {
    init {
        // Registering in init means building the plug-in is enough to receive calls; a later
        // handler set on the same channel replaces this one.
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "generatePdf") {
            // A missing outputPath or pageUrls makes !! throw a NullPointerException here, before
            // the worker thread starts.
            val outputPath = call.argument<String>("outputPath")!!
            val pageUrls = call.argument<List<String>>("pageUrls")!!
            // onMethodCall returns at once; the answer arrives later through the ResultWrapper
            // from the export thread.
            Thread(PdfExportTask(outputPath, pageUrls, this, ResultWrapper(result))).start()
        } else {
            result.notImplemented()
        }
    }

    /** Decodes the image file at [url]; null when it can't. */
    fun loadBitmap(url: String): Bitmap? = BitmapFactory.decodeFile(url)

    /** Adds a page of the bitmap's size with the bitmap drawn on it; false when that fails. */
    fun drawPage(document: PdfDocument, bitmap: Bitmap, pageIndex: Int): Boolean {
        return try {
            // Page numbers are 1-based, so pageIndex 0 becomes page 1; the page size is the
            // bitmap's pixel size, e.g. a 40x30 image gives a 40x30 page.
            val info = PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, pageIndex + 1).create()
            val page = document.startPage(info)
            // Drawn at the origin with no Paint, so the bitmap fills the page exactly without
            // scaling.
            page.canvas.drawBitmap(bitmap, 0f, 0f, null)
            document.finishPage(page)
            true
        } catch (e: Exception) {
            false
        }
    }
}
