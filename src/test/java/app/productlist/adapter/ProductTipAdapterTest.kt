/*
 * Renders product rows through ProductTipAdapter under Robolectric and records what its callback
 * receives, as pairs of a flag and a row position. show creates and binds every row itself instead
 * of laying out a list, so each item is bound exactly once, in order. The tests check the names
 * and the price shown, and which rows report a tip. They run first with the external-product
 * exposure switch off, then with it on.
 */
package app.productlist.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerProductInfo
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import externalproduct.BroadcastProductStatus
import externalproduct.CalreDexProductResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import res.R

@RunWith(RobolectricTestRunner::class)
class ProductTipAdapterTest {

    @After
    fun tearDown() {
        // The exposure switch is global SDK state, so it is reset after each test to keep one
        // test's setting from reaching the others.
        ShoppingLiveViewerSdkConfigsManager.solutionExternalProductExpose = false
    }

    /**
     * Every product costs 1000 and is on sale; only the name and the firstExposed flag differ
     * between rows.
     */
    private fun info(name: String, firstExposed: Boolean?) = CalreDexViewerProductInfo(
        CalreDexProductResult(name = name, price = 1000, broadcastProductStatus = BroadcastProductStatus.ONSALE),
        null, LiveViewerType.REPLAY, null, firstExposed
    )

    /** Creates and binds a row for every item, as the list does for the rows it shows. */
    private fun show(items: List<RecyclerItem<*>>): Pair<List<View>, List<Pair<Boolean, Int>>> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Set before any row is created or bound.
        ShoppingLiveViewerSdkManager.applicationContext = activity.application
        val tips = mutableListOf<Pair<Boolean, Int>>()
        val adapter = ProductTipAdapter { tips += it }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        adapter.submitList(items)
        // getItemViewType chooses the view type for each position, so rows of different item kinds
        // are created with their own holders.
        val rows = items.indices.map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position))
                .also { adapter.bindViewHolder(it, position) }.itemView
        }
        return rows to tips
    }

    @Test
    fun rowsShowTheirProductsAndEveryFlaggedRowReportsItsTipWithItsPosition() {
        val (rows, tips) = show(
            listOf(
                ProductViewHolder(info("Kettle", false)),
                ProductViewHolder(info("Mug", true)),
                ProductViewHolder(info("Spoon", null)),
            )
        )

        assertEquals(
            listOf("Kettle", "Mug", "Spoon"),
            rows.map { it.findViewById<TextView>(R.id.tv_name)!!.text.toString() }
        )
        // The price of 1000 is shown with a thousands separator and the won suffix.
        assertEquals("1,000 won", rows[1].findViewById<TextView>(R.id.tv_price)!!.text.toString())
        // The Spoon row, whose flag is null, reports nothing; Kettle reports false at position 0
        // and Mug reports true at position 1.
        assertEquals(listOf(false to 0, true to 1), tips)
    }

    @Test
    fun withExternalProductsExposedOnlyExternalRowsCarryTheFlag() {
        // Cleared again by tearDown after this test.
        ShoppingLiveViewerSdkConfigsManager.solutionExternalProductExpose = true

        val (_, tips) = show(listOf(ProductViewHolder(info("Mug", true)), ExternalProductItem(info("Cup", true))))

        // Only the external Cup row reports, at position 1; the Mug row reports nothing even
        // though its flag is true.
        assertEquals(listOf(true to 1), tips)
    }
}
