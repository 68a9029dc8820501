package app.braratro.serialization

import kotlin.jvm.internal.Ref

/**
 * Runs on the main looper; pageCount is read at run time, so it may include later images.
 */
class ProgressReporter(
    val plugin: PdfPlugin,
    val progress: Int,
    val pageCount: Ref.IntRef,
    val imageIndex: Int,
    val imageCount: Int
) : Runnable {
    override fun run() {
        // Swallowed so progress failures never reach the export.
        try {
            val msg = "Processing page ${pageCount.element} (Image ${imageIndex + 1}/$imageCount)"
            plugin.channel.invokeMethod(
                "onProgress",
                mapOf(
                    "progress" to progress,
                    "message" to msg
                ),
                null
            )
        } catch (e: Exception) {
            // Ignore errors while reporting progress
        }
    }
}
