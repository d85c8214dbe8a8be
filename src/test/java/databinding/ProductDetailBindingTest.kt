/*
 * Checks under Robolectric that the product detail layout inflates through its generated view
 * binding with the expected parent and child nesting. It also checks that strings and view ids
 * resolve from the built resource table.
 */
package databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import org.robolectric.RuntimeEnvironment
import app.resources.ResourceIds
import com.navercorp.android.selective.livecommerceviewer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProductDetailBindingTest {

    /**
     * The Robolectric application is wrapped in CalreDexViewerBottomSheetDialogTheme so that theme
     * attributes used by the layout resolve against that style during inflation.
     */
    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(),
        R.style.CalreDexViewerBottomSheetDialogTheme
    )

    @Test
    fun productDetailScreenInflatesThroughItsBinding() {
        val binding = ProductDetailBinding.inflate(LayoutInflater.from(context))

        // The list must be a direct child of the binding root. The included purchase layout's root
        // must directly hold its text view and must carry the id layout_purchase.
        assertSame(binding.root, binding.rvListProductDetail.parent)
        assertSame(binding.layoutPurchase.root, binding.layoutPurchase.tvPurchase.parent)
        assertEquals(R.id.layout_purchase, binding.layoutPurchase.root.id)
    }

    @Test
    fun resourcesComeFromTheBuiltTable() {
        assertEquals("#,##0", context.getString(R.string.number_pattern_normal))
        // The constant in ResourceIds must equal the id in the built table, and looking up its
        // entry name must give back viewId.
        assertEquals(0x7f0a0496, ResourceIds.LayoutIds.viewId)
        assertEquals("viewId", context.resources.getResourceEntryName(ResourceIds.LayoutIds.viewId))
    }
}
