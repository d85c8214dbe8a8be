package com.navercorp.android.selective.livecommerceviewer.data.common.model

import com.navercorp.android.selective.livecommerceviewer.tools.utils.DateUtils

/**
 * The sandbox API's answer to an external link (fm/sn/ea): the viewer context value slCtx and the
 * time it stops being valid (ISO date-time in dateString). Kept in preferences between starts.
 */
data class ExternalLinkTrack(
    val slCtx: String?,
    val dateString: String?,
) {
    /** The validity time has passed (a missing or unreadable time counts as passed). */
    val isExpired: Boolean
        get() = DateUtils.parseDate(dateString).time <= System.currentTimeMillis()

    /** Nothing usable is held: no context value, or it has expired. */
    val isStale: Boolean
        get() = slCtx.isNullOrBlank() || isExpired
}
