// Stand-in for AndroidX AppCompat's AppCompatActivity, which isn't used here.
package androidx.appcompat.app

import android.app.ActionBar
import android.app.Activity

/**
 * Extends Activity, not FragmentActivity as AppCompat does.
 */
open class AppCompatActivity : Activity() {
    /** The platform action bar of the activity's theme. */
    fun getSupportActionBar(): ActionBar? = actionBar
}
