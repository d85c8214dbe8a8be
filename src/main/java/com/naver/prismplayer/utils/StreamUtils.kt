package com.naver.prismplayer.utils

import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.player.quality.VideoTrackGroup

object StreamUtils {
    @JvmStatic
    fun createStreamSet(index: Int, streams: List<MediaStream>): MediaStreamSet = MediaStreamSet(index, streams)

    /** The same stream sets with every stream passed through [transform]. */
    @JvmStatic
    fun mapStreams(streamSets: List<MediaStreamSet>, transform: (MediaStream) -> MediaStream): List<MediaStreamSet> =
        streamSets.map { it.copy(mediaStreams = it.mediaStreams.map(transform)) }

    /** The id of the adaptive audio track (or video track, when not [isAudio]) of stream set [index]. */
    @JvmStatic
    fun autoAudioTrackId(index: Int, isAudio: Boolean = true): String = "${if (isAudio) "audio" else "video"}_auto_$index"

    @JvmStatic
    fun autoVideoTrackId(index: Int): String = autoAudioTrackId(index, false)
}

/** The first stream of any set that matches [predicate]. */
fun List<MediaStreamSet>.findStream(predicate: (MediaStream) -> Boolean): MediaStream? =
    asSequence().flatMap { it.mediaStreams.asSequence() }.firstOrNull(predicate)

/** The video and the audio track groups of these stream sets, one group of each kind per set. */
fun List<MediaStreamSet>.splitTrackGroups(): Pair<List<VideoTrackGroup<VideoTrack>>, List<VideoTrackGroup<AudioTrack>>> =
    mapNotNull { set -> set.mediaStreams.mapNotNull { it.track as? VideoTrack }.takeIf { it.isNotEmpty() }?.let { VideoTrackGroup(set.id.toString(), it) } } to
        mapNotNull { set -> set.mediaStreams.mapNotNull { it.track as? AudioTrack }.takeIf { it.isNotEmpty() }?.let { VideoTrackGroup(set.id.toString(), it) } }

/** The stream with [id] and the index of the set that holds it. */
fun List<MediaStreamSet>.findStreamAndGroupIndex(id: String): Pair<MediaStream, Int>? {
    forEachIndexed { index, set -> set.mediaStreams.firstOrNull { it.id == id }?.let { return it to index } }
    return null
}

/** [base] (or an empty dimension) with the HDR type of this stream's video track. */
fun MediaStream.toMediaDimension(base: MediaDimension?): MediaDimension {
    val dimension = base ?: MediaDimension.empty
    return (track as? VideoTrack)?.let { dimension.copy(hdrType = it.hdrType) } ?: dimension
}

fun MediaDimension.plusExtras(extras: Map<String, Any>): MediaDimension = copy(extras = this.extras + extras)
