package O

import android.graphics.Insets
import android.view.WindowInsets

/** Wraps the platform's WindowInsets; [a] reads them by type mask. */
class WindowInsetsCompat(insets: WindowInsets) {
    val a = Impl(insets)

    class Impl(private val insets: WindowInsets) {
        /** The insets of the types in typeMask (WindowInsets.Type bits). */
        fun f(typeMask: Int): Insets = insets.getInsets(typeMask)
    }

    companion object {
        /** The consumed insets. */
        @JvmField
        val b = WindowInsetsCompat(WindowInsets.CONSUMED)
    }
}
