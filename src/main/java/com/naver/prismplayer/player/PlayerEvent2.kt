/*
 * Defines one sealed hierarchy for everything an engine reports, so a receiver can switch over the
 * event kinds with an exhaustive when. Every payload is a read-only val set at construction.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaStream

/** Events an engine ([PlayerControls]) reports through its eventListener. */
sealed class PlayerEvent2 {
    /**
     * The events with no fields (ReadyEvent, RecoveryCompleted, RenderedFirstFrame) do not
     * override equals, so they are told apart with is checks and never by equality.
     */
    class PlaybackStateEvent(val state: PlayerControls.PlayerState) : PlayerEvent2()
    class ErrorEvent(val error: Throwable) : PlayerEvent2()
    class PositionEvent(val position: Long) : PlayerEvent2()
    class ProgressEvent(val position: Long, val bufferedPosition: Long) : PlayerEvent2()
    class TimelineChangedEvent(val metadata: Any, val source: String? = null) : PlayerEvent2()
    class DimensionEvent(val dimension: MediaDimension) : PlayerEvent2()
    class VideoSizeEvent(
        val width: Int,
        val height: Int,
        val unappliedRotationDegrees: Int,
        val pixelWidthHeightRatio: Float
    ) : PlayerEvent2()
    class ReadyEvent : PlayerEvent2()
    /**
     * Carries the failure being recovered from, the retry count, the time spent in milliseconds
     * and the RetryPolicy in effect. isRecovered stays false unless the reporter passes true.
     */
    class RecoveryEvent(
        val error: Throwable,
        val retryCount: Int,
        val elapsedMs: Long,
        val policy: RetryPolicy,
        val isRecovered: Boolean = false
    ) : PlayerEvent2()
    class RecoveryCompleted : PlayerEvent2()
    class PlayerChanged(val isRemote: Boolean) : PlayerEvent2()
    class PlayerControl(val value: Any?) : PlayerEvent2()
    class AdPlayerEvent(val adEvent: Any) : PlayerEvent2()
    class MetadataEvent(val metadata: List<Any>) : PlayerEvent2()
    class BroadcastEndedEvent(val broadcastEnded: Boolean = false) : PlayerEvent2()
    class PropertyChanged(val key: Int, val value: String?) : PlayerEvent2()
    /**
     * previous is null when the reporter gives no earlier mode.
     */
    class LatencyModeEvent(val mode: LiveLatencyMode, val previous: LiveLatencyMode? = null) : PlayerEvent2()
    /**
     * position is the seek target, and fromPosition is where playback was when the seek began.
     */
    class SeekStarted(val position: Long, val fromPosition: Long) : PlayerEvent2()
    class SeekFinished(val position: Long) : PlayerEvent2()
    class RenderedFirstFrame : PlayerEvent2()
    class LoadingChanged(val isLoading: Boolean) : PlayerEvent2()
    class AudioSessionIdChanged(val audioSessionId: Int) : PlayerEvent2()
    class AudioFocusChanged(val audioFocus: Int) : PlayerEvent2()
    class CueChanged(val text: String) : PlayerEvent2()
    class PlaybackSpeedChanged(val speed: Float) : PlayerEvent2()
    class StreamChanged(val stream: MediaStream, val tag: String? = null) : PlayerEvent2()
    class ManifestChanged(val manifest: Any, val reason: Int, val isDynamic: Boolean) : PlayerEvent2()
    class TrackChanged(val type: Int, val id: String?) : PlayerEvent2()
    class TracksChanged(val update: Any) : PlayerEvent2()
    class TrackDisabledChanged(val disabled: Boolean, val type: Int) : PlayerEvent2()
}

/**
 * Another name for the same class, so an is check against either name matches the same events.
 */
typealias PlaybackStateEvent = PlayerEvent2.PlaybackStateEvent
