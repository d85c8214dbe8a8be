/*
 * Checks that converting a MediaTracking keeps its event, time, uri and trigger type and yields a
 * Tracking2 whose sendCount starts at 0, so a new tracking counts as never sent.
 */
package com.naver.prismplayer.analytics.trackings

import android.net.Uri
import com.naver.prismplayer.MediaTracking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingMappingTest {

    @Test
    fun aMediaTrackingBecomesAnUnsentTracking() {
        val uri = Uri.parse("https://t.example/start")

        assertEquals(
            Tracking2(TrackingEvent.START, 3000, uri, TriggerType.ELAPSED_TIME, sendCount = 0),
            MediaTracking(TrackingEvent.START, 3000, uri, TriggerType.ELAPSED_TIME).toTracking()
        )
    }
}
