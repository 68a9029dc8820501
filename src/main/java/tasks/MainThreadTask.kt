/*
 * For kind 1 only, the exception's message goes to result.error as PDF_ERROR, falling back to
 * toString, so the message is never null.
 */
package tasks

import channel.ResultWrapper

/**
 * Runs on the main looper; kind 1 reports [e] to [result] as an error.
 */
class MainThreadTask(val kind: Int, val result: ResultWrapper, val e: Exception) : Runnable {
    override fun run() {
        if (kind == 1) {
            result.error("PDF_ERROR", e.message ?: e.toString(), null)
        }
    }
}
