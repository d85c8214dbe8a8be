/*
 * Describes one playable media item as an immutable value: its streams grouped into stream sets,
 * plus metadata, API and tracking data, timing, and other playback settings. Changes go through
 * MediaBuilder: toBuilder seeds a builder from an existing Media, the setters replace or merge
 * fields, and build produces a new Media. The deprecated single-list API (mediaStreams and
 * alternativeStreams) maps onto the stream sets at index 0 and 1, both in the secondary
 * constructor and in MediaBuilder.build. Derived properties such as maxResolution and
 * getStartOffsets are recomputed on every access and are not cached.
 */
package com.naver.prismplayer

import com.google.android.exoplayer2.C
import com.naver.prismplayer.player.audio.AudioNormalizeParams
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.utils.StreamUtils
import kotlin.jvm.JvmOverloads

/**
 *   Encapsulate raw data which represent a single entity of media play.
 *   An object of this class is immutable class. Even if we want to replace internal variable(media streams ..),
 *   it to be done by creating a new [MediaBuilder].
 *   [MediaBuilder.build] returns a new [Media] object.
 *   @param  mediaStreamSets   An array containing a sequence of [MediaStreamSet] which contains sequence of [MediaStream]
 *   @param  concatenatedMedia media items played one after another
 *   @param  multiTrackSet multi track set
 *   @param  mediaTexts  mediaTexts
 *   @param  isAd  content is ad or not
 *   @param  durationInMsec duration in mili sec
 *   @param  isLive live or not
 *   @param  mediaMeta media meta
 *   @param  mediaResource media resource
 *   @param  mediaApi media api
 *   @param  mediaDimension media dimension
 *   @param  audioEffectParams audio effect params
 *   @param  clip Clip
 *   @param  initialPositionMs initial play position
 *   @param  features array of Feature
 *   @param  extras extra values
 */
class Media(
    val mediaStreamSets: List<MediaStreamSet>,
    val concatenatedMedia: List<Media>? = null,
    val multiTrackSet: CaptionInfo? = null,
    val mediaTexts: List<MediaText>? = null,
    val isAd: Boolean = false,
    val durationInMsec: Long = C.TIME_UNSET,
    val isLive: Boolean = false,
    val mediaAdRequest: MediaInfo? = null,
    val mediaApi: MediaApi = MediaApi(),
    val mediaMeta: MediaInfo2 = MediaInfo2(),
    val mediaResource: MediaAssetSet = MediaAssetSet(),
    val mediaDimension: MediaDimension = MediaDimension(),
    val audioEffectParams: AudioNormalizeParams? = null,
    val clip: Clip? = null,
    val initialPositionMs: Long = 0L,
    val features: Set<EventListener> = EventListener.SUPPORTED_FEATURES,
    val extras: Map<String, Any> = emptyMap(),
    val manifestResource: HlsManifestGroup? = null,
) {
    /**
     * Older constructor that takes flat stream lists. mediaStreams becomes the set created with
     * index 0. alternativeStreams becomes the set created with index 1, but only when it is
     * non-null. listOfNotNull drops any null entry before the list reaches the primary
     * constructor.
     */
    @Suppress(
        "DEPRECATION",
        "DeprecatedCallableAddReplaceWith"
    )
    @Deprecated(
        message = """
        constructor(
          mediaStreamSets: List<MediaStreamSet>,
          concatenatedMedia: List<Media>? = null,
          multiTrackSet: MultiTrackSet? = null,
          mediaTexts: List<MediaText>? = null,
          isAd: Boolean = false,
          durationInMsec: Long = C.TIME_UNSET,
          isLive: Boolean = false,
          mediaAdRequest: MediaAdRequest? = null,
          mediaApi: MediaApi = MediaApi(),
          mediaMeta: MediaMeta = MediaMeta(),
          mediaResource: MediaResource = MediaResource(),
          mediaDimension: MediaDimension = MediaDimension(),
          audioNormalizeParams: AudioEffectParams? = null,
          clip: Clip? = null,
          initialPositionMs: Long = 0L,
          features: Set<Feature> = Feature.SUPPORTED_FEATURES,
          extras: Map<String, Any> = emptyMap(),
          manifestResource: ManifestResource? = null
        ) 
        """
    )
    constructor(
        mediaStreams: List<MediaStream>, // old
        concatenatedMedia: List<Media>? = null,
        alternativeStreams: List<MediaStream>? = null,
        multiTrackSet: CaptionInfo? = null,
        mediaTexts: List<MediaText>? = null,
        isAd: Boolean = false,
        durationInMsec: Long = C.TIME_UNSET,
        isLive: Boolean = false,
        mediaAdRequest: MediaInfo? = null,
        mediaApi: MediaApi = MediaApi(),
        mediaMeta: MediaInfo2 = MediaInfo2(),
        mediaResource: MediaAssetSet = MediaAssetSet(),
        mediaDimension: MediaDimension = MediaDimension(),
        audioEffectParams: AudioNormalizeParams? = null,
        clip: Clip? = null,
        initialPositionMs: Long = 0,
        features: Set<EventListener> = EventListener.SUPPORTED_FEATURES,
        extras: Map<String, Any> = emptyMap(),
        manifestResource: HlsManifestGroup? = null
    ) : this(
        listOfNotNull(
            StreamUtils.createStreamSet(0, mediaStreams),
            alternativeStreams?.let { streams ->
                StreamUtils.createStreamSet(1, streams)
            }
        ),
        concatenatedMedia,
        multiTrackSet,
        mediaTexts,
        isAd,
        durationInMsec,
        isLive,
        mediaAdRequest,
        mediaApi,
        mediaMeta,
        mediaResource,
        mediaDimension,
        audioEffectParams,
        clip,
        initialPositionMs,
        features,
        extras,
        manifestResource
    )

    /**
     * Reads the streams of the first set. It returns an empty list, never null, when there are no
     * sets.
     */
    @Deprecated(message = "use mediaStreamSets")
    val mediaStreams: List<MediaStream>
        get() {
            return this.mediaStreamSets.firstOrNull()?.mediaStreams ?: emptyList()
        }

    /**
     * Unlike mediaStreams, this returns null when there is no second set.
     */
    @Deprecated(message = "use mediaStreamSets")
    val alternativeStreams: List<MediaStream>?
        get() {
            return this.mediaStreamSets.getOrNull(1)?.mediaStreams
        }

    // A stream set without any stream counts as not fulfilled.
    val hasNoPendingTracks: Boolean
        get() = mediaStreamSets.all {
            // The result is true only when every set has at least one stream and every stream in
            // every set is pending. It is also true when mediaStreamSets itself is empty, because
            // all() holds on an empty collection.
            it.mediaStreams.takeIf { streams -> streams.isNotEmpty() }?.all { stream -> stream.pending } ?: false
        }

    /**
     * For live media, the value comes from the metadata flag. For other media, everything counts
     * as restricted except a url equal to "VINGO", and a null url also counts as restricted.
     */
    val isRestricted: Boolean
        get() = if (isLive) {
            mediaMeta.restricted
        } else mediaMeta.url != "VINGO"

    /**
     * Returns cumulative start positions of the concatenated items, with one more entry than there
     * are items. For example, durations 1000 and 2000 give [0, 1000, 3000]. It returns an empty
     * list when concatenatedMedia is null, and [0] when the list is empty.
     */
    fun getStartOffsets(): List<Long> {
        if (concatenatedMedia == null) {
            return emptyList()
        }
        val startOffsets = mutableListOf<Long>()
        var startPosition: Long = 0
        startOffsets.add(startPosition)
        for (media in concatenatedMedia) {
            startPosition += media.durationInMsec
            startOffsets.add(startPosition)
        }
        return startOffsets
    }

    /**
     * True only for the equirectangular, mesh and cube projection types.
     */
    val isSphericalProjection: Boolean
        get() = arrayOf(
            ProjectionType.PROJECTION_EQUIRECTANGULAR,
            ProjectionType.PROJECTION_MESH,
            ProjectionType.PROJECTION_CUBE
        ).contains(mediaDimension.projectionType)

    val isVingo: Boolean
        get() = mediaMeta.url == "VINGO"

    /**
     * A null multiTrackSet counts as disabled.
     */
    val isMultiTrackEnabled: Boolean
        get() = this.multiTrackSet?.enabled ?: false


    /**
     * Only the first set is searched. The chosen track is the video track with the highest
     * bitrate, not the largest frame, and a missing bitrate counts as 0. On ties, maxByOrNull
     * keeps the first track it met.
     */
    val maxResolution: Pair<Int, Int>
        get() {
            val videoTrack = mediaStreamSets.firstOrNull()?.mediaStreams
                ?.asSequence()
                ?.filter { mediaStream -> mediaStream.track is VideoTrack2 }
                ?.maxByOrNull { mediaStream -> (mediaStream.track as? VideoTrack2)?.bitrate ?: 0 }
                ?.track
                ?.let { it as? VideoTrack2 }

            // With no video track in the first set, the result is (0, 0) rather than null.
            return if (videoTrack != null) {
                Pair(videoTrack.width, videoTrack.height)
            } else {
                Pair(0, 0)
            }
        }
    val mediaUrl: String?
        get() = mediaMeta.url

    /**
     * The stream set list is copied into a new mutable list, so builder edits never reach this
     * Media. The deprecated stream fields of the builder stay empty, so build keeps these sets
     * unchanged unless the deprecated setters are called.
     */
    fun toBuilder() = MediaBuilder(
        mediaStreamSets = mediaStreamSets.toMutableList(),
        concatenatedMedia = concatenatedMedia,
        multiTrackSet = multiTrackSet,
        mediaTexts = mediaTexts,
        isAd = isAd,
        durationInMsec = durationInMsec,
        isLive = isLive,
        mediaAdRequest = mediaAdRequest,
        mediaApi = mediaApi,
        mediaMeta = mediaMeta,
        mediaResource = mediaResource,
        mediaDimension = mediaDimension,
        audioEffectParams = audioEffectParams,
        clip = clip,
        initialPositionMs = initialPositionMs,
        features = features,
        extras = extras,
        manifestResource = manifestResource
    )

    /**
     * Mutable and not synchronized; one builder is meant to be filled and built on one thread. It
     * can be built more than once, and each build snapshots the stream set list.
     */
    class MediaBuilder @JvmOverloads constructor(
        private var mediaStreamSets: MutableList<MediaStreamSet> = mutableListOf(),
        private var concatenatedMedia: List<Media>? = null,
        private var multiTrackSet: CaptionInfo? = null,
        private var mediaTexts: List<MediaText>? = null,
        private var isAd: Boolean = false,
        private var durationInMsec: Long = C.TIME_UNSET,
        private var isLive: Boolean = false,
        private var mediaAdRequest: MediaInfo? = null,
        private var mediaApi: MediaApi = MediaApi(),
        private var mediaMeta: MediaInfo2 = MediaInfo2(),
        private var mediaResource: MediaAssetSet = MediaAssetSet(),
        private var mediaDimension: MediaDimension = MediaDimension(),
        private var audioEffectParams: AudioNormalizeParams? = null,
        private var clip: Clip? = null,
        private var initialPositionMs: Long = 0L,
        private var features: Set<EventListener> = EventListener.SUPPORTED_FEATURES,
        private var extras: Map<String, Any> = emptyMap(),
        private var manifestResource: HlsManifestGroup? = null,
    ) {

        // Tracking entries added through addMediaTracking. build merges them into mediaApi.
        private val mediaTrackings = mutableListOf<MediaTracking>()
        // Supplies increasing sequence numbers, so build can tell whether setMediaApi or the last
        // replacing addMediaTracking came later.
        private var seqCounter = 1
        // Stays 0 until setMediaApi is called, even when toBuilder passed in a mediaApi.
        private var mediaApiSeq: Int = 0
        private var trackingSeq: Int = 0
        // Filled only by the deprecated setters. When non-empty, build writes these lists into
        // sets 0 and 1.
        private var mediaStreams: List<MediaStream> = mutableListOf()
        private var alternativeStreams: List<MediaStream> = emptyList()

        // Copies the current set before adding, so a shared set such as the default
        // SUPPORTED_FEATURES is never mutated. A duplicate feature leaves the set unchanged.
        fun addFeature(feature: EventListener): MediaBuilder {
            return setFeatures(
                features = features.toMutableSet().apply {
                    add(feature)
                }
            )
        }

        @Deprecated(message = "use [mediaStreamSets]")
        fun setAlternativeStreams(alternativeStreams: List<MediaStream>) = apply {
            this.alternativeStreams = alternativeStreams
        }

        fun setAudioEffectParams(audioEffectParams: AudioNormalizeParams?) = apply {
            this.audioEffectParams = audioEffectParams
        }

        // Order matters here. Slot 0 is written first, so with an empty list the main set takes
        // index 0 and a following alternative set is appended at index 1. If only the alternative
        // streams are non-empty and the list is empty, the alternative set ends up at index 0.
        fun build(): Media {
            // 이전 구조와의 호환을 유지합니다.
            // mediaStreams .. 등이 변경되는 경우 변경사항이 mediaStreamSets 에 반영될 수 있도록 처리합니다.
            if (mediaStreams.isNotEmpty()) {
                // Slot 0 is replaced when present; with no sets, the main set is added.
                val mainSet = StreamUtils.createStreamSet(0, mediaStreams)
                if (mediaStreamSets.isEmpty()) mediaStreamSets.add(mainSet) else mediaStreamSets[0] = mainSet
            }
            if (alternativeStreams.isNotEmpty()) {
                // Slot 1 is replaced when present; with fewer sets, the alternative set is appended.
                val alternativeSet = StreamUtils.createStreamSet(1, alternativeStreams)
                if (mediaStreamSets.size > 1) mediaStreamSets[1] = alternativeSet else mediaStreamSets.add(alternativeSet)
            }

            // When the builder holds trackings, it chooses between replacing and merging. If
            // mediaApi has no trackings, or the last replacing addMediaTracking came after
            // setMediaApi, only the builder's trackings are used. Example: setMediaApi (seq 1)
            // then addMediaTracking(t, replace = true) (seq 2) gives just [t]. The reverse order
            // gives the api's trackings followed by t.
            val mediaApi = if (mediaTrackings.isNotEmpty()) {
                val actualInserted =
                    if (this.mediaApi.mediaTrackings.isNullOrEmpty() || mediaApiSeq < trackingSeq) {
                        mediaTrackings
                    } else {
                        mutableListOf<MediaTracking>().apply {
                            this@MediaBuilder.mediaApi.mediaTrackings?.let { addAll(it) }
                            addAll(mediaTrackings)
                        }
                    }
                // mediaApi is not modified; a copy carries the chosen tracking list.
                this.mediaApi.copy(mediaTrackings = actualInserted)
            } else {
                this.mediaApi
            }

            // A copy of the builder's list is passed in, so later builder changes do not affect a
            // Media already returned.
            return Media(
                mediaStreamSets.toList(),
                concatenatedMedia,
                multiTrackSet,
                mediaTexts,
                isAd,
                durationInMsec,
                isLive,
                mediaAdRequest,
                mediaApi,
                mediaMeta,
                mediaResource,
                mediaDimension,
                audioEffectParams,
                clip,
                initialPositionMs,
                features,
                extras,
                manifestResource
            )
        }

        // By default this merges into the current extras, and keys in the new map override equal
        // keys. With replace = true, the given map is stored as it is, dropping all earlier
        // extras.
        fun setExtras(
            extras: Map<String, Any>,
            replace: Boolean = false
        ): MediaBuilder {
            val newExtras = if (replace) {
                extras
            } else {
                this.extras.toMutableMap().apply {
                    putAll(extras)
                }
            }

            this.extras = newExtras

            return this
        }

        fun setFeatures(
            features: Set<EventListener>
        ): MediaBuilder {
            this.features = features
            return this
        }

        fun setClip(
            clip: Clip?
        ) = apply {
            this.clip = clip
        }

        fun setConcatenatedMedia(
            concatenatedMedia: List<Media>
        ) = apply {
            this.concatenatedMedia = concatenatedMedia
        }

        fun setDurationInMsec(
            durationInMsec: Long
        ) = apply {
            this.durationInMsec = durationInMsec
        }

        fun setInitialPositionMs(
            positionInMsec: Long
        ) = apply {
            this.initialPositionMs = positionInMsec
        }

        fun setLive(
            live: Boolean
        ) = apply {
            this.isLive = live
        }

        fun setManifestResource(
            manifestResource: HlsManifestGroup
        ) = apply {
            this.manifestResource = manifestResource
        }

        fun setMediaAdRequest(
            mediaAdRequest: MediaInfo?
        ) = apply {
            this.mediaAdRequest = mediaAdRequest
        }

        // Records the order of this call, which build uses to decide whether to merge the
        // trackings.
        fun setMediaApi(mediaApi: MediaApi) = apply {
            this.mediaApi = mediaApi
            this.mediaApiSeq = seqCounter++
        }

        fun setMediaDimension(
            mediaDimension: MediaDimension
        ) = apply {
            this.mediaDimension = mediaDimension
        }

        fun setMediaMeta(
            mediaMeta: MediaInfo2
        ) = apply {
            this.mediaMeta = mediaMeta
        }

        fun setMediaResource(
            mediaResource: MediaAssetSet
        ) = apply {
            this.mediaResource = mediaResource
        }

        // Appends after any existing sets. An empty vararg changes nothing.
        fun addMediaStreamSets(
            vararg mediaStreamSets: MediaStreamSet
        ) = apply {
            if (mediaStreamSets.isNotEmpty()) {
                this.mediaStreamSets.addAll(mediaStreamSets)
            }
        }

        // Refills the builder's own list instead of keeping the caller's list, so later changes to
        // the argument do not leak into the builder.
        fun setMediaStreamSets(
            mediaStreamSets: List<MediaStreamSet>
        ) = apply {
            this.mediaStreamSets.run {
                clear()
                addAll(mediaStreamSets)
            }
        }

        // The list is held aside until build, which then overwrites set 0 with it.
        @Deprecated(message = "use [mediaStreamSets]")
        fun setMediaStreams(
            mediaStreams: List<MediaStream>
        ) = apply {
            this.mediaStreams = mediaStreams
        }

        fun setMediaTexts(
            mediaTexts: List<MediaText>?
        ) = apply {
            this.mediaTexts = mediaTexts
        }

        // With replace = true, earlier builder trackings are dropped and the sequence number is
        // recorded, so build also ignores the trackings already inside mediaApi if they were set
        // earlier. Without replace, entries simply accumulate.
        fun addMediaTracking(
            mediaTracking: MediaTracking,
            replace: Boolean = false
        ): MediaBuilder = apply {
            if (replace) {
                mediaTrackings.clear()
                this.trackingSeq = seqCounter++
            }
            mediaTrackings.add(mediaTracking)
        }

        fun setMultiTrackSet(
            multiTrackSet: CaptionInfo?
        ) = apply {
            this.multiTrackSet = multiTrackSet
        }
    }

    /**
     * Goes through the older flat-list constructor, so the stream sets are rebuilt from
     * mediaStreams and alternativeStreams. Any set beyond index 1 is not carried over.
     */
    @Deprecated(message = "use MediaBuilder", replaceWith = ReplaceWith("use MediaBuilder"))
    fun copy(
        mediaStreams: List<MediaStream> = this.mediaStreams,
        concatenatedMedia: List<Media>? = this.concatenatedMedia,
        alternativeStreams: List<MediaStream>? = this.alternativeStreams,
        multiTrackSet: CaptionInfo? = this.multiTrackSet,
        mediaTexts: List<MediaText>? = this.mediaTexts,
        isAd: Boolean = this.isAd,
        durationInMsec: Long = this.durationInMsec,
        isLive: Boolean = this.isLive,
        mediaAdRequest: MediaInfo? = this.mediaAdRequest,
        mediaApi: MediaApi = this.mediaApi,
        mediaMeta: MediaInfo2 = this.mediaMeta,
        mediaResource: MediaAssetSet = this.mediaResource,
        mediaDimension: MediaDimension = this.mediaDimension,
        audioEffectParams: AudioNormalizeParams? = this.audioEffectParams,
        clip: Clip? = this.clip,
        initialPositionMs: Long = this.initialPositionMs,
        features: Set<EventListener> = this.features,
        extras: Map<String, Any> = this.extras,
        manifestResource: HlsManifestGroup? = this.manifestResource,
    ): Media {
        return Media(
            mediaStreams,
            concatenatedMedia,
            alternativeStreams,
            multiTrackSet,
            mediaTexts,
            isAd,
            durationInMsec,
            isLive,
            mediaAdRequest,
            mediaApi,
            mediaMeta,
            mediaResource,
            mediaDimension,
            audioEffectParams,
            clip,
            initialPositionMs,
            features,
            extras,
            manifestResource
        )
    }
}
