/*
 * Turns one recommend popup result into a list row for the recommend popup list. A DiffUtil
 * callback compares rows by their result, and read-only properties hand fields of the result to
 * whoever handles the click. onBindItem fills the bound layout with a rounded thumbnail, a
 * viewer-count badge and the result's text. The base class supplies the layout through viewType
 * and calls inflateBinding before onBindItem.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import com.navercorp.android.selective.livecommerceviewer.tools.NoTransformation
import com.navercorp.android.selective.livecommerceviewer.tools.extension.getViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadRounded
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import databinding.RecommendPopupItemBinding
import calredex.recommend.RecommendPopupResult
import viewer.R

/**
 * As a data class, its equality and hashCode cover both result and onClick.
 */
data class CalreDexViewerRecommendPopupItem(
    private val result: RecommendPopupResult,
    override val onClick: ((RecyclerItem<*>) -> Unit)?
) : RecyclerItem<RecommendPopupItemBinding>(
    viewType = R.layout.shopping_live_viewer_recommend_popup_item,
    onClick = onClick
) {
    companion object {
        /**
         * Corner radius of the thumbnail, passed to loadRounded as radiusDp.
         */
        private const val CORNER_RADIUS = 8

        /**
         * Both callbacks come down to comparing results. Any item that is not of this class casts
         * to null, so two such items count as equal. One such item against a popup row counts as
         * different.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<RecyclerItem<*>>() {
            override fun areItemsTheSame(oldItem: RecyclerItem<*>, newItem: RecyclerItem<*>): Boolean =
                areContentsTheSame(oldItem, newItem)

            override fun areContentsTheSame(oldItem: RecyclerItem<*>, newItem: RecyclerItem<*>): Boolean {
                val oldPopupItem = oldItem as? CalreDexViewerRecommendPopupItem
                val newPopupItem = newItem as? CalreDexViewerRecommendPopupItem
                return oldPopupItem?.result == newPopupItem?.result
            }
        }
    }

    val text: String?
        get() = result.viewerType

    val timestamp: Long?
        get() = result.timestamp

    val badgeText: String?
        get() = result.badgeText

    val videoId: String?
        get() = result.videoId

    val broadcastId: Long?
        get() = result.broadcastId

    val linkUrl: String?
        get() = result.linkUrl

    override fun inflateBinding(view: View, viewType: Int): RecommendPopupItemBinding =
        RecommendPopupItemBinding.bind(view)

    override fun onBindItem(
        holder: ItemViewHolder,
        binding: RecommendPopupItemBinding,
        position: Int
    ): Unit = with(binding) {
        // When imageUrl is null, a null url is passed on to loadRounded.
        ivThumb.loadRounded(
            url = result.imageUrl?.toThumbnailUrl(ThumbnailType.SQUARE_MEDIUM),
            radiusDp = CORNER_RADIUS
        )

        badge.apply {
            // The viewer type is derived once from the result's viewerType string and shared by
            // both badge updates, so the count and the badge use the same type.
            val viewerType = result.viewerType.getViewerType()
            updateViewerCount(result.viewerCount, viewerType)
            updateBadge(viewerType, result.badgeStatus)
        }

        textView.apply {
            text = result.text
            transformationMethod = NoTransformation
        }
    }
}
