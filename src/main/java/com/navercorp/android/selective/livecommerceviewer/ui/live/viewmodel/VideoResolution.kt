/*
 * Lists the resolution choices of the live viewer, each with a display label, a Dolby flag and its
 * own applyResolution, which records the matching click through ClickLogger. Labels are fetched
 * through ResourceUtils once, when the enum class is first loaded, and kept for the life of the
 * process. Entries come in pairs that share a label resource and differ only by isDolby, such as
 * AUTO_DOLBY and AUTO.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import analytics.AnalyticsEvent
import analytics.ClickArea
import resources.R
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils

/**
 * isDolby is true only for the two DOLBY entries. Declaration order, with the Dolby entries first,
 * fixes the order of values() and the ordinals.
 */
enum class VideoResolution(
    val label: String,
    val isDolby: Boolean = false,
) {
    /**
     * The Dolby entries log only a click area, while the others also pass replay and short-clip
     * analytics events.
     */
    AUTO_DOLBY(ResourceUtils.getString(R.string.resolution_auto), true) {
        override fun applyResolution() {
            ClickLogger.logClick(area = ClickArea.LIVE_RESOLUTION_AUTO_DOLBY)
        }
    },
    RESOLUTION_1080P_DOLBY(ResourceUtils.getString(R.string.resolution_1080p), true) {
        override fun applyResolution() {
            ClickLogger.logClick(area = ClickArea.LIVE_RESOLUTION_1080P_DOLBY)
        }
    },
    AUTO(ResourceUtils.getString(R.string.resolution_auto)) {
        override fun applyResolution() {
            ClickLogger.logClick(
                area = ClickArea.LIVE_RESOLUTION_AUTO,
                replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_RESOLUTION_AUTO,
                shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_RESOLUTION_AUTO,
            )
        }
    },
    RESOLUTION_1080P(ResourceUtils.getString(R.string.resolution_1080p)) {
        override fun applyResolution() {
            ClickLogger.logClick(
                area = ClickArea.LIVE_RESOLUTION_1080P,
                replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_RESOLUTION_1080P,
                shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_RESOLUTION_1080P
            )
        }
    },

    RESOLUTION_720P(ResourceUtils.getString(R.string.resolution_720p)) {
        override fun applyResolution() {
            ClickLogger.logClick(
                area = ClickArea.LIVE_RESOLUTION_720P,
                replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_RESOLUTION_720P,
                shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_RESOLUTION_720P
            )
        }
    },

    RESOLUTION_480P(ResourceUtils.getString(R.string.resolution_480p)) {
        override fun applyResolution() {
            ClickLogger.logClick(
                area = ClickArea.LIVE_RESOLUTION_480P,
                replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_RESOLUTION_480P,
                shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_RESOLUTION_480P
            )
        }
    },

    RESOLUTION_360P(ResourceUtils.getString(R.string.resolution_360p)) {
        override fun applyResolution() {
            ClickLogger.logClick(
                area = ClickArea.LIVE_RESOLUTION_360P,
                replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_RESOLUTION_360P,
                shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_RESOLUTION_360P
            )
        }
    };

    /**
     * Every entry must override this; in the entries here it only records a click.
     */
    abstract fun applyResolution()
}
