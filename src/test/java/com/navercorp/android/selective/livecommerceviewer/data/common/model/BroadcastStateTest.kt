/*
 * Checks how the BroadcastState predicates split the enum. statesWhere collects every constant a
 * predicate accepts, and the test compares each set with a fixed one, so a new constant or a
 * changed predicate fails here.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import org.junit.Assert.assertEquals
import org.junit.Test

class BroadcastStateTest {

    /**
     * Runs the rule over all enum values, so a new constant is judged by every predicate without
     * editing this helper.
     */
    private fun statesWhere(rule: (BroadcastState) -> Boolean) =
        BroadcastState.values().filter(rule).toSet()

    @Test
    fun liveClosedAndFinishedStatesAreTheDocumentedSets() {
        assertEquals(setOf(BroadcastState.ONAIR, BroadcastState.TEMPORARY), statesWhere { it.isLive() })
        assertEquals(
            setOf(BroadcastState.END, BroadcastState.BLOCK, BroadcastState.ABORT, BroadcastState.BLIND),
            statesWhere { it.isClosed() }
        )
        // Unlike isClosed, isFinished leaves BLIND out.
        assertEquals(
            setOf(BroadcastState.END, BroadcastState.BLOCK, BroadcastState.ABORT),
            statesWhere { it.isFinished() }
        )
        // END counts as playable even though it is finished, while BLOCK, ABORT and BLIND do not.
        assertEquals(
            setOf(BroadcastState.STANDBY, BroadcastState.ONAIR, BroadcastState.TEMPORARY, BroadcastState.END),
            statesWhere { it.isPlayable() }
        )
    }
}
