/*
 * Extension helpers for the live viewer's option sheet that set spoken descriptions and button
 * roles on views, mark a row as checked with an end icon, and fill an option list adapter. The
 * adapter is filled either with the player's video qualities or with a two-row choice between a
 * default media text and the player's first one. Dolby Vision tracks get one fixed localized label
 * and are listed only for a Dolby Vision capable player.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import android.view.View
import android.widget.TextView
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.player.Player
import com.naver.prismplayer.player.quality.VideoTrack2
import com.navercorp.android.selective.livecommerceviewer.prismplayer.filterQualities
import com.navercorp.android.selective.livecommerceviewer.prismplayer.getQualityFlag
import com.navercorp.android.selective.livecommerceviewer.prismplayer.isDolbyVisionPlayable
import com.navercorp.android.selective.livecommerceviewer.prismplayer.isDolbyVisionQuality
import com.navercorp.android.selective.livecommerceviewer.tools.extension.dp
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityRole
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AccessibilityUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.OptionListAdapter
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerOptionItem
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveMoreViewModel
import resources.ChatStrings

/**
 * Every Dolby Vision track shows the same localized title instead of its own display name.
 */
fun trackLabel(track: VideoTrack2): String =
    if (track.isDolbyVisionQuality) {
        ResourceUtils.getString(ChatStrings.StringResIds.DOLBY_VISION)
    } else {
        track.displayName
    }

fun View.applyActionAccessibility() {
    contentDescription = ResourceUtils.getString(ChatStrings.StringResIds.ACTION_DESCRIPTION)
    AccessibilityUtils.setAccessibility(this, AccessibilityRole.BUTTON, ChatStrings.StringResIds.ACTION_LABEL)
}

fun View.applyActionAccessibilityWithText(text: String) {
    // The description is the quality prefix, a period and the given text, e.g. prefix P and text
    // 1080p give "P. 1080p".
    contentDescription = "${ResourceUtils.getString(ChatStrings.StringResIds.QUALITY_PREFIX)}. $text"
    AccessibilityUtils.setAccessibility(this, AccessibilityRole.BUTTON, ChatStrings.StringResIds.ACTION_WITH_TEXT_LABEL)
}

fun View.applyNoticeAccessibility() {
    contentDescription = ResourceUtils.getString(ChatStrings.StringResIds.NOTICE_DESCRIPTION)
    AccessibilityUtils.setAccessibility(this, AccessibilityRole.BUTTON, ChatStrings.StringResIds.NOTICE_LABEL)
}

fun View.applyNoticeAccessibilityWithText(text: String) {
    // Same pattern as the action variant but built with the option prefix.
    contentDescription = "${ResourceUtils.getString(ChatStrings.StringResIds.OPTION_PREFIX)}. $text"
    AccessibilityUtils.setAccessibility(this, AccessibilityRole.BUTTON, ChatStrings.StringResIds.NOTICE_WITH_TEXT_LABEL)
}

fun TextView.setCheckedIndicator(isChecked: Boolean?) {
    // A null flag counts as unchecked.
    val checked = isChecked == true
    val padding = if (checked) 10.dp else 0
    // All four compound drawable slots are set, so any left, top or bottom drawable on the view is
    // removed; only the right slot gets the icon, and only when checked.
    setCompoundDrawablesWithIntrinsicBounds(
        0,
        0,
        if (checked) ChatStrings.AndCondition.CHECKED_ICON else 0,
        0
    )
    // Padding is 10 dp only while the icon is shown, 0 otherwise.
    compoundDrawablePadding = padding
}

internal fun OptionListAdapter.populateQualityOptions(
    player: Player,
    isDvPlayer: Boolean
): Boolean {
    // Current video track, used to mark the matching quality by id; when it is null no row is
    // selected.
    val audioQuality = player.videoTrack
    val prefix = ResourceUtils.getString(ChatStrings.StringResIds.QUALITY_PREFIX)

    // Dolby Vision qualities pass the filter only when isDvPlayer is true. Each kept quality
    // becomes one row whose data is the track itself. A flag of 0 from getQualityFlag becomes a
    // null image, and the Dolby Vision marker needs both isDvPlayer and a playable track.
    updateItems(
        prefix,
        player.filterQualities()
            .filter { quality -> isDvPlayer || !quality.isDolbyVisionQuality }
            .map { quality ->
                CalreDexViewerOptionItem(
                    title = trackLabel(quality),
                    selected = quality.id == audioQuality?.id,
                    imageResId = quality.getQualityFlag(player, isDvPlayer).takeIf { it != 0 },
                    isDolbyVision = isDvPlayer && quality.isDolbyVisionPlayable(player),
                    data = quality
                )
            }
    )

    // Reports true even when no quality passed the filter.
    return true
}

internal fun OptionListAdapter.populateDefaultOptions(player: Player): Boolean {
    // With no media texts the adapter is left untouched and false is returned.
    val originalTrack = player.mediaTexts.firstOrNull() ?: return false
    val prefix = ResourceUtils.getString(ChatStrings.StringResIds.OPTION_PREFIX)

    // Exactly one row is selected, since the two conditions are opposite: the default row when no
    // media text is set, and the original row whenever any is set, even one other than the first.
    updateItems(
        prefix,
        listOf(
            CalreDexViewerOptionItem(
                title = ResourceUtils.getString(ChatStrings.StringResIds.DEFAULT_OPTION_TITLE),
                selected = player.mediaText == null,
                data = MediaText(CalreDexViewerLiveMoreViewModel.defaultMediaUrl())
            ),
            CalreDexViewerOptionItem(
                title = ResourceUtils.getString(ChatStrings.StringResIds.ORIGINAL_OPTION_TITLE),
                selected = player.mediaText != null,
                data = originalTrack
            )
        )
    )

    return true
}
