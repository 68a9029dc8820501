/*
 * Builds a PDF from a list of image URLs and reports the outcome, using one Runnable whose
 * behaviour is picked by kind. Kind 0 loads each bitmap through PdfPlugin and draws it as one
 * page, or as several pages if it is very tall. After each image it posts a ProgressReporter to
 * the main looper, then writes the file and posts a kind 1 instance that returns the path, page
 * count and size to the ResultWrapper. Kind 2 cancels a work spec on every scheduler and schedules
 * again, and any other kind forwards an error to the result's delegate.
 */
package app.braratro.serialization

import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import android.util.Log
import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkGenerationalId
import channel.ResultWrapper
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import kotlin.math.min
import tasks.MainThreadTask

class PdfExportTask : Runnable {
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    // What each slot holds depends on kind
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        // Kind 0 slots hold URLs, path, plugin and result; kind 1 holds File, path, page counter
        // and result; kind 2 holds schedulers, WorkGenerationalId, Configuration and WorkDatabase;
        // other kinds hold a ResultWrapper, two strings and an error detail.
        this.kind = kind; this.first = first; this.second = second; this.third = third; this.fourth = fourth
    }

    // Kind 0
    constructor(outputPath: String, pageUrls: List<String>, plugin: PdfPlugin, result: ResultWrapper) {
        // pageUrls goes into first and outputPath into second, not in parameter order, and run
        // reads them back the same way.
        kind = 0; first = pageUrls; second = outputPath; third = plugin; fourth = result
    }

    override fun run() {
        when (kind) {
            0 -> {
                val outputPath = second as String
                val pageUrls = first as List<String>
                val plugin = third as PdfPlugin
                val result = fourth as ResultWrapper
                // An IntRef rather than an Int, so the posted ProgressReporter and kind 1 task
                // share this counter and read its value when they run.
                val totalPages = Ref.IntRef()
                val document = PdfDocument()

                try {
                    val outFile = File(outputPath)
                    // Creates missing parent folders so FileOutputStream can open the file; the
                    // mkdirs result is not checked.
                    outFile.parentFile?.mkdirs()

                    val total = pageUrls.size

                    for ((i, url) in pageUrls.withIndex()) {
                        val bmp = plugin.loadBitmap(url)
                        if (bmp != null) {
                            val aspectRatio = bmp.height.toFloat() / bmp.width.toFloat()
                            
                            // A 1000 by 7000 image gives 7.0 and is split; a 1000 by 2000 image
                            // gives 2.0 and becomes one page.
                            if (aspectRatio > 2.5f) {
                                // Split very tall images into vertical chunks of at most 3000px.
                                val chunkHeight = 3000 
                                val width = bmp.width
                                val totalHeight = bmp.height
                                
                                val slices = ArrayList<Bitmap>()
                                
                                var y = 0
                                // For a height of 7000, slices start at 0, 3000 and 6000 with
                                // heights 3000, 3000 and 1000; on OutOfMemoryError the loop stops
                                // and only slices made so far are drawn.
                                while (y < totalHeight) {
                                    val h = min(chunkHeight, totalHeight - y)
                                    try {
                                        val chunk = Bitmap.createBitmap(bmp, 0, y, width, h)
                                        slices.add(chunk)
                                        y += chunkHeight
                                    } catch (e: OutOfMemoryError) {
                                        System.gc()
                                        break
                                    }
                                }
                                
                                for (slice in slices) {
                                    // The current count is the new page's index, and it grows only
                                    // when drawPage returns true, so a failed draw leaves no gap.
                                    if (plugin.drawPage(document, slice, totalPages.element)) {
                                        totalPages.element++
                                    }
                                    slice.recycle()
                                }
                            } else {
                                if (plugin.drawPage(document, bmp, totalPages.element)) {
                                    totalPages.element++
                                }
                            }
                            
                            bmp.recycle()
                        } else {
                            Log.w("BraratroNative", "Failed to load bitmap: $url")
                        }

                        // Image 2 of 4 (i = 1) gives 50; an empty list never enters the loop, so
                        // no division by zero, and a zero-page file is still written.
                        val progress = ((i + 1).toFloat() / total.toFloat() * 100).toInt()
                        android.os.Handler(android.os.Looper.getMainLooper()).post(ProgressReporter(plugin, progress, totalPages, i, total))
                    }

                    // Write document
                    FileOutputStream(outFile).use { document.writeTo(it) }
                    document.close()

                    // Posting kind 1 to the main looper makes the success callback run there.
                    android.os.Handler(android.os.Looper.getMainLooper()).post(PdfExportTask(outFile, outputPath, totalPages, result, 1))
                } catch (e: Exception) {
                    // A second close failure is swallowed so the original exception is what
                    // reaches MainThreadTask.
                    try { document.close() } catch (_: Exception) {}
                    android.os.Handler(android.os.Looper.getMainLooper()).post(MainThreadTask(1, result, e))
                }
            }
            // The file length is read when this runs, after the write has finished.
            1 -> {
                // Reports the finished export
                val fileSize = (first as File).length()
                (fourth as ResultWrapper).success(
                    mapOf(
                        "success" to true,
                        "pdfPath" to second as String,
                        "pageCount" to (third as Ref.IntRef).element,
                        "fileSize" to fileSize
                    )
                )
            }
            2 -> {
                // Cancels the work on every scheduler, then schedules again
                val schedulers = first as List<Scheduler>
                for (scheduler in schedulers) {
                    // Cancels by workSpecId on every scheduler before scheduling again.
                    scheduler.cancel((second as WorkGenerationalId).workSpecId)
                }
                
                Schedulers.schedule(third as Configuration, fourth as WorkDatabase, schedulers)
            }
            else -> {
                // Forwards an error to the wrapped result
                (first as ResultWrapper).delegate.error(second as String, third as String, fourth)
            }
        }
    }
}
