/*
 * Checks two web plugins: how CartWebPlugin matches a host and a path segment, and which action
 * StoreWebPlugin chooses. The store plugin reads shared SDK settings. The test therefore sets them
 * inside try and restores them in finally, even when an assertion fails.
 */
package calredex.webplugin

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionUiConfigs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebPluginTest {

    @Test
    fun aHostMatchesItselfOrItsSubdomainsAndAPathSegmentMustBeListed() {
        val plugin = CartWebPlugin()

        assertTrue(plugin.matches("https://shopping.example/cart"))
        // Host matching ignores case and accepts subdomains; cart may be any segment of the path.
        assertTrue(plugin.matches("https://m.SHOPPING.example/a/cart/b"))
        // A host that only ends in the same letters is not a subdomain, and cart must be a whole
        // segment.
        assertFalse(plugin.matches("https://myshopping.example/cart"))
        assertFalse(plugin.matches("https://shopping.example/carts"))
        assertFalse(plugin.matches(null))
    }

    @Test
    fun aStorePageLoadsUntilExternalProductsShowAndLaysTheCartOverItOnlyWhenShown() {
        val plugin = StoreWebPlugin()
        try {
            assertTrue(plugin.resolve("n", "u", fromBackground = false) is PluginAction.Loading)
            // Resolving from the background completes at once instead of loading.
            assertTrue(plugin.resolve("n", "u", fromBackground = true) is PluginAction.Completed)

            ShoppingLiveViewerSdkConfigsManager.solutionExternalProductExpose = true
            ShoppingLiveViewerSdkUiConfigsManager.uiConfigs = object : CalreDexSolutionUiConfigs() {
                override val isCartShow = false
            }
            // With external products exposed and the cart hidden, the action completes with
            // overlay id 0, so no cart is laid over the page.
            assertEquals(0, (plugin.resolve("n", "u", false) as PluginAction.Completed).overlayId)
        } finally {
            ShoppingLiveViewerSdkConfigsManager.solutionExternalProductExpose = false
            ShoppingLiveViewerSdkUiConfigsManager.uiConfigs = CalreDexSolutionUiConfigs()
        }
    }
}
