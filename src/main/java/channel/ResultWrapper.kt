/*
 * Forwards a success straight to the wrapped Flutter result on the calling thread, so success must
 * already be called on the main thread. An error is instead handed to a new Handler on the main
 * looper, wrapped in a PdfExportTask of kind 3 with this wrapper and the three error fields.
 */
package channel

import android.os.Handler
import android.os.Looper
import app.braratro.serialization.PdfExportTask
import io.flutter.plugin.common.MethodChannel

/**
 * Wraps a call's result. Errors are posted to the main looper before they reach [delegate].
 */
class ResultWrapper(val delegate: MethodChannel.Result) {
    fun success(value: Any?) {
        delegate.success(value)
    }

    fun error(code: String, message: String?, details: Any?) {
        Handler(Looper.getMainLooper()).post(PdfExportTask(this, code, message, details, 3))
    }
}
