/*
 * Renders one replay highlight entry as a row in the live-style list, inflated from
 * item_highlight_live, and reports taps back to its owner. The adapter binds the view through
 * inflateBinding, then onBindItem fills it from highlightInfo using LIVE_NORMAL_2_3 thumbnails. A
 * tap logs the click and passes the same highlightInfo to onClickItem. The companion diffCallback
 * matches only ReplayHighlightLiveItem rows when deciding what to rebind.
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
import databinding.ReplayHighlightLiveItemBinding

internal class ReplayHighlightLiveItem(
    val highlightInfo: CalreDexReplayHighlightDisplayInfo,
    private val onClickItem: (item: CalreDexReplayHighlightDisplayInfo) -> Unit
) : RecyclerItem<ReplayHighlightLiveItemBinding>(R.layout.item_highlight_live) {

    /**
     * Logs before calling onClickItem, so the event is recorded even if the callback throws.
     */
    private fun onItemClick(view: View) {
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_INDEX)
        onClickItem(highlightInfo)
    }

    override fun inflateBinding(view: View, position: Int): ReplayHighlightLiveItemBinding {
        return ReplayHighlightLiveItemBinding.bind(view)
    }

    override fun onBindItem(holder: ItemViewHolder, binding: ReplayHighlightLiveItemBinding, position: Int) {
        with(binding) {
            val result = highlightInfo.result
            val needThumbnail = highlightInfo.isEncodedThumbnail

            // Recycled rows keep their old background, so each branch sets it: null when a
            // thumbnail is shown, the highlight drawable otherwise.
            root.background = if (needThumbnail) {
                null
            } else {
                ContextCompat.getDrawable(root.context, R.drawable.bg_highlight_item)
            }

            tvMessage.transformationMethod = NoTransformation
            tvMessage.text = result.message.trim()
            tvIndexTime.text = result.indexTime

            ivThumbnail.setVisible(needThumbnail)
            // A null thumbnailImage passes a null URL straight to loadCircular, and the call runs
            // even when the image view is hidden.
            ivThumbnail.loadCircular(result.thumbnailImage?.toThumbnailUrl(ThumbnailType.LIVE_NORMAL_2_3), 5)

            // apply sees the resolved Drawable? before setImageDrawable receives it, so the icon
            // view is visible only when both the code and its drawable are non-null.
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
                    // Any item that is not a ReplayHighlightLiveItem casts to null, so two such
                    // items compare equal; otherwise the whole highlightInfo is compared with ==.
                    val oldHighlightInfo = (oldItem as? ReplayHighlightLiveItem)?.highlightInfo
                    val newHighlightInfo = (newItem as? ReplayHighlightLiveItem)?.highlightInfo

                    return oldHighlightInfo == newHighlightInfo
                }

                override fun areContentsTheSame(
                    oldItem: RecyclerItem<*>,
                    newItem: RecyclerItem<*>
                ): Boolean {
                    val oldHighlightInfo = (oldItem as? ReplayHighlightLiveItem)?.highlightInfo
                    val newHighlightInfo = (newItem as? ReplayHighlightLiveItem)?.highlightInfo

                    // Contents match only when result id and isSelected both match. For example,
                    // flipping isSelected from false to true on id 7 gives false, so the row is
                    // rebound and root.isSelected is updated.
                    return oldHighlightInfo?.result?.id == newHighlightInfo?.result?.id &&
                        oldHighlightInfo?.isSelected == newHighlightInfo?.isSelected
                }
            }
    }
}
