/*
 * Callback taking a View and its WindowInsetsCompat, returning a WindowInsetsCompat.
 */
package O

import android.view.View

interface OnApplyWindowInsetsListener {
    fun onApplyWindowInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat
}
