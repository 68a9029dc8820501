/*
 * Adds nothing to LoaderFactory; it only passes both arguments up.
 */
package Z2

import X0.LoaderFactory
import android.content.Context

class DefaultLoaderFactory(context: Context, n: Int) : LoaderFactory(context, n)
