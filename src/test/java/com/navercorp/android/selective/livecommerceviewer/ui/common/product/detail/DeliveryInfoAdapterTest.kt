/*
 * Binds a single DeliveryInfo row through DeliveryInfoAdapter and reads the resulting text and
 * visibility through its view binding. A fee payable two ways shows a dropdown; picking a row from
 * its popup changes the pay type shown and reports the pick to the adapter's callback. A free
 * delivery, or one with a single pay type, shows the plain fee text instead. The purchase quantity
 * group hides when only a minimum of 1 is given.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product.detail

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.DeliveryFeePayType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductDeliveryInfoResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.PurchaseQuantityInfoResult
import databinding.DeliveryInfoBinding
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeliveryInfoAdapterTest {
    /**
     * Set on the SDK manager before any binding, for code that reads its application context.
     */
    private val context = RuntimeEnvironment.getApplication().also { ShoppingLiveViewerSdkManager.applicationContext = it }

    /**
     * Creates the holder and binds it by hand, with no RecyclerView, after submitting a one-item
     * list so position 0 holds info.
     */
    private fun bind(info: DeliveryInfo, onPick: (Boolean) -> Unit = {}): DeliveryInfoBinding {
        val adapter = DeliveryInfoAdapter(onPick)
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.submitList(listOf(info))
        adapter.onBindViewHolder(holder, 0)
        return DeliveryInfoBinding.bind(holder.itemView)
    }

    @Test
    fun aFeePaidEitherWayIsPickedInTheDropboxAndReported() {
        val picks = mutableListOf<Boolean>()
        val info = ProductDeliveryInfoResult(
            baseFee = 3000, payTypes = listOf(DeliveryFeePayType.PREPAID, DeliveryFeePayType.COLLECT),
            freeConditionAmount = 50000, jejuExtraFee = 3000
        )
        // A range of 2 to 10 keeps the quantity row; two pay types make the dropdown replace the
        // plain fee value.
        val binding = bind(DeliveryInfo(PurchaseQuantityInfoResult(minQuantity = 2, maxQuantity = 10), info)) { picks += it }

        assertEquals("2 to 10 per order", binding.tvPurchaseQuantity.text.toString())
        assertEquals(View.GONE, binding.tvDeliveryFeeValue.visibility)
        // Before any pick, the first pay type listed is the one shown.
        assertEquals("3,000 won (pay now)", binding.tvDeliveryFeeDropboxValue.text.toString())
        assertEquals("Free on orders of 50,000 won or more", binding.tvDeliveryFeeDesc.text.toString())
        // No fee is given for remote islands, so that part reads +0 won.
        assertEquals("Jeju +3,000 won, remote islands +0 won", binding.tvRegionalDeliveryAreaFeeDesc.text.toString())

        binding.tvDeliveryFeeDropboxValue.performClick()
        // The dropdown opens as the latest PopupWindow, whose content is a LinearLayout of rows.
        // Row 1 is the second pay type, reported as false.
        val rows = org.robolectric.Shadows.shadowOf(context).latestPopupWindow!!.contentView as LinearLayout
        rows.getChildAt(1).performClick()
        assertEquals(listOf(false), picks)
        assertEquals("3,000 won (pay on delivery)", binding.tvDeliveryFeeDropboxValue.text.toString())
    }

    @Test
    fun aFreeOrSinglePayTypeDeliveryShowsItsFeeWithoutAChoice() {
        var binding = bind(DeliveryInfo(PurchaseQuantityInfoResult(minQuantity = 1), ProductDeliveryInfoResult(baseFee = 0)))
        // With only minQuantity 1 and no maximum, the quantity group is hidden.
        assertEquals(View.GONE, binding.groupPurchaseQuantity.visibility)
        assertEquals(View.GONE, binding.tvDeliveryFeeDropboxValue.visibility)
        assertEquals("Free delivery", binding.tvDeliveryFeeValue.text.toString())

        // A null quantity info is accepted too.
        binding = bind(DeliveryInfo(null, ProductDeliveryInfoResult(baseFee = 2500, payTypes = listOf(DeliveryFeePayType.COLLECT))))
        assertEquals(View.VISIBLE, binding.tvDeliveryFeeValue.visibility)
        assertEquals("2,500 won (pay on delivery)", binding.tvDeliveryFeeValue.text.toString())
    }
}
