/*
 * Turns one short clip recommendation into a list row, in the same way as the popup item but with
 * its own layout and binding. onBindItem loads a rounded thumbnail, fills the badge with a fixed
 * short clip viewer type and shows the clip title. Unlike the popup item, this row requires a
 * click handler and has no diff callback of its own.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup

import android.view.View
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.NoTransformation
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadRounded
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import databinding.ShortClipItemBinding
import calredex.recommend.CalreDexViewerRecommendPopupShortClipResult
import viewer.R

/**
 * As a data class, its equality and hashCode cover both result and onClick.
 */
data class CalreDexViewerRecommendPopupShortClipItem(
    private val result: CalreDexViewerRecommendPopupShortClipResult,
    override val onClick: (RecyclerItem<*>) -> Unit
) : RecyclerItem<ShortClipItemBinding>(
    viewType = R.layout.shopping_live_viewer_recommend_popup_short_clip_item,
    onClick = onClick,
) {
    companion object {
        /**
         * Same thumbnail corner radius as the popup item, passed to loadRounded as radiusDp.
         */
        private const val CORNER_RADIUS = 8
    }

    val imageUrl: String?
        get() = result.linkUrl

    val text: String?
        get() = result.recommendReason

    val timestamp: Long?
        get() = result.shortclipId

    val videoId: String?
        get() = result.videoId

    val shortClipId: Long?
        get() = result.shortclipId

    val linkUrl: String?
        get() = result.linkUrl

    override fun inflateBinding(view: View, viewType: Int): ShortClipItemBinding =
        ShortClipItemBinding.bind(view)

    override fun onBindItem(
        holder: ItemViewHolder,
        binding: ShortClipItemBinding,
        position: Int
    ): Unit = with(binding) {
        ivThumb.loadRounded(
            url = result.imageUrl?.toThumbnailUrl(ThumbnailType.SQUARE_MEDIUM),
            radiusDp = CORNER_RADIUS
        )

        badge.apply {
            // The viewer type is fixed to SHORT_CLIP rather than read from the result.
            val viewerType = LiveViewerType.SHORT_CLIP
            updateViewerCount(result.viewerCount, viewerType)
            // The badge status passed here is always null for this row.
            updateBadge(viewerType, null)
        }

        textView.apply {
            text = result.title
            transformationMethod = NoTransformation
        }
    }
}
