/*
 * Builds the pager API request from a viewer URL. from() reads the swipe id and the filter
 * parameters and leaves linkInfo null. The companion's default helpers give the values a caller
 * uses when a parameter is absent.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import android.net.Uri

/**
 * What the viewer asks of the pager API: the list to swipe through ([id]) and its filters, as the
 * viewer URL's parameters give them. Unset ones are filled from the viewer and the SDK defaults.
 */
data class PagerRequestInfo(
    val id: Long? = null,
    val beforeMin: Int? = null,
    val playableStatus: String? = null,
    val duration: String? = null,
    val nextToken: String? = null,
    val sortType: String? = null,
    val swipeType: String? = null,
    val linkInfo: String? = null,
) {
    companion object {
        private const val PLAYABLE_STATUS_PLAYABLE = "PLAYABLE"
        private const val DURATION_ALL = "ALL"

        fun from(viewerRequestInfo: CalreDexViewerRequestInfo): PagerRequestInfo {
            val uri = Uri.parse(viewerRequestInfo.url)
            // Any failure to read a parameter yields null instead of throwing, so a malformed URL
            // leaves every filter unset.
            fun param(key: String): String? = runCatching { uri.getQueryParameter(key) }.getOrNull()
            return PagerRequestInfo(
                id = viewerRequestInfo.swipeId?.toLongOrNull(),
                beforeMin = param("beforeMin")?.toIntOrNull(),
                playableStatus = param("playableStatus"),
                duration = param("duration"),
                nextToken = param("nextToken"),
                sortType = param("sortType"),
                swipeType = param("swipeType"),
            )
        }

        fun defaultPlayableStatus(): String = PLAYABLE_STATUS_PLAYABLE

        /**
         * A caller's option wins; null falls back to ALL.
         */
        fun defaultDuration(durationOption: String?): String = durationOption ?: DURATION_ALL
    }
}
