/*
 * Renders one replay highlight entry as a RecyclerView row and reports taps back to its owner. The
 * adapter calls inflateBinding to bind the row view, then onBindItem to fill it from
 * highlightInfo. A tap logs a click event and passes that same highlightInfo to the onClickItem
 * callback. The companion diffCallback lets the adapter decide which rows to rebind when a new
 * list arrives.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view.highlight

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import app.live.replay.CalreDexReplayHighlightDisplayInfo
import analytics.AnalyticsEvent
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.NoTransformation
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setVisible
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.glide.loadCircular
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ItemViewHolder
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import resource.R
import databinding.ReplayHighlightItemBinding

internal class ReplayHighlightItem(
    val highlightInfo: CalreDexReplayHighlightDisplayInfo,
    private val onClickItem: (item: CalreDexReplayHighlightDisplayInfo) -> Unit
) : RecyclerItem<ReplayHighlightItemBinding>(R.layout.item_highlight) {

    private fun onItemClick(view: View) {
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_INDEX)
        onClickItem(highlightInfo)
    }

    override fun inflateBinding(view: View, position: Int): ReplayHighlightItemBinding {
        return ReplayHighlightItemBinding.bind(view)
    }

    override fun onBindItem(holder: ItemViewHolder, binding: ReplayHighlightItemBinding, position: Int) {
        with(binding) {
            val result = highlightInfo.result
            val needThumbnail = highlightInfo.isEncodedThumbnail

            // Rows are recycled, so both branches set the background explicitly: thumbnail rows
            // drop it, and text-only rows get the highlight background.
            root.background = if (needThumbnail) {
                null
            } else {
                ContextCompat.getDrawable(root.context, R.drawable.bg_highlight_item)
            }

            tvMessage.transformationMethod = NoTransformation
            tvMessage.text = result.message.trim()
            tvIndexTime.text = result.indexTime

            ivThumbnail.setVisible(needThumbnail)
            // A null thumbnailImage sends a null URL to loadCircular, and the image view is loaded
            // even when it has just been hidden.
            ivThumbnail.loadCircular(result.thumbnailImage?.toThumbnailUrl(ThumbnailType.MEDIUM_4_3), 5)

            // apply runs on the resolved Drawable? before it is passed on, so the source icon is
            // shown only when getImageSourceTypeCode returns a code and that drawable resolves.
            ivSourceType.setImageDrawable(highlightInfo.getImageSourceTypeCode()?.let {
                ContextCompat.getDrawable(ivSourceType.context, it)
            }.apply {
                ivSourceType.setVisible(this != null)
            })

            root.isSelected = highlightInfo.isSelected
            root.setOnClickListener(::onItemClick)
        }
    }

    companion object {
        val diffCallback: DiffUtil.ItemCallback<RecyclerItem<*>> =
            object : DiffUtil.ItemCallback<RecyclerItem<*>>() {
                override fun areItemsTheSame(
                    oldItem: RecyclerItem<*>,
                    newItem: RecyclerItem<*>
                ): Boolean {
                    // as? yields null for any other item type, so two rows that are not
                    // ReplayHighlightItem compare equal here; otherwise identity is equality of
                    // the whole highlightInfo.
                    val oldHighlightInfo = (oldItem as? ReplayHighlightItem)?.highlightInfo
                    val newHighlightInfo = (newItem as? ReplayHighlightItem)?.highlightInfo

                    return oldHighlightInfo == newHighlightInfo
                }

                override fun areContentsTheSame(
                    oldItem: RecyclerItem<*>,
                    newItem: RecyclerItem<*>
                ): Boolean {
                    val oldHighlightInfo = (oldItem as? ReplayHighlightItem)?.highlightInfo
                    val newHighlightInfo = (newItem as? ReplayHighlightItem)?.highlightInfo

                    // Only result id and isSelected are compared. For example, the same id with
                    // isSelected going from false to true gives false and a rebind, while a
                    // changed message with the same id and selection causes no rebind.
                    return oldHighlightInfo?.result?.id == newHighlightInfo?.result?.id &&
                        oldHighlightInfo?.isSelected == newHighlightInfo?.isSelected
                }
            }
    }
}
