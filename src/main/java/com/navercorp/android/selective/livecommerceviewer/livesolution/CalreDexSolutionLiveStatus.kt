/*
 * Collapses BroadcastState values into three solution statuses, handed out as the constant's name
 * string.
 */
package com.navercorp.android.selective.livecommerceviewer.livesolution

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState

enum class CalreDexSolutionLiveStatus {
    READY,
    ONAIR,
    END;

    companion object {
        /**
         * Null, or any state not listed, yields null; for example TEMPORARY yields "ONAIR" and
         * BLOCK yields "END".
         */
        fun getStatusStringByLiveStatus(liveStatus:BroadcastState?): String? {
            return when (liveStatus) {
                BroadcastState.NONE, BroadcastState.STANDBY -> READY.name
                BroadcastState.ONAIR, BroadcastState.TEMPORARY -> ONAIR.name
                BroadcastState.BLOCK, BroadcastState.END -> END.name
                else -> null
            }
        }
    }
}
