package app.braratro.serialization

import kotlin.jvm.internal.Ref

/**
 * Runs on the main looper; state is read at run time, so the page count may include later images.
 */
class ProgressReporter(
    val channel: PdfPlugin,
    val progress: Int,
    val state: Ref.IntRef, // To get current page count
    val currentPage: Int,
    val totalPages: Int
) : Runnable {
    override fun run() {
        val plugin = channel
        val progress = progress
        val state = state
        val currentPage = currentPage
        val totalPages = totalPages
        
        // Swallowed so progress failures never reach the export.
        try {
            val msg = "Processing page ${state.element} (Image ${currentPage + 1}/$totalPages)"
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
