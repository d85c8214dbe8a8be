package com.naver.prismplayer.player

import android.view.Surface
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.player.audio.AudioEffect

/**
 * Controls playback of a player implementation.
 *
 */
interface PlayerControls {
    //-------------------------------------------------------------------------------
    // Constants.
    //-------------------------------------------------------------------------------
    //region Constants
    /**
     * Defined constants of the player.
     *
     */
    object PlayerConstants {
        /**
         * Sentinel for "no index"; any valid index is zero or greater, so -1 never collides with a
         * real position.
         */
        const val INDEX_UNSET = -1

        const val OFFSET_PREVIOUS = -2

        /**
         * A special track ID to disable all renderers.
         *
         */
        const val NONE_TRACK_ID = "none"

        /**
         * A special track ID to enable adaptive.
         *
         */
        const val ADAPTIVE_TRACK_ID = "adaptive"

        /**
         * A language tag to represent undetermined language.
         *
         */
        const val UNDETERMINED_LANGUAGE = "und"

        const val TRACK_ID_UNSET = -1

        const val PRIORITY_LOW = 0

        const val PRIORITY_NORMAL = 1

        const val PRIORITY_HIGH = 2

        const val PRIORITY_URGENT = 3

        /**
         * The highest priority.
         *
         */
        const val PRIORITY_CRITICAL = 4

        /**
         * Reserved "no time known" value, one above Long.MIN_VALUE, so it stays distinct from
         * TIME_UNSET_MIN_MS below.
         */
        const val TIME_UNSET_MS = -9223372036854775807L

        const val TIME_UNSET_MIN_MS = Long.MIN_VALUE

        /**
         * Long.MAX_VALUE marks a position at the end of the source rather than a real timestamp.
         */
        const val TIME_END_OF_SOURCE = Long.MAX_VALUE

        const val SEEK_NONE = -1

        const val WINDOW_INDEX_UNSET = -1

        const val INITIAL_WINDOW_INDEX = 0

        const val INITIAL_POSITION_MS = 0L

        /**
         * Identifier for a private frame in ID3 tags. The value of this constant is "PRIV".
         *
         */
        const val PRIVATE_FRAME_ID = "PRIV"

        /**
         * A renderer state value for a disabled renderer.
         *
         */
        const val RENDERER_DISABLED = 0

        /**
         * A renderer state value for an enabled renderer.
         *
         */
        const val RENDERER_ENABLED = 1

        const val RENDERER_ERROR = 2

        @Retention(AnnotationRetention.SOURCE)
        annotation class TrackTypeDef

        @Retention(AnnotationRetention.SOURCE)
        annotation class RendererStateDef

        /**
         * Bit flag, combine with other track flags using bitwise or and test with and.
         */
        const val TRACK_FLAG_DEFAULT = 1 shl 2 // 4

        const val REPEAT_MODE_OFF = 0

        /**
         * Value 1 is skipped here, so repeat modes are not a dense 0..n range.
         */
        const val REPEAT_MODE_ALL = 2

        /**
         * Scale mode for video view.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class ScaleModeDef

        const val MODE_DEFAULT = 0

        const val MODE_ALTERNATE = 1

        const val SHUFFLE_OFF = 0

        const val SHUFFLE_ON = 1

        /**
         * Compare against this constant by value, since the seek mode values are not ordered.
         */
        const val SEEK_MODE_DEFAULT = 2

        const val EXTRA_AD_INFO = "PLAYER.EXTRA.AD_INFO"
    }

    interface PlayerFactory {
        /**
         * A null source is allowed, so implementations must build a player without knowing the
         * media up front.
         */
        fun create(source: MediaStreamSource?): PlayerControls
        fun create(): PlayerControls
    }
    //endregion

    val duration: Long
        get() = PlayerConstants.TIME_UNSET_MS
    /**
     * Unlike duration, these have no default and every implementation must supply them.
     */
    val bufferedDuration: Long
    val currentPosition: Long

    val bufferedPosition: Long

    /**
     * Default bodies make these optional; a player that ignores them simply does nothing.
     */
    fun setPlayerFactory(factory: PlayerFactory?) {}
    fun getExtra(key: String): Any? = null
    fun sendAction(action: Action) {}

    val contentPosition: Long

    /**
     * Release the internal player resources.
     */
    fun release()

    fun stop()
    fun onError2(error: Throwable?)

    fun setMediaTrack(mediaStream: MediaStream?)
    var playerInfoListener: ((PlayerEvent) -> Unit)?
    var eventListener: ((PlayerEvent2) -> Unit)?
    /** The engine's measurements (loads, formats, bandwidth); a wrapper hands it to the player it wraps. */
    var analyticsListener: ((AnalyticsEvent) -> Unit)?
        get() = null
        set(_) {}

    fun setTrackEnabled(trackIndex: Int, enabled: Boolean) {}

    /**
     * Prepares the given source for playback.
     */
    fun prepare(source: MediaStreamSource, playbackParams: PlaybackParams, playWhenReady: Boolean = true)

    /**
     * Seeks to the given position.
     */
    fun seekTo(position: Long)

    /**
     * Assigning null and then the same surface again forces a reattach; ScreenOnRecoveryReceiver
     * relies on this.
     */
    var surface: Surface?
    var isMuted: Boolean

    fun setAudioEffects(effects: Set<AudioEffect>?)

    fun setProperty(key: Int, value: String?)
    fun setPlaybackParams(playbackParams: PlaybackParams)

    val audioSessionId: Int?
    val videoTrackId: Int?
    var volume: Float
    fun setLooping(looping: Boolean)

    val source: MediaStreamSource?

    var playbackSpeed: Float

    var state: PlayerState

    /**
     * Defaults to false, so players that do not track renderers report every track as disabled.
     */
    fun isRendererEnabled(trackIndex: Int): Boolean {
        return false
    }

    val error: Throwable?

    enum class PlayerState {
        // Ordinal order matters if states are compared or stored as integers.
        IDLE, PREPARING, PAUSED, PLAYING, BUFFERING, FINISHED
    }

    val trackNames: Map<Int, String>
    val isLive: Boolean
    val isPrepared: Boolean
    val loadControl: PlaybackParams
    val audioEffects: Set<AudioEffect>?
    val liveOffset: Long

    val metadata: MediaStream?

    val timeShift: Long
        get() = 0L
}

/** The engine contract under the other names its callers use. */
typealias PlayerProperties = PlayerControls
typealias PropertyPlayer = PlayerControls
typealias PlayerCore = PlayerControls
typealias PlayerState = PlayerControls.PlayerState
typealias PropertyValue = PlayerControls.PlayerState
