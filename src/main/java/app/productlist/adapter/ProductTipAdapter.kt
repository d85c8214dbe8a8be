package app.productlist.adapter

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ExternalProductItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItemAdapter

/**
 * 상품 item 이 노출될 때 상품 Tip 노출 여부를 전달하는 adapter.
 * @param showProductTip 상품 Tip 노출 여부와 item 위치를 전달받는 callback.
 */
internal class ProductTipAdapter(
    private val showProductTip: (Pair<Boolean, Int>) -> Unit
) : RecyclerItemAdapter(ProductViewHolder.itemCallback()) {

    /**
     * Items with no product flag send nothing, so the callback only fires for items that carry the
     * flag.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // A position with no item is skipped without calling the callback.
        val itemSet = getItem(position) ?: return

        // 외부 상품 노출 설정에 따라 상품 정보를 가진 item 의 타입이 다르다
        val firstExposedIndexProductFlag =
            if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) {
                (itemSet as? ExternalProductItem)?.productInfo?.firstReplayExposedIndexProductFlag
            } else {
                (itemSet as? ProductViewHolder)?.productInfo?.firstReplayExposedIndexProductFlag
            }

        // The flag is sent together with the bound position, so the receiver knows which row the
        // tip belongs to.
        firstExposedIndexProductFlag?.let {
            showProductTip.invoke(it to position)
        }
    }
}
