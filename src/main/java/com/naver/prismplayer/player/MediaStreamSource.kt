package com.naver.prismplayer.player

import com.naver.prismplayer.EventListener
import com.naver.prismplayer.HlsManifestGroup
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.player.audio.AudioNormalizeParams

/**
 * What an engine plays: the stream sets of a Media, the stream chosen from them, and the
 * selection and settings that go with it.
 */
data class MediaStreamSource @JvmOverloads constructor(
    val streamSets: List<MediaStreamSet>,
    val stream: MediaStream? = streamSets.firstOrNull()?.mediaStreams?.firstOrNull(),
    val features: Set<EventListener> = EventListener.SUPPORTED_FEATURES,
    val isLive: Boolean = stream?.isLive ?: false,
    val contentId: String? = null,
    val selectedTrackIds: Map<Int, String> = emptyMap(),
    var selectedGroupIndex: Int = 0,
    val manifest: HlsManifestGroup? = null,
    val sourceKey: String? = null,
    val cacheKey: String? = null,
    var trackNames: Map<Int, String?> = emptyMap(),
    var startPosition: Long = 0L,
    val dimension: MediaDimension = MediaDimension.empty,
    val audioNormalizeParams: AudioNormalizeParams? = null,
    val extras: Map<String, Any> = emptyMap(),
    val texts: List<MediaText>? = null,
    val multiViewKey: String? = null,
    val liveStatus: LiveStreamStatus? = null
) {
    /** Plays from the stream set at [index] from now on. */
    fun selectGroup(index: Int) {
        selectedGroupIndex = index
    }

    fun withSelectedTracks(trackIds: Map<Int, String>) = copy(selectedTrackIds = trackIds)

    fun withStreams(streamSets: List<MediaStreamSet>) =
        copy(streamSets = streamSets, stream = streamSets.firstOrNull()?.mediaStreams?.firstOrNull())
}

/** What an engine needs to know of a live stream's window: whether it can be played back (DVR). */
data class LiveStreamStatus(val isDvr: Boolean = false)
