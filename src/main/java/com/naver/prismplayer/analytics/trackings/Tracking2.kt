/*
 * Holds one tracking event with its offset, optional URI, trigger type and a mutable send counter.
 */
package com.naver.prismplayer.analytics.trackings

import android.net.Uri

data class Tracking2(
    val event: TrackingEvent,
    val offsetMs: Long,
    val uri: Uri?,
    val triggerType: TriggerType,
    var sendCount: Int = 0
) {
    override fun toString(): String {
        // Output is labelled Tracking, not Tracking2, and includes sendCount.
        return "Tracking(event=$event, offsetMs=$offsetMs, uri=$uri, triggerType=$triggerType, sendCount=$sendCount)"
    }
}
