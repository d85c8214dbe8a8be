/*
 * Binds one external product banner row in a recycler list. It sets the product's image, name and
 * description, applies an orientation-dependent alpha to the info panel, and adds a throttled
 * click handler that passes this item to onClick. onBindItem fills the views first and then wires
 * the clicks.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.product

import android.view.View
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerProductInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isLandscape
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setBackgroundAlpha
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setViewAlpha
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setThrottledClickListeners
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadTransformed
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import resources.ChatStrings
import databinding.ExternalProductBannerBinding

/**
 * As a data class, its equality and hashCode come from productInfo and the onClick function
 * reference.
 */
data class ExternalProductBannerItem(
    val productInfo: CalreDexViewerProductInfo?,
    override val onClick: ((RecyclerItem<*>) -> Unit)?
) : RecyclerItem<ExternalProductBannerBinding>(
    viewType = ChatStrings.ViewType.EXTERNAL_PRODUCT_BANNER,
    onClick = onClick
) {

    override fun onBindItem(viewHolder: ItemViewHolder, binding: ExternalProductBannerBinding, position: Int) {
        bindProductInfo(binding)
        bindClickListeners(binding)
    }

    override fun inflateBinding(view: View, position: Int): ExternalProductBannerBinding {
        return ExternalProductBannerBinding.bind(view)
    }

    private fun bindProductInfo(binding: ExternalProductBannerBinding) {
        // With no productInfo or no productItemDisplay, the views keep whatever a previous bind
        // put in them; click listeners are still attached.
        if (productInfo == null || productInfo.productItemDisplay == null) {
            return
        }

        val product = productInfo.productItemDisplay
        binding.ivImage.loadTransformed(product.getThumbnailUrl(), cornerSize = 4)
        binding.tvName.text = product.displayName
        binding.tvDescription.text = product.description

        val shoppingProductInfo = binding.layoutShoppingProductInfo
        val root = binding.root

        // Landscape makes the info panel mostly transparent with no background, while portrait
        // keeps it opaque over a half-transparent background.
        if (root.context.isLandscape()) {
            shoppingProductInfo.setViewAlpha(0.3241f)
            shoppingProductInfo.setBackgroundAlpha(0f)
        } else {
            shoppingProductInfo.setViewAlpha(1f)
            shoppingProductInfo.setBackgroundAlpha(0.5f)
        }
    }

    private fun bindClickListeners(binding: ExternalProductBannerBinding) {
        // The root, image and info panel share one listener, so a tap on any of them reports the
        // same item.
        setThrottledClickListeners(binding.root, binding.ivImage, binding.layoutShoppingProductInfo) {
            onClick?.invoke(this)
        }
    }

    /**
     * Overrides the generated toString with a different class name in the output.
     */
    override fun toString(): String {
        return "CalreDexViewerExternalProductBannerItem(productInfo=$productInfo, onClick=$onClick)"
    }
}
