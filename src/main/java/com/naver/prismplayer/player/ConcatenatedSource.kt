/*
 * Wraps one base MediaStreamSource and keeps a list of further sources beside it. Every interface
 * member goes to baseSource: most through Kotlin class delegation, and the members listed here
 * through explicit getters and setters that read and write baseSource directly, so changes made
 * through the wrapper show up on the base source. The wrapper adds only the concatenatedSources
 * list, which no member here reads.
 */
package com.naver.prismplayer.player

import android.net.Uri
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.HlsManifestGroup
import com.naver.prismplayer.MediaAssetSet
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaInfo2
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.player.audio.AudioNormalizeParams

/**
 * With this constructor baseSource need not appear in concatenatedSources, and the list defaults
 * to empty.
 */
class ConcatenatedSource(
    private val baseSource: MediaStreamSource,
    val concatenatedSources: List<MediaStreamSource> = emptyList()
) : MediaStreamSource by baseSource {

    /**
     * Uses the first list element as the base and keeps the whole list, so the base also sits at
     * index 0; an empty list throws IndexOutOfBoundsException.
     */
    constructor(
        concatenatedSources: List<MediaStreamSource>
    ) : this(concatenatedSources[0], concatenatedSources)

    /**
     * The setters here write straight into baseSource and keep no field in the wrapper, so the
     * wrapper holds no copy that could drift from the base.
     */
    override var manifest: HlsManifestGroup?
        set(manifestGroup) {
            baseSource.manifest = manifestGroup
        }
        get() {
            return baseSource.manifest
        }

    /**
     * Returns whatever map baseSource.extras returns, so writes through the wrapper go to that
     * map.
     */
    override val extras: MutableMap<String, Any> get() {
        return baseSource.extras
    }

    override var startPosition: Long
        set(position) {
            baseSource.startPosition = position
        }
        get() = baseSource.startPosition

    override val isSeekable: Boolean get() {
        return baseSource.isSeekable
    }

    override val uri: Uri? get() {
        return baseSource.uri
    }

    override var selectedTrackIds: Map<Int, String>
        get() {
            return baseSource.selectedTrackIds
        }
        set(selectedTracks) {
            baseSource.selectedTrackIds = selectedTracks
        }

    override val streamSets: List<MediaStreamSet> get() {
        return baseSource.streamSets
    }

    override var bitrate: Int
        get() {
            return baseSource.bitrate
        }
        set(bitrate) {
            baseSource.bitrate = bitrate
        }

    override val audioNormalizeParams: AudioNormalizeParams? get() {
        return baseSource.audioNormalizeParams
    }

    override val features: Set<EventListener> get() {
        return baseSource.features
    }

    override val dimension: MediaDimension get() {
        return baseSource.dimension
    }

    override val mediaInfo: MediaInfo2? get() {
        return baseSource.mediaInfo
    }

    override val isLive: Boolean get() {
        return baseSource.isLive
    }

    override var isMuted: Boolean
        get() = baseSource.isMuted
        set(muted) {
            baseSource.isMuted = muted
        }

    override val texts: List<MediaText>? get() {
        return baseSource.texts
    }

    override var title: String?
        get() {
            return baseSource.title
        }
        set(title) {
            baseSource.title = title
        }

    override val subtitle: String? get() {
        return baseSource.subtitle
    }

    override val duration: Long get() {
        return baseSource.duration
    }

    override val assetSet: MediaAssetSet? get() {
        return baseSource.assetSet
    }

    override val stream: MediaStream? get() {
        return baseSource.stream
    }

    /**
     * Forwards every argument to baseSource and returns its result unwrapped, so the new source
     * does not carry concatenatedSources.
     */
    override fun withStreams(
        streamSets: List<MediaStreamSet>,
        title: String?,
        texts: List<MediaText>?,
        audioNormalizeParams: AudioNormalizeParams?,
        selectedTrackGroup: Map<Int, String>,
        stream: MediaStream?,
        mediaInfo: MediaInfo2?,
        assetSet: MediaAssetSet?,
        dimension: MediaDimension,
        manifestGroup: HlsManifestGroup?,
        isLive: Boolean,
        features: Set<EventListener>,
        extra: Map<String, Any>
    ): MediaStreamSource {
        return baseSource.withStreams(
            streamSets,
            title,
            texts,
            audioNormalizeParams,
            selectedTrackGroup,
            stream,
            mediaInfo,
            assetSet,
            dimension,
            manifestGroup,
            isLive,
            features,
            extra
        )
    }
}
