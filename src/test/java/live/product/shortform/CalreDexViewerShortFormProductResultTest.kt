/*
 * Tests which short-form products are exposed, and when a short-form result counts as having
 * something to display, using results parsed by Gson.
 */
package live.product.shortform

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class CalreDexViewerShortFormProductResultTest {

    private fun result(json: String) = Gson().fromJson(json, CalreDexViewerShortFormProductResult::class.java)

    @Test
    fun exposedProductsAreTheRepresentativeOnesOrElseTheFirst() {
        // With no represent flag, the first product is exposed; with one, only the flagged product
        // is, while countProducts still counts both.
        val noneRepresentative = result("""{"products":[{"key":"a"},{"key":"b"}]}""")
        val oneRepresentative = result("""{"products":[{"key":"a"},{"key":"b","represent":true}]}""")

        assertEquals(listOf("a"), noneRepresentative.getExposedProducts().map { it.getProductKey() })
        assertEquals(listOf("b"), oneRepresentative.getExposedProducts().map { it.getProductKey() })
        assertEquals(2, oneRepresentative.countProducts())
    }

    @Test
    fun aBannerWithAnyFieldCountsAsShownProductsOrNot() {
        // A banner with any field set counts as displayable, but an empty banner object does not.
        assertEquals(true, result("""{"banner":{"title":"t"}}""").hasDisplayableProducts())
        assertEquals(false, result("""{"banner":{}}""").hasDisplayableProducts())
    }
}
