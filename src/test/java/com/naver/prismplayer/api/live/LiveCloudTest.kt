/*
 * Checks mediaOf, which turns a live cloud play info into a live Media, and
 * liveContentProtectionOf. setUp installs config entries for the live API address, the release
 * hmac key and the two values used for the SMP token, and tearDown clears the token values.
 * playInfo parses one fixed answer with a chosen status and media list, so each test varies only
 * those. The media sample holds an SMP-protected HLS entry with two video tracks, an audio-only
 * track and a DRM-marked DASH entry.
 */
package com.naver.prismplayer.api.live

import android.net.Uri
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.MediaApi.ApiStage
import com.naver.prismplayer.ProjectionType
import com.naver.prismplayer.TrackFrame
import com.naver.prismplayer.api.parseJson
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.VideoTrack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveCloudTest {

    @Before
    fun setUp() {
        installFakeConfig()
        System.setProperty("prismplayer.key.64", "http://127.0.0.1/live/64")
        System.setProperty("prismplayer.hmac.real", "live-key")
        System.setProperty("prismplayer.key.10", "0a1b2c3d")
        System.setProperty("prismplayer.key.11", "salt")
    }

    @After
    fun tearDown() {
        System.clearProperty("prismplayer.key.10")
        System.clearProperty("prismplayer.key.11")
    }

    /**
     * The thumbnail templates carry type and seq placeholders that are filled per type and per
     * tile, and the multi-view block maps frame 0 to track cam1 and leaves frame 5 unmapped.
     */
    private fun playInfo(status: String, media: String) = parseJson("""{
      "meta":{"liveId":"L1","streamSeq":77,"cdnInfo":{"cdnType":"LCDN"}},
      "live":{"status":"$status","start":"2024-05-01T20:00:00+09:00","timeMachine":true},
      "serviceMeta":{"subject":"Live show","coverImgUrl":"http://img/cover.jpg"},
      "api":[{"name":"watching","path":"http://api/watching"}],
      "media":$media,
      "multiview":[{"multiviewTemplateId":"t","canvas":{"composingCanvas":{"width":1920,"height":1080}},
        "composingFrameInfo":[{"frameId":0,"width":960,"height":540},{"frameId":5,"x":960,"width":960,"height":540}],
        "multiviewTrackInfo":[{"multiviewTrackInfoId":"i1","trackId":"cam1","frameIdAndTrackIdMappingList":["cam1"]}]}],
      "thumbnail":{"timeMachineThumbnailTemplate":"http://thumb/{type}/{seq}.jpg","snapshotThumbnailTemplate":"http://snap/{type}.vtt","types":["480","wide"]}
    }""", Live.PlayInfo::class.java)

    private val media = """[
      {"mediaId":"m1","protocol":"HLS","path":"http://live/m1.m3u8",
       "contentProtection":{"algorithm":"AKAMAI-SMP","suTokenName":"tk","suExpireSeconds":60,"suAcl":"/live/*"},
       "encodingTrack":[{"videoWidth":1280,"videoHeight":720},{"audioOnly":true},
                        {"videoWidth":1920,"videoHeight":1080,"multiviewTemplateId":"t","multiviewTrackInfoId":"i1"}]},
      {"mediaId":"m2","protocol":"DASH","path":"http://live/m2.mpd","drm":"FairPlay","encodingTrack":[{"videoWidth":640,"videoHeight":360}]}]"""

    @Test
    fun aLiveCloudAnswerBecomesALiveMediaWithItsStreamsTracksAndThumbnails() {
        val live = mediaOf(playInfo("STARTED", media))

        assertTrue(live.isLive)
        // The FairPlay media is left out; m1 gives a video set (auto first, then by size) keyed by
        // its multi-view track, and an audio set.
        val (video, audio) = live.mediaStreamSets
        assertEquals(2, live.mediaStreamSets.size)
        // Stream ids join the set index and the track index, with the adaptive auto stream first
        // at resolution 0; 1080 then comes before 720 even though 720 is listed first in the
        // input.
        assertEquals(listOf("0_auto", "0_0", "0_1"), video.mediaStreams.map { it.id })
        assertEquals(listOf(0, 1080, 720), video.mediaStreams.map { (it.track as VideoTrack).resolution })
        assertTrue(video.mediaStreams[0].track!!.isAdaptive)
        assertEquals("cam1", video.selectionKey)
        // The audio-only track forms its own set 1, with the stream id 1_0.
        assertEquals(listOf("1_0"), audio.mediaStreams.map { (it.track as AudioTrack).id })
        assertEquals(1, audio.id)
        val smp = video.mediaStreams[1].protections!!.single()
        assertEquals(DrmScheme.SECURE_LIVE_SMP, smp.drmScheme)
        // The token joins the name tk, an exp timestamp, the acl and a 64-digit hex hmac with
        // tilde separators.
        assertTrue(smp.configuration!!.getValue("token"), Regex("tk=exp=\\d+~acl=/live/\\*~hmac=[0-9a-f]{64}").matches(smp.configuration!!.getValue("token")))

        // The multi-view track and its layout (frame 5 is outside the mapping and is skipped).
        val track = live.multiTrackSet!!.tracks.single()
        assertEquals("cam1", live.multiTrackSet!!.defaultId)
        assertTrue(track.isDefault)
        // Frame 0 at the origin is kept with cam1 as its track.
        assertEquals(listOf(TrackFrame("cam1", 0, 0, 960, 540)), track.frame!!.composingFrameInfo)
        // The presence of a multi-view track sets the multiview projection.
        assertEquals(ProjectionType.PROJECTION_MULTIVIEW, live.mediaDimension.projectionType)

        // The start string, offset included, must come out as this epoch value in ms.
        val start = 1714561200000L
        assertEquals(start, live.mediaMeta.liveStartTime)
        assertEquals(LiveStatus.STARTED, live.mediaMeta.liveStatus)
        // contentId comes from streamSeq 77 as a string, not from liveId.
        assertEquals("77", live.mediaMeta.contentId)
        // polling-status is built on the key 64 address with the liveId, and watching gets the
        // release hmac key.
        assertEquals(Uri.parse("http://127.0.0.1/live/64/livecloud/lives/v2/L1/polling-status"), live.mediaApi.pollingStatus!!.uri)
        assertEquals("live-key", live.mediaApi.watching!!.hmacKey)

        val tiles = live.mediaResource.thumbnailTracks
        // The numeric type 480 gives a width of 480 and wide gives 0; getUri fills in the type and
        // the sequence 12; the tiles start at the live start time.
        assertEquals(listOf(480, 0), tiles.map { it.width })
        assertEquals(Uri.parse("http://thumb/480/12.jpg"), tiles[0].getUri(12))
        assertEquals(start, tiles[0].startOffset)
        // Each snapshot VTT gets the first media's id as a query, and its descriptor is the
        // numeric type or -1.
        assertEquals(listOf("http://snap/480.vtt?mediaId=m1", "http://snap/wide.vtt?mediaId=m1"), live.mediaResource.imageVtt.map { it.url.toString() })
        assertEquals(listOf(480, -1), live.mediaResource.imageVtt.map { it.descriptor })
    }

    @Test
    fun aStartedLiveNeedsStreamsWhileOtherStatusesMayHaveNone() {
        // An ENDED live with no media gives no stream sets, while STARTED with none fails as a
        // PlayerError wrapping an IllegalArgumentException.
        assertTrue(mediaOf(playInfo("ENDED", "[]")).mediaStreamSets.isEmpty())
        try {
            mediaOf(playInfo("STARTED", "[]"))
            fail()
        } catch (e: PlayerError) {
            assertTrue(e.cause is IllegalArgumentException)
        }
    }

    @Test
    fun secureLiveProtectionFollowsTheAlgorithmAndNeedsAToken() {
        // A lowercase algorithm name is accepted, and an unknown algorithm gives null.
        assertEquals(DrmScheme.SECURE_LIVE_GDA, liveContentProtectionOf("akamai-gda")!!.drmScheme)
        assertNull(liveContentProtectionOf("other"))
        // Without the SMP key no token can be made, and the stream gets no protection.
        assertNull(liveContentProtectionOf("akamai-smp", cdnType = "OTHER"))
    }
}
