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
 * Every MediaStreamSource member is delegated to baseSource, including setters, so
 * concatenatedSources only matters to code that reads it directly.
 */
class ConcatenatedSource(
    private val baseSource: MediaStreamSource,
    val concatenatedSources: List<MediaStreamSource> = emptyList()
) : MediaStreamSource {

    /**
     * Uses the first element as the base and keeps the whole list, so the base also appears in
     * concatenatedSources. An empty list throws IndexOutOfBoundsException.
     */
    constructor(
        concatenatedSources: List<MediaStreamSource>
    ) : this(concatenatedSources[0], concatenatedSources)

    override fun setManifestGroup(manifestGroup: HlsManifestGroup?) {
        baseSource.setManifestGroup(manifestGroup)
    }

    override fun getExtra(): Map<String, Any> {
        return baseSource.getExtra()
    }

    override fun setPosition(position: Long) {
        baseSource.setPosition(position)
    }

    override fun isSeekable(): Boolean {
        return baseSource.isSeekable()
    }

    override fun getUri(): Uri? {
        return baseSource.getUri()
    }

    override fun getSelectedTracks(): Map<Int, String> {
        return baseSource.getSelectedTracks()
    }

    override fun setSelectedTracks(selectedTracks: Map<Int, String>) {
        baseSource.setSelectedTracks(selectedTracks)
    }

    override fun getStreamSets(): List<MediaStreamSet> {
        return baseSource.getStreamSets()
    }

    override fun getBitrate(): Int {
        return baseSource.bitrate
    }

    override fun getManifestGroup(): HlsManifestGroup? {
        return baseSource.manifestGroup
    }

    override fun getAudioNormalizeParams(): AudioNormalizeParams? {
        return baseSource.audioNormalizeParams
    }

    override fun getFeatures(): MutableSet<EventListener> {
        return baseSource.getFeatures()
    }

    override fun getDimension(): MediaDimension {
        return baseSource.dimension
    }

    override fun getMediaInfo(): MediaInfo2? {
        return baseSource.mediaInfo
    }

    override fun isLive(): Boolean {
        return baseSource.isLive()
    }

    override fun setBitrate(bitrate: Int) {
        baseSource.setBitrate(bitrate)
    }

    override fun setMuted(muted: Boolean) {
        baseSource.setMuted(muted)
    }

    override fun getTexts(): MutableList<MediaText>? {
        return baseSource.getTexts()
    }

    override fun getTitle(): String? {
        return baseSource.getTitle()
    }

    override fun getSubtitle(): String? {
        return baseSource.subtitle
    }

    override fun updateTitle(title: String?) {
        baseSource.updateTitle(title)
    }

    override fun getDuration(): Long {
        return baseSource.duration
    }

    override fun getAssetSet(): MediaAssetSet? {
        return baseSource.getAssetSet()
    }

    override fun getStream(): MediaStream? {
        return baseSource.getStream()
    }

    override fun withStreams(
        streamSets: MutableList<MediaStreamSet>,
        title: String?,
        texts: MutableList<MediaText>?,
        audioNormalizeParams: AudioNormalizeParams?,
        selectedTrackGroup: MutableMap<Int, String>,
        stream: MediaStream?,
        mediaInfo: MediaInfo2?,
        assetSet: MediaAssetSet?,
        dimension: MediaDimension,
        manifestGroup: HlsManifestGroup?,
        isLive: Boolean,
        features: Set<EventListener>,
        extra: MutableMap<String, Any>
    ): MediaStreamSource {
        // The result comes from baseSource alone, so it is not a ConcatenatedSource and the
        // concatenated list is not carried into the new source.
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
