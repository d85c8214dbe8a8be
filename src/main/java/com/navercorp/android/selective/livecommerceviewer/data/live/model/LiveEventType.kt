/*
 * PROMOTION_WINNER's payload is one process-wide slot; each assignment replaces the last.
 */
package com.navercorp.android.selective.livecommerceviewer.data.live.model

/** A live event that waits while the player is busy, with what it shows once it may. */
enum class LiveEventType {
    PROMOTION_WINNER;

    var payload: Any? = null
}
