/*
 * Builds the playback service under Robolectric and checks createSessionInternal. The service's
 * own SESSION_ID gives a session with that id, and any other id throws an IllegalStateException
 * whose message names the id.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.background

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerPlayBackServiceTest {

    @Test
    fun theViewerSessionIsBuiltForItsIdAndAnUnknownIdFailsFast() {
        // create() runs onCreate, so the service is set up before any session is requested.
        val service = Robolectric.buildService(CalreDexViewerPlayBackService::class.java).create().get()

        val session = service.createSessionInternal(CalreDexViewerPlayBackService.SESSION_ID, null)
        assertEquals(CalreDexViewerPlayBackService.SESSION_ID, session.sessionId)

        val error = assertThrows(IllegalStateException::class.java) { service.createSessionInternal(7, null) }
        assertEquals("Unknown Session : 7", error.message)
    }
}
