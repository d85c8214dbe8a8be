/*
 * Builds ids and keys for tracks, qualities and stream sets, reads an encoding's resolution, and
 * searches, splits and copies lists of MediaStreamSet. Ids follow fixed text patterns, so
 * videoTrackId(1, 3, 720) gives "video_1_3_720" and autoQualityKeyOf(0) gives "0_auto". Resolution
 * takes a number followed by p or P at the very start of the name, then of the id: "1080P_1920"
 * gives 1080, while "HD 720p" matches neither and falls back to the width and height. Splitting
 * gives one video group and one audio group for each set that has such tracks, each named by the
 * set's id; sets without them get no group.
 */
package com.naver.prismplayer.utils

import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.DimensionType
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.StreamFormat
import com.naver.prismplayer.player.quality.standardHeightOrNull
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.player.quality.VideoTrackGroup

object StreamUtils {
    /**
     * Wraps the constructor for Java callers.
     */
    @JvmStatic
    fun createStreamSet(index: Int, streams: List<MediaStream>): MediaStreamSet = MediaStreamSet(index, streams)

    /** The same stream sets with every stream passed through [transform]. */
    @JvmStatic
    fun mapStreams(streamSets: List<MediaStreamSet>, transform: (MediaStream) -> MediaStream): List<MediaStreamSet> =
        streamSets.map { it.copy(mediaStreams = it.mediaStreams.map(transform)) }

    /** The id of the adaptive audio track (or video track, when not [isAudio]) of stream set [index]. */
    @JvmStatic
    fun autoAudioTrackId(index: Int, isAudio: Boolean = true): String = "${if (isAudio) "audio" else "video"}_auto_$index"

    /**
     * Example: autoVideoTrackId(2) gives "video_auto_2", and autoAudioTrackId(2) gives
     * "audio_auto_2".
     */
    @JvmStatic
    fun autoVideoTrackId(index: Int): String = autoAudioTrackId(index, false)

    /** The id of fixed video [index] of stream set [groupIndex], [resolution] lines high. */
    @JvmStatic
    fun videoTrackId(groupIndex: Int, index: Int, resolution: Int): String = "video_${groupIndex}_${index}_$resolution"

    /**
     * The resolution (profile height) of an encoding: the number that leads its [name] or [id]
     * ("720P", "1080P_1920_...") when there is one, else the standard height of its short side; 0
     * when neither tells.
     */
    @JvmStatic
    fun resolutionOf(id: String?, name: String?, width: Int, height: Int): Int =
        listOf(name, id).firstNotNullOfOrNull { text -> text?.let { Regex("^(\\d+)[pP]").find(it)?.groupValues?.get(1)?.toIntOrNull() } }
            ?: standardHeightOrNull(width, height) ?: 0

    /** What a quality's name carries after its resolution: "p", and the angle of a spherical video. */
    @JvmStatic
    fun dimensionSuffix(dimensionType: DimensionType): String = when (dimensionType) {
        // The when covers every DimensionType, so a new value fails to compile until it gets a
        // suffix.
        DimensionType.DIMENSION_360 -> "p 360°"
        DimensionType.DIMENSION_180 -> "p 180°"
        DimensionType.DIMENSION_NORMAL -> "p"
    }
}

/** The key of the adaptive (auto) quality of stream set [index]. */
fun autoQualityKeyOf(index: Int): String = "${index}_auto"

/** The key of stream set [index] of a [format] source, such as "hls_0". */
fun streamSetKeyOf(index: Int, format: StreamFormat): String = "${format.name.lowercase()}_$index"

/** The first stream of any set that matches [predicate]. */
fun List<MediaStreamSet>.findStream(predicate: (MediaStream) -> Boolean): MediaStream? =
    asSequence().flatMap { it.mediaStreams.asSequence() }.firstOrNull(predicate)

/** The video and the audio track groups of these stream sets, one group of each kind per set. */
fun List<MediaStreamSet>.splitTrackGroups(): Pair<List<VideoTrackGroup<VideoTrack>>, List<VideoTrackGroup<AudioTrack>>> =
    mapNotNull { set -> set.mediaStreams.mapNotNull { it.track as? VideoTrack }.takeIf { it.isNotEmpty() }?.let { VideoTrackGroup(set.id.toString(), it) } } to
        mapNotNull { set -> set.mediaStreams.mapNotNull { it.track as? AudioTrack }.takeIf { it.isNotEmpty() }?.let { VideoTrackGroup(set.id.toString(), it) } }

/** The stream with [id] and the index of the set that holds it. */
fun List<MediaStreamSet>.findStreamAndGroupIndex(id: String): Pair<MediaStream, Int>? {
    // The index is the set's position in the list, not its id; return leaves the whole function
    // because forEachIndexed is inline.
    forEachIndexed { index, set -> set.mediaStreams.firstOrNull { it.id == id }?.let { return it to index } }
    return null
}

/** [base] (or an empty dimension) with the HDR type of this stream's video track. */
fun MediaStream.toMediaDimension(base: MediaDimension?): MediaDimension {
    // A stream without a video track leaves the dimension as given; with one, its hdrType replaces
    // the base's.
    val dimension = base ?: MediaDimension.empty
    return (track as? VideoTrack)?.let { dimension.copy(hdrType = it.hdrType) } ?: dimension
}

/**
 * Map plus lets the given extras win over existing ones with the same key.
 */
fun MediaDimension.plusExtras(extras: Map<String, Any>): MediaDimension = copy(extras = this.extras + extras)
