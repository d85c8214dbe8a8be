/*
 * Shows a badge icon next to a formatted viewer count. updateBadge chooses the icon and spacing by
 * viewer type and broadcast state: an animated icon for a live broadcast on air or temporary and
 * for short clips, a static default icon for replays and closed lives, and hiding for null or any
 * other type. updateViewerCount sets only the text, independently of the badge.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dpToPx
import com.navercorp.android.selective.livecommerceviewer.tools.extension.formatCount
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hide
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setMargins
import com.navercorp.android.selective.livecommerceviewer.tools.extension.show
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import resources.ChatStrings
import y5.ContentsBadgeBinding

internal class CalreDexViewerContentsBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated and attached to this view the first time either update method touches
     * binding.
     */
    private val binding: ContentsBadgeBinding by lazy {
        ContentsBadgeBinding.inflate(
            LayoutInflater.from(context), this, true
        )
    }

    /**
     * Puts the 5dp start gap on the icon and none on the count. The animated branches do the
     * reverse (0 on the icon, 3dp on the count), so switching modes moves the spacing between the
     * two views.
     */
    private fun applyDefaultStyle() {
        binding.badge.apply {
            setImageResource(ChatStrings.DrawableResIds.DEFAULT_BADGE_ICON)
            setMargins(start = dpToPx(5))
        }
        binding.tvViewerCount.apply {
            setMargins(start = 0, end = dpToPx(7))
        }
        show()
    }

    fun updateViewerCount(viewerCount: Long?, viewerType: LiveViewerType?) {
        val viewerCountStr = formatCount(viewerCount, context)
        // Matches the formatted text, not the number, so the zero-viewer string appears only when
        // formatCount yields exactly "0" for a short clip. A live broadcast at zero still uses the
        // count template.
        if (viewerType == LiveViewerType.SHORT_CLIP && viewerCountStr == "0") {
            binding.tvViewerCount.text = ResourceUtils.getString(ChatStrings.StringResIds.ZERO_VIEWER_TEXT)
        } else {
            binding.tvViewerCount.text = ResourceUtils.getFormattedString(
                ChatStrings.StringResIds.VIEWER_COUNT_TEXT, viewerCountStr
            )
        }
    }

    fun updateBadge(viewerType: LiveViewerType?, status: BroadcastState?) {
        when (viewerType) {
            LiveViewerType.LIVE -> {
                // If the status is null, or neither on air/temporary nor closed, nothing changes,
                // and the icon and visibility from the previous call remain.
                if (status != null && status.isOnAirOrTemporary()) {
                    binding.badge.apply {
                        setAnimation("shopping_live_viewer_contents_live_badge.json")
                        playAnimation()
                        setMargins(start = 0)
                    }
                    binding.tvViewerCount.apply {
                        setMargins(start = dpToPx(3), end = dpToPx(7))
                    }
                    // show is needed because an earlier call with an unknown type may have hidden
                    // the view.
                    show()
                } else if (status != null && status.isClosed()) {
                    applyDefaultStyle()
                }
            }
            LiveViewerType.REPLAY -> {
                applyDefaultStyle()
            }
            LiveViewerType.SHORT_CLIP -> {
                binding.badge.apply {
                    setAnimation("shopping_live_viewer_contents_short_clip_badge.json")
                    playAnimation()
                    setMargins(start = 0)
                }
                binding.tvViewerCount.apply {
                    setMargins(start = dpToPx(3), end = dpToPx(7))
                }
                show()
            }
            else -> {
                hide()
            }
        }
    }
}
