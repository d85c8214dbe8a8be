package com.naver.prismplayer.player

import android.net.Uri
import android.util.Log
import com.naver.prismplayer.PlayerException
import com.naver.prismplayer.player.audio.AudioNormalizeParams
import com.naver.prismplayer.player.quality.Quality
import com.naver.prismplayer.videoadvertise.AdErrorEvent

/**
 * A closed set of events; a `when` over it must handle every subclass listed here.
 */
sealed class PlayerEvent {
    /**
     * Abstracted event called when the decoder is initialized
     * @param decoderId Unique ID of the decoder
     * @param decoderName Name of the decoder
     * @param initDurationMs Initialization time of the decoder in milliseconds
     */
    class DecoderInitialized(val decoderId: Int, val decoderName: String, val initDurationMs: Long): PlayerEvent()

    /**
     * Occurs when a new track is selected or released.
     */
    class TrackChanged(
        val index: Int,
        val track: Quality?) : PlayerEvent()

    class SourceChanged(val uri: Uri) : PlayerEvent()
    /** Occurs when playback encounters an error.  */
    class PlaybackError(val error: PlayerException?) : PlayerEvent()
    class PlaybackWarning(val warning: PlayerException?) : PlayerEvent()

    /** Occurs when update of buffered count.  */
    class BufferUpdate(val count: Int, val timeMs: Long) : PlayerEvent()

    /**
     * The position defaults to 0 when the seek target is not given.
     */
    class Seek(val position: Int = 0) : PlayerEvent()
    class Buffered(
        val index: Int,
        val startMs: Long,
        val endMs: Long) : PlayerEvent()

    class Position(
        val startMs: Long,
        val positionMs: Long,
        val endMs: Long) : PlayerEvent()

    class Range(
        val startMs: Long,
        val endMs: Long) : PlayerEvent()

    class TrackSelected(
        val track: Quality,
        val startMs: Long,
        val endMs: Long,
        val bitrate: Long) : PlayerEvent()
    /**
     * Occurs when [AdEvent.AdEventType.ERROR]
     */
    class AdError(val adErrorEvent: AdErrorEvent) : PlayerEvent()

    class Failure(val cause: Exception) : PlayerEvent()

    class AudioModeChanged(
        val mode: AudioNormalizeParams.NormalizeMode,
        val volume: Float) : PlayerEvent()

    /**
     * Despite the class name, the fields carry a time and a speed rather than a volume level.
     */
    class VolumeChanged(
        val timeMs: Long,
        val speed: Float): PlayerEvent()

    /**
     * Kept only so existing handlers still compile; a new handler should not depend on it.
     */
    @Deprecated("since gsmo 3.0.1")
    class ReplayGain(val gainDb: Float, val peakDb: Float, val loudnessDb: Float): PlayerEvent()

    class Interval(val startMs: Long, val endMs: Long) : PlayerEvent()

    /**
     * The count defaults to 0 when it is not supplied.
     */
    class Looping(val looping: Boolean, val count: Int = 0) : PlayerEvent()

    /**
     * The manifest is typed Any, so a receiver must cast it to the type its source produces.
     */
    class ManifestLoaded(val uri: Uri, val manifest: Any) : PlayerEvent()

    /**
     * Player 로그 메시지 이벤트
     *
     * @param message 로그 메시지
     * @param level 로그 레벨
     * @param timestampMs 메시지 발생 시간
     */
    class LogMessage(
        val message: String,
        val level: Int = Log.DEBUG,
        val timestampMs: Long = System.currentTimeMillis()
    ) : PlayerEvent()
}
