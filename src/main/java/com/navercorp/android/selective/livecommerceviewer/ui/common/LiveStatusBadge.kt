/*
 * Lists the status badges for live and short clip content, each pairing a drawable icon or an
 * animation asset name with a label string.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import resources.R

enum class LiveStatusBadge(
    @param:DrawableRes val iconRes: Int = 0,
    val animationAsset: String? = null,
    @param:StringRes val labelRes: Int
) {
    LIVE_PLAN(R.drawable.live_status_plan_badge, null, R.string.live_status_plan),
    LIVE_SOON(R.drawable.live_status_soon_badge, null, R.string.live_status_soon),
    /**
     * Uses an animation asset with iconRes 0, while LIVE_IN_EDGE_NOT shows the static on-air
     * drawable with the same label.
     */
    LIVE_IN_EDGE(
        0,
        "shopping_live_viewer_live_badge.json",
        R.string.live_status_on_air
    ),
    LIVE_IN_EDGE_NOT(
        R.drawable.live_status_on_air_badge,
        null,
        R.string.live_status_on_air
    ),
    END(R.drawable.live_status_end_badge, null, R.string.live_status_end),
    REPLAY(R.drawable.live_status_replay_badge, null, R.string.live_status_replay),
    SHORT_CLIP_HIGHLIGHT(0, "ShortClipViewer.json", R.string.live_status_short_clip_highlight),
    SHORT_CLIP_TEASER(0, "TeaserViewer.json", R.string.live_status_short_clip_teaser);
}
