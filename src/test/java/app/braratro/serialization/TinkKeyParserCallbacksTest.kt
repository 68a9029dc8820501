/*
 * Checks TinkKeyParser's callback methods under Robolectric, each test calling one and asserting
 * on its visible effect. Those effects are view padding and the returned insets, values passed on
 * to the ad SDK objects, a failed completer, view focus, and which class a variant number selects.
 * The ad SDK objects keep the last value they received in process-wide fields, so a test reads
 * there what the parser handed on. Most tests share the variant-0 parser, while variant-specific
 * branches build their own TinkKeyParser.
 */
package app.braratro.serialization

import O.WindowInsetsCompat
import X0.ItemProvider
import X0.KeyTemplateBuilder
import X0.LoaderFactory
import Z2.DefaultLoaderFactory
import Z2.DefaultProviderFactory
import android.graphics.Insets
import android.view.View
import android.view.WindowInsets
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay
import com.unity3d.services.ads.token.InMemoryTokenStorage
import com.unity3d.services.core.webview.bridge.Invocation
import com.unity3d.services.core.webview.bridge.SharedInstances
import f.AdPlayerState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import u.WorkerCompleter
import w2.OrderedContainer
import java.util.TreeSet

@RunWith(RobolectricTestRunner::class)
class TinkKeyParserCallbacksTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * For variant 0 the tests expect the default branches: DefaultLoaderFactory,
     * DefaultProviderFactory and the other checks below.
     */
    private val parser = TinkKeyParser(0)

    @Test
    fun onApplyWindowInsetsPadsBySystemBarsAndConsumes() {
        val view = View(context)
        // Expected padding takes left 5 and right 6 from the navigation bar, top 24 from the
        // status bar and bottom 48. The IME's 300 is not applied.
        val insets = WindowInsets.Builder()
            .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
            .setInsets(WindowInsets.Type.navigationBars(), Insets.of(5, 0, 6, 48))
            .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300))
            .build()

        val result = parser.onApplyWindowInsets(view, WindowInsetsCompat(insets))

        // The list order is left, top, right, bottom.
        assertEquals(listOf(5, 24, 6, 48), listOf(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom))
        // assertSame requires the exact CONSUMED constant, so nothing is passed on to child views.
        assertSame(WindowInsetsCompat.CONSUMED, result)
    }

    @Test
    fun adSdkCallbacksHandOnWhatTheyAreGiven() {
        val state = AdPlayerState("failed")
        val invocation = Invocation()
        // Each call hands its argument to a different SDK object. The fields are static, so
        // distinctive values such as "token-1" keep leftovers from earlier tests from passing.
        parser.handleFailure(state)
        parser.invokeCallback(invocation)
        parser.onReady("token-1")

        assertSame(state, FullScreenWebViewDisplay.lastState)
        assertSame(invocation, SharedInstances.lastInvocation)
        assertEquals("token-1", InMemoryTokenStorage.token)
    }

    @Test
    fun fallbackForegroundInfoFailsTheCompleter() {
        val completer = WorkerCompleter()

        // The returned string and the completer's exception are both checked: the call answers
        // with a message and fails the completer with an IllegalStateException.
        assertEquals("default failing getForegroundInfoAsync", parser.fallbackForegroundInfo(completer))
        assertTrue(completer.exception is IllegalStateException)
    }

    @Test
    fun isViewFocusedFollowsTheViewsFocus() {
        // Without focusable-in-touch-mode, requestFocus would not give the view focus under
        // Robolectric's touch mode.
        val view = View(context).apply { isFocusableInTouchMode = true }
        assertFalse(parser.isViewFocused(view))
        view.requestFocus()
        assertTrue(parser.isViewFocused(view))
    }

    @Test
    fun createCollectionPicksByVariant() {
        // Variant 27 gives OrderedContainer and 28 a TreeSet. For 29 the javaClass comparison
        // demands exactly LinkedHashSet, not a subclass.
        assertTrue(TinkKeyParser(27).createCollection() is OrderedContainer)
        assertTrue(TinkKeyParser(28).createCollection() is TreeSet<*>)
        assertEquals(LinkedHashSet::class.java, TinkKeyParser(29).createCollection().javaClass)
    }

    @Test
    fun createProviderAndLoaderPickTheClassByVariant() {
        val loader = TinkKeyParser(7).createLoader(context)
        // The exact-class check means a subclass of LoaderFactory would fail for variant 7.
        assertEquals(LoaderFactory::class.java, loader.javaClass)
        // The loader keeps the very context it was given.
        assertSame(context, loader.context)
        assertTrue(parser.createLoader(context) is DefaultLoaderFactory)

        assertEquals(KeyTemplateBuilder::class.java, TinkKeyParser(9).createProvider(context, loader).javaClass)
        val provider = parser.createProvider(context, loader)
        assertTrue(provider is DefaultProviderFactory)
        assertSame(context, provider.context)
        // The default provider keeps both the context and the loader that were passed in.
        assertSame(loader, provider.loaderFactory)
    }

    @Test
    fun copyWithItemsCallsProvideInOrder() {
        val items = arrayListOf<ItemProvider>(item("a"), item("b"))

        // Results come back in list order, and an empty list gives an empty result.
        assertEquals(listOf("a", "b"), parser.copyWithItems(items))
        assertTrue(parser.copyWithItems(ArrayList()).isEmpty())
    }

    private fun item(value: Any) = object : ItemProvider {
        override fun provide() = value
    }
}
