/*
 * Checks how CalreDexViewerRequestInfo reads a viewer URL. The path segment picks the viewer kind
 * and its id, an externals segment names the external service, and query parameters fill esuk,
 * trCode, clipId and hasFmSnEa. withLiveId must rewrite only the id. The object must also survive
 * a Parcel round trip, which needs Robolectric's Android runtime.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import android.os.Parcel
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerRequestInfoTest {

    @Test
    fun theUrlGivesTheKindTheIdAndTheExternalService() {
        val clip = CalreDexViewerRequestInfo("https://calredex.p.example/externals/shop1/shortclips/42?esuk=k&tr=t")

        assertEquals(LiveViewerType.SHORT_CLIP, clip.viewerType)
        assertTrue(clip.isShortClip)
        assertEquals(42L, clip.liveId)
        assertEquals(42L, clip.shortClipId)
        assertNull(clip.broadcastId)
        assertEquals("shop1", clip.externalServiceId)
        assertEquals("k", clip.esuk)
        assertEquals("t", clip.trCode)

        // A replay path fills broadcastId from the path, while clipId comes from the shortClipId
        // query parameter and is kept as text.
        val replay = CalreDexViewerRequestInfo("https://calredex.p.example/replays/7?shortClipId=9")
        assertTrue(replay.isReplay)
        assertEquals(7L, replay.broadcastId)
        assertEquals("9", replay.clipId)
        assertNull(replay.externalServiceId)
    }

    @Test
    fun aUrlWithoutAnIdIsALiveOfIdZero() {
        // With no kind segment and no id, the kind falls back to live and the id to 0.
        val info = CalreDexViewerRequestInfo("https://calredex.p.example/")

        assertTrue(info.isLive)
        assertEquals(0L, info.liveId)
        assertFalse(info.hasFmSnEa)
    }

    @Test
    fun withLiveIdReplacesOnlyTheIdAndKeepsTheParameters() {
        val info = CalreDexViewerRequestInfo("https://calredex.p.example/lives/7?fm=a&sn=b&ea=c")

        assertEquals("https://calredex.p.example/lives/8?fm=a&sn=b&ea=c", info.withLiveId(8))
        assertTrue(info.hasFmSnEa)
    }

    @Test
    fun theRequestSurvivesAParcel() {
        val info = CalreDexViewerRequestInfo("https://calredex.p.example/lives/7", entryCode = "e", isBackFromReplay = true)
        val parcel = Parcel.obtain()
        info.writeToParcel(parcel, 0)
        // Rewinds before reading, because createFromParcel reads from the current position and
        // writing left it at the end.
        parcel.setDataPosition(0)

        assertEquals(info, CalreDexViewerRequestInfo.createFromParcel(parcel))
        parcel.recycle()
    }
}
