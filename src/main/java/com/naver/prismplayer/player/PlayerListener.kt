/*
 * Collects every callback of a PrismPlayerApi into one interface. A listener overrides only the
 * callbacks it uses. Broadcaster lets one PlayerListener stand in for many: the player calls it
 * once, and it loops over its registered listeners. The two typealiases at the end name this same
 * interface, so anything registered under them goes through the same Broadcaster.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.metadata.MetadataEntry
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.LegacyVideoTrack
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.videoadvertise.AdEvent

/** Callbacks of a [PrismPlayerApi]; each has an empty default so listeners take only what they need. */
interface PlayerListener {
    fun onLoaded() {}
    fun onStateChanged(state: PrismPlayerApi.PlayerState) {}
    fun onPlayStarted() {}
    fun onVideoTrackChanged(videoTrack: VideoTrack2) {}
    fun onVideoQualityChanged(videoQuality: LegacyVideoTrack) {}
    fun onMetadataChanged(metadata: List<MetadataEntry>) {}
    fun onCueText(text: String) {}
    fun onTimelineChanged(isChanged: Boolean) {}
    fun onLiveStatusChanged(status: LiveStatus, previousStatus: LiveStatus?) {}
    fun onLiveMetadataChanged(metadata: Any) {}
    fun onLiveLatencyChanged(liveLatencyMode: LiveLatencyMode, hint: String) {}
    fun onError(e: PlayerError) {}
    fun onRenderedFirstFrame() {}
    /**
     * There are two overloads, and Broadcaster forwards each one only to the same overload. A
     * listener that overrides one of them gets no calls made through the other.
     */
    fun onSeekStarted(currentPosition: Long, position: Long, isUserSeek: Boolean) {}
    fun onSeekStarted(position: Long, isUserSeek: Boolean) {}
    fun onSeekFinished(position: Long, isSuccess: Boolean) {}
    fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {}
    fun onPlaybackParamsChanged(params: PlaybackParams, previousParams: PlaybackParams) {}
    fun onPlaybackSpeedChanged(speed: Int) {}
    fun onProgress(position: Long, duration: Long, bufferedPosition: Long) {}
    fun onMediaTextChanged(mediaText: MediaText?) {}
    fun onAudioSessionId(sessionId: Int) {}
    fun onAudioFocusChange(focus: Int) {}
    fun onAdEvent(event: AdEvent) {}
    fun onDimensionChanged(dimension: MediaDimension) {}
    fun onPrivateEvent(action: String, data: Any?) {}
    fun onMultiTrackChanged(multiTrack: MultiTrack) {}
    fun onAudioTrackChanged(audioTrack: AudioTrack) {}

    /** Hands each callback on to every listener added to it, in the order they were added. */
    class Broadcaster : PlayerListener {
        /**
         * A CopyOnWriteArraySet keeps listeners in insertion order and rejects duplicates, so a
         * listener added twice is called once. Each dispatch iterates over a snapshot, so a
         * listener that adds or removes listeners from inside a callback does not disturb the loop
         * in progress; the change applies from the next callback.
         */
        private val listeners = java.util.concurrent.CopyOnWriteArraySet<PlayerListener>()

        /**
         * Returns false, and changes nothing, when an equal listener is already registered.
         */
        fun add(listener: PlayerListener): Boolean = listeners.add(listener)

        /**
         * Returns false when the listener was not registered.
         */
        fun remove(listener: PlayerListener): Boolean = listeners.remove(listener)

        /**
         * Every forwarding method uses plain forEach. If a listener throws, the listeners after it
         * miss that callback and the exception reaches the caller.
         */
        override fun onLoaded() = listeners.forEach { it.onLoaded() }
        override fun onStateChanged(state: PrismPlayerApi.PlayerState) = listeners.forEach { it.onStateChanged(state) }
        override fun onPlayStarted() = listeners.forEach { it.onPlayStarted() }
        override fun onVideoTrackChanged(videoTrack: VideoTrack2) = listeners.forEach { it.onVideoTrackChanged(videoTrack) }
        override fun onVideoQualityChanged(videoQuality: LegacyVideoTrack) = listeners.forEach { it.onVideoQualityChanged(videoQuality) }
        override fun onMetadataChanged(metadata: List<MetadataEntry>) = listeners.forEach { it.onMetadataChanged(metadata) }
        override fun onCueText(text: String) = listeners.forEach { it.onCueText(text) }
        override fun onTimelineChanged(isChanged: Boolean) = listeners.forEach { it.onTimelineChanged(isChanged) }
        override fun onLiveStatusChanged(status: LiveStatus, previousStatus: LiveStatus?) = listeners.forEach { it.onLiveStatusChanged(status, previousStatus) }
        override fun onLiveMetadataChanged(metadata: Any) = listeners.forEach { it.onLiveMetadataChanged(metadata) }
        override fun onLiveLatencyChanged(liveLatencyMode: LiveLatencyMode, hint: String) = listeners.forEach { it.onLiveLatencyChanged(liveLatencyMode, hint) }
        /**
         * The same PlayerError instance goes to every listener in turn.
         */
        override fun onError(e: PlayerError) = listeners.forEach { it.onError(e) }
        override fun onRenderedFirstFrame() = listeners.forEach { it.onRenderedFirstFrame() }
        override fun onSeekStarted(currentPosition: Long, position: Long, isUserSeek: Boolean) = listeners.forEach { it.onSeekStarted(currentPosition, position, isUserSeek) }
        override fun onSeekStarted(position: Long, isUserSeek: Boolean) = listeners.forEach { it.onSeekStarted(position, isUserSeek) }
        override fun onSeekFinished(position: Long, isSuccess: Boolean) = listeners.forEach { it.onSeekFinished(position, isSuccess) }
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) = listeners.forEach { it.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio) }
        /**
         * Both the new and the previous params are forwarded, so a listener can compare them
         * without keeping its own copy.
         */
        override fun onPlaybackParamsChanged(params: PlaybackParams, previousParams: PlaybackParams) = listeners.forEach { it.onPlaybackParamsChanged(params, previousParams) }
        override fun onPlaybackSpeedChanged(speed: Int) = listeners.forEach { it.onPlaybackSpeedChanged(speed) }
        override fun onProgress(position: Long, duration: Long, bufferedPosition: Long) = listeners.forEach { it.onProgress(position, duration, bufferedPosition) }
        override fun onMediaTextChanged(mediaText: MediaText?) = listeners.forEach { it.onMediaTextChanged(mediaText) }
        override fun onAudioSessionId(sessionId: Int) = listeners.forEach { it.onAudioSessionId(sessionId) }
        override fun onAudioFocusChange(focus: Int) = listeners.forEach { it.onAudioFocusChange(focus) }
        override fun onAdEvent(event: AdEvent) = listeners.forEach { it.onAdEvent(event) }
        override fun onDimensionChanged(dimension: MediaDimension) = listeners.forEach { it.onDimensionChanged(dimension) }
        override fun onPrivateEvent(action: String, data: Any?) = listeners.forEach { it.onPrivateEvent(action, data) }
        override fun onMultiTrackChanged(multiTrack: MultiTrack) = listeners.forEach { it.onMultiTrackChanged(multiTrack) }
        override fun onAudioTrackChanged(audioTrack: AudioTrack) = listeners.forEach { it.onAudioTrackChanged(audioTrack) }
    }
}

/**
 * A plain alias: a PlayerEventListener is a PlayerListener and is added to Broadcaster the same
 * way.
 */
typealias PlayerEventListener = PlayerListener
/**
 * Also an alias of PlayerListener, so it carries all the same callbacks.
 */
typealias PropertyListener = PlayerListener
