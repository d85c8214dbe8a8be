package calredex.webplugin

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
        assertTrue(plugin.matches("https://m.SHOPPING.example/a/cart/b"))
        assertFalse(plugin.matches("https://myshopping.example/cart"))
        assertFalse(plugin.matches("https://shopping.example/carts"))
        assertFalse(plugin.matches(null))
    }
}
