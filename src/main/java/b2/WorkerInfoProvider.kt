/*
 * Declares one Boolean query about a given Android View's focus.
 */
package b2

import android.view.View

interface WorkerInfoProvider {
    fun isViewFocused(view: View): Boolean
}
