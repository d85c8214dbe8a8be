/*
 * Binds one external product row in a recycler list. It sets the image, name, price and discount
 * text, controls the visibility of the shadow, play and discount badges, and adds throttled click
 * handlers that report to ProductUiEventListener. onBindItem does nothing when productItemDisplay
 * is missing, so the later steps can assume it exists, though each repeats the null check. Clicks
 * on the row and the info panel send the product detail, while an image click sends the whole
 * product info.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product

import android.view.View
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerProductInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isLandscape
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setViewAlpha
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setBackgroundAlpha
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClickListener
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClickListeners
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisibleOrGone
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadTransformed
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import resources.ChatStrings
import databinding.ExternalProductItemBinding

/**
 * uiEventListener defaults to null, in which case the views still bind but clicks do nothing.
 */
data class ExternalProductItem(
    val productInfo: CalreDexViewerProductInfo?,
    private val uiEventListener: ProductUiEventListener? = null,
) : RecyclerItem<ExternalProductItemBinding>(ChatStrings.ViewType.EXTERNAL_PRODUCT) {

    override fun onBindItem(viewHolder: ItemViewHolder, binding: ExternalProductItemBinding, position: Int) {
        // Returning here leaves a recycled holder showing the previous item's data and listeners.
        if (productInfo?.productItemDisplay == null) return
        bindProductInfo(binding)
        bindBadges(binding)
        bindClickListeners(binding)
    }

    override fun inflateBinding(view: View, position: Int): ExternalProductItemBinding {
        return ExternalProductItemBinding.bind(view)
    }

    private fun bindProductInfo(binding: ExternalProductItemBinding) {
        if (productInfo == null || productInfo.productItemDisplay == null) {
            return
        }

        val product = productInfo.productItemDisplay
        binding.ivImage.loadTransformed(product.getThumbnailUrl(), cornerSize = 4)
        binding.tvName.text = product.displayName
        binding.tvPrice.text = product.priceText
        binding.tvDiscountPercent.text = product.discountRateText

        val shoppingProductInfo = binding.layoutShoppingProductInfo
        val root = binding.root

        // Follows the same alpha rule as the banner item: in landscape, 0.3241 view alpha with a
        // clear background; in portrait, full alpha over a 0.5 background.
        if (root.context.isLandscape()) {
            shoppingProductInfo.setViewAlpha(0.3241f)
            shoppingProductInfo.setBackgroundAlpha(0f)
        } else {
            shoppingProductInfo.setViewAlpha(1f)
            shoppingProductInfo.setBackgroundAlpha(0.5f)
        }
    }

    private fun bindBadges(binding: ExternalProductItemBinding) {
        if (productInfo == null || productInfo.productItemDisplay == null) {
            return
        }

        val product = productInfo.productItemDisplay
        // The shadow follows broadcast activity, the play icon appears when a replay exposure time
        // exists, and the discount text is hidden when there is no discount rate.
        val isActive = product.isBroadcastStatusActive
        binding.ivShadow.setVisibleOrGone(isActive)
        binding.ivItemPlay.setVisibleOrGone(productInfo.hasReplayExposedIndexTimeSec())
        binding.tvDiscountPercent.setVisibleOrGone(product.hasDiscountRate())
    }

    private fun bindClickListeners(binding: ExternalProductItemBinding) {
        // The local copy fixes the non-null productInfo captured by both click lambdas.
        val productInfo = productInfo ?: return

        setThrottledClickListeners(binding.root, binding.layoutShoppingProductInfo) {
            // productItemDisplay is read again at click time, and nothing is sent if it is null or
            // no listener is set.
            uiEventListener?.let {
                productInfo.productItemDisplay?.let { product ->
                    it.onProductClick(product)
                }
            }
        }

        binding.ivImage.setThrottledClickListener {
            uiEventListener?.onProductImageClick(productInfo)
        }
    }

    override fun toString(): String {
        return "CalreDexViewerExternalProductItem(productInfo=$productInfo, productUiEventListener=$uiEventListener)"
    }
}
