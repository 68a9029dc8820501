/*
 * Open base holding a Context and an integer n, extended by DefaultLoaderFactory.
 */
package X0

import android.content.Context

open class LoaderFactory(val context: Context, val n: Int)
