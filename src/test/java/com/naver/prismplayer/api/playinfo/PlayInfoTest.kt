/*
 * Checks how a served play-info JSON body becomes a media object, and how the helper mappers
 * behind that conversion behave. The main test runs one fixture through PlayInfoParser and then
 * mediaOf, with the fake config installed first. It then inspects the stream sets, dimension, HLS
 * manifest, meta, ad request, captions, thumbnails and loudness settings of the result. The
 * smaller tests call the resolution, dimension, loudness, ad-system and MPD helpers directly, each
 * with inputs of its own.
 */
package com.naver.prismplayer.api.playinfo

import android.net.Uri
import com.naver.prismplayer.DimensionType
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.MediaApi.ApiStage
import com.naver.prismplayer.ProjectionType
import com.naver.prismplayer.StereoMode
import com.naver.prismplayer.api.HttpResponse
import com.naver.prismplayer.api.MpdResultParser
import com.naver.prismplayer.api.PlayInfoParser
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PlayInfoError
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.audio.AudioNormalizeParams.NormalizeMode
import com.naver.prismplayer.player.quality.VideoTrack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayInfoTest {

    /**
     * Builds one video entry in which every video shares a 61.5 s duration and a 128000 audio
     * bitrate; extra is spliced in raw before the closing brace, so a non-empty value must begin
     * with a comma.
     */
    private fun video(id: String, name: String, w: Int, h: Int, kbps: Int, extra: String = "") =
        """{"id":"$id","source":"http://cdn/$id.mp4","duration":61.5,"encodingOption":{"name":"$name","width":$w,"height":$h},
           "bitrate":{"video":$kbps,"audio":128000}$extra}"""

    /**
     * One fixture covers several cases at once: an SHLS stream with two templated videos, two
     * plain videos with the same 480P name, and one plain video with no source. It also holds an
     * apiList entry with an empty name, a sprite source containing '#', and an expireTime given in
     * seconds.
     */
    private val playInfoJson = """{
      "meta":{"contentId":"c1","subject":"A show","serviceId":2032,
        "apiList":[{"name":"count","source":"http://api/count","offset":1.5},{"name":"","source":"http://api/x"}],
        "cover":{"source":"http://img/cover.jpg"},"advertise":{"url":"http://ad/vast","info":"[{\"adSystem\":\"GLAD\"}]"}},
      "streams":[{"type":"SHLS","source":"http://cdn/master.m3u8","dimension":"360",
        "dimensionRendering":{"sphericalVideoV1":{"stereoMode":"TOP_BOTTOM","projectionType":"EQUIRECTANGULAR","projectionHeader":{"yaw":90}}},
        "keys":[{"type":"url","name":"auth","value":"http://auth/key"}],
        "videos":[${video("s720", "720P", 1280, 720, 2000000, ""","template":{"type":"hls","body":{"format":"seg_%d.ts","extInfos":[4.0,4.0],"mediaSequence":7,"bandwidth":2100000}}""")},
                  ${video("s1080", "1080P", 1920, 1080, 4000000, ""","template":{"type":"hls","body":{"format":"hd_%d.ts","extInfos":[4.0],"resolution":"1920x1080"}}""")}]}],
      "videos":{"list":[${video("v480a", "480P", 854, 480, 900000)},${video("v480b", "480P", 854, 480, 1100000)},
                        {"id":"drmless","encodingOption":{"name":"720P","width":1280,"height":720},"bitrate":{"video":1}}]},
      "captions":{"list":[{"source":"http://cap/ko.vtt","language":"ko","country":"KR","label":"Korean"}]},
      "thumbnails":{"sprites":[{"source":"http://img/sprite_#.jpg","totalPage":2,"thumbnailWidth":160,"thumbnailHeight":90,
        "allThumbnailCount":50,"rowCount":5,"columnCount":5,"interval":2000}]},
      "externalFeature":{"loudnessNormalization":{"enable":true,"properties":{"mode":"gaudio","targetLoudness":-24}}},
      "expireTime":"1714561200"
    }"""

    @Test
    fun aServedPlayInfoBecomesAMediaWithItsStreamsQualitiesAndDimension() {
        installFakeConfig()
        // The body goes in with status 200, and mediaOf also takes ApiStage.RELEASE and "KR".
        val media = mediaOf(PlayInfoParser.apply(HttpResponse(playInfoJson, 200)), ApiStage.RELEASE, "KR")

        // The SHLS stream is set 0: its adaptive master first, then its videos by height; the plain
        // videos follow as set 1, where two 480s are told apart by '+' and the source-less one is dropped.
        val (streams, videos) = media.mediaStreamSets
        // An id encodes set, index and height, so video_0_0_1080 is set 0, index 0, height 1080.
        // The 1080 entry therefore comes ahead of 720, although the fixture lists 720 first.
        assertEquals(listOf("video_auto_0", "video_0_0_1080", "video_0_1_720"), streams.mediaStreams.map { it.id })
        assertTrue(streams.mediaStreams[0].track!!.isAdaptive)
        // The degree suffix follows the stream's "360" dimension.
        assertEquals("1080p 360°", streams.mediaStreams[1].track!!.displayName)
        // The stream's single "url" key turns into one protection per entry, with scheme
        // SECURE_VOD, and its value becomes the license URL, on the adaptive entry as well.
        assertEquals(DrmScheme.SECURE_VOD, streams.mediaStreams[1].protections!!.single().drmScheme)
        assertEquals("http://auth/key", streams.mediaStreams[0].protections!!.single().licenseUrl)
        // The plain videos also get the 360° suffix, although only the SHLS stream declares a
        // dimension; of the two same-named 480P entries, only one gains '+'.
        assertEquals(listOf("480p 360°+", "480p 360°"), videos.mediaStreams.map { it.track!!.displayName })
        assertEquals(listOf(854, 854), videos.mediaStreams.map { (it.track as VideoTrack).width })
        assertEquals(1, videos.id)

        // These values come from sphericalVideoV1: "TOP_BOTTOM" gives STEREO_TOP_BOTTOM, and yaw
        // 90 comes from projectionHeader.
        with(media.mediaDimension) {
            assertEquals(DimensionType.DIMENSION_360, dimensionType)
            assertEquals(ProjectionType.PROJECTION_EQUIRECTANGULAR, projectionType)
            assertEquals(StereoMode.STEREO_TOP_BOTTOM, stereoMode)
            assertEquals(90f, yaw)
            assertTrue(copyProtection)
        }
        // The templated stream gives an HLS master manifest whose tracks carry the templates.
        val manifest = media.manifestResource!!.hlsVariants.single()
        assertEquals("http://cdn/master.m3u8", manifest.name)
        val hd = manifest.tracks.getValue("http://cdn/s1080.mp4")
        // The track bitrate is the video bitrate plus the audio bitrate: 4000000 + 128000 =
        // 4128000.
        assertEquals(listOf(1920, 1080, 4000000 + 128000), (hd.quality as VideoTrack).run { listOf(width, height, bitrate) })
        // The template's mediaSequence of 7 becomes the startNumber.
        assertEquals(7L, manifest.tracks.getValue("http://cdn/s720.mp4").templateInfo!!.startNumber)

        // A duration of 61.5 s becomes 61500 ms.
        assertEquals(61500L, media.durationInMsec)
        assertEquals("c1", media.mediaMeta.contentId)
        // serviceId 2032 is carried over into adDataAddress.
        assertEquals(2032, media.mediaMeta.adDataAddress)
        // expireTime is a string of seconds, multiplied by 1000: 1714561200 becomes 1714561200000.
        assertEquals(1714561200000L, media.mediaMeta.expireTime)
        // An API offset of 1.5 s becomes 1500 ms.
        assertEquals(1500L, media.mediaApi.count!!.offset)
        assertEquals(Uri.parse("http://api/count"), media.mediaApi.count!!.uri)
        // mediaUrl takes the adSystem of the info string's first entry, and manifestResource takes
        // the ad url.
        assertEquals("GLAD", media.mediaAdRequest!!.mediaUrl)
        assertEquals("http://ad/vast", media.mediaAdRequest!!.manifestResource)
        assertEquals(listOf("text_0"), media.mediaTexts!!.map { it.id })
        assertEquals(Uri.parse("http://img/cover.jpg"), media.mediaResource.cover)
        // '#' is replaced by each page index from 0 to totalPage - 1, so totalPage 2 yields
        // sprite_0 and sprite_1.
        assertEquals(listOf("http://img/sprite_0.jpg", "http://img/sprite_1.jpg"), media.mediaResource.streamConfig!!.urls.map { it.toString() })
        // gaudio without loudness data falls back to client-side normalization.
        assertEquals(NormalizeMode.CLIENT, media.audioEffectParams!!.normalizeMode)
    }

    @Test
    fun resolutionsComeFromTheEncodingNameThenItsIdThenItsSize() {
        // .second of the pair is the resolution that the assertions below compare.
        fun resolution(id: String?, name: String?, w: Int, h: Int) = VideoResolutionMapper(
            Video(id = "v", encodingOption = EncodingOption(id, name, w, h), bitrate = Bitrate())
        ).second
        // The encoding name wins: "720P" gives 720 even though both the id and the size say 1080.
        assertEquals(720, resolution("1080P_1920", "720P", 1920, 1080))
        // With no name, the leading number of the id gives 1080.
        assertEquals(1080, resolution("1080P_1920", null, 0, 0))
        // "HD" carries no number and the id is null, so the height of 720 is used.
        assertEquals(720, resolution(null, "HD", 1280, 720))
        // With no name, id or size, the result is 0.
        assertEquals(0, resolution(null, null, 0, 0))
    }

    @Test
    fun sphericalDimensionsFollowTheirProjectionAndStereoMode() {
        // HALF_EQUIRECTANGULAR turns a "360" input into DIMENSION_180 with plain equirectangular
        // projection, and STEREO_CUSTOM becomes left-right.
        val half = mediaDimensionOf("360", "STEREO_CUSTOM", "HALF_EQUIRECTANGULAR", null, null, null)
        assertEquals(DimensionType.DIMENSION_180, half.dimensionType)
        assertEquals(ProjectionType.PROJECTION_EQUIRECTANGULAR, half.projectionType)
        assertEquals(StereoMode.STEREO_LEFT_RIGHT, half.stereoMode)
        // A 360 dimension with no projection falls back to equirectangular.
        assertEquals(ProjectionType.PROJECTION_EQUIRECTANGULAR, mediaDimensionOf("360", null, null, null, null, null).projectionType)
        // A null dimension stays normal, an unknown stereo name gives mono, and CUBEMAP maps to
        // PROJECTION_CUBE.
        val flat = mediaDimensionOf(null, "OTHER", "CUBEMAP", 1f, 2f, 3f)
        assertEquals(DimensionType.DIMENSION_NORMAL, flat.dimensionType)
        assertEquals(ProjectionType.PROJECTION_CUBE, flat.projectionType)
        assertEquals(StereoMode.STEREO_MONO, flat.stereoMode)
    }

    @Test
    fun loudnessNormalizationIsStrictOnlyWithItsDecodedData() {
        val props = LoudnessProperties("gaudio", null)
        // With the feature enabled, data present and a "base64" tag, the mode is STRICT, and the
        // null target in the properties comes out as -16.
        val strict = createAudioNormalizeParam(ExternalFeature(true, "AAEC", "base64", props))!!
        assertEquals(NormalizeMode.STRICT, strict.normalizeMode)
        assertEquals(-16f, strict.targetLoudness)
        // A "transparent" mode gives TRANSPARENT even with no data.
        assertEquals(NormalizeMode.TRANSPARENT, createAudioNormalizeParam(ExternalFeature(true, null, null, LoudnessProperties("transparent")))!!.normalizeMode)
        // A disabled feature gives no params at all, whatever data it carries.
        assertNull(createAudioNormalizeParam(ExternalFeature(false, "AAEC", "base64", props)))
    }

    @Test
    fun adSystemIsTheFirstEntrysAndBadInfoGivesNone() {
        // Only the first entry's adSystem is used; text that is not JSON, and null, both give
        // null.
        assertEquals("GLAD", adSystemOf("""[{"adSystem":"GLAD"},{"adSystem":"X"}]"""))
        assertNull(adSystemOf("not json"))
        assertNull(adSystemOf(null))
    }

    @Test
    fun anMpdIsParsedAndAnEmptyAnswerIsAPlayApiError() {
        // The parser takes a status-and-body pair, and the duration PT10S is read as 10000 ms.
        val mpd = MpdResultParser.apply(200 to """<?xml version="1.0"?>
            <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT10S" minBufferTime="PT2S">
              <Period><AdaptationSet mimeType="video/mp4"><Representation id="v1" bandwidth="500000" width="640" height="360">
                <BaseURL>v1.mp4</BaseURL></Representation></AdaptationSet></Period></MPD>""")
        assertEquals(10_000L, mpd.durationMs)
        assertEquals(500_000, mpd.getPeriod(0).adaptationSets[0].representations[0].format.bitrate)
        // A 404 with an empty body must throw rather than return.
        try {
            MpdResultParser.apply(404 to "")
            fail()
        } catch (e: PlayerError) {
            // The error code is read through a deprecated member, hence the suppression.
            @Suppress("DEPRECATION")
            assertEquals(PlayInfoError.UNKNOWN_ERROR.code, e.errorCode)
        }
    }
}
