/*
 * A KeyTemplateBuilder built through its Context constructor, so kind 0, flag false.
 */
package Z2

import X0.KeyTemplateBuilder
import X0.LoaderFactory
import android.content.Context

class DefaultProviderFactory(context: Context, loaderFactory: LoaderFactory) :
    KeyTemplateBuilder(context, loaderFactory)
