/*
 * Wraps a platform WindowInsets so callers can read insets by type mask and share one CONSUMED
 * instance built from WindowInsets.CONSUMED.
 */
package O

import android.graphics.Insets
import android.view.WindowInsets

/** Wraps the platform's WindowInsets. */
class WindowInsetsCompat(private val insets: WindowInsets) {
    /** The insets of the types in typeMask (WindowInsets.Type bits). */
    fun getInsets(typeMask: Int): Insets = insets.getInsets(typeMask)

    companion object {
        /** The consumed insets. */
        @JvmField
        val CONSUMED = WindowInsetsCompat(WindowInsets.CONSUMED)
    }
}
