/*
 * Captures a Player's state, pause flag, position, ad, caption text, video bitrate and speed in a
 * data class, plus a Bundle of extras. create reads all of these from the player in one call. The
 * extras Bundle, and scaleMode stored in it, sit outside the constructor, so equals, hashCode and
 * copy ignore them and a copy starts with an empty Bundle.
 */
package com.naver.prismplayer.player

import android.os.Bundle
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.videoadvertise.Ad

/**
 * [Player]의 현재 상태
 * 광고 재생 중이거나 재생 상태 등이 포함됨
 *
 */
data class Snapshot @JvmOverloads constructor(
    /**
     * Player의 현재 상태
     */
    val state: PrismPlayerApi.PlayerState = PrismPlayerApi.PlayerState.IDLE,
    val playWhenReady: Boolean = false,
    val position: Long = 0L,
    val isPlayingAd: Boolean = false,
    val adInfo: Ad? = null,
    val mediaText: MediaText? = null,
    val resolution: Int = 0,
    val playbackSpeed: Int = 100
) {
    /**
     * 동영상의 재생 비율
     */
    var scaleMode: Int
        get() = extras.getInt(SCALE_MODE_KEY, PlayerControls.PlayerConstants.MODE_DEFAULT)
        set(value) {
            // The getter falls back to MODE_DEFAULT (0) when no scale mode was stored.
            extras.putInt(SCALE_MODE_KEY, value)
        }

    var extras: Bundle = Bundle()

    companion object {
        private const val DEFAULT_TIMEOUT_MS = 5_000L

        const val SCALE_MODE_KEY = "playerScaleMode"

        @JvmField
        val DEFAULT = Snapshot()

        /**
         * 스냅샷의 현재 상태를 생성
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            player: Player,
            timeoutMs: Long = 0L
        ): Snapshot {
            val state = player.state
            // playWhenReady is simply the inverse of isPaused.
            val playWhenReady = !player.isPaused
            val mediaStream = player.media?.mediaMeta
            // Keeps the position for live media, for active players, or when at least timeoutMs
            // remain; otherwise 0. E.g. duration 60000, seekPosition 58000, timeoutMs 5000: 2000 <
            // 5000 gives 0. With the default timeoutMs of 0, any position up to the duration is
            // kept.
            val position = if (mediaStream?.isLive == true ||
                player.isActive || player.duration - player.seekPosition >= timeoutMs) {
                player.seekPosition
            } else {
                0L
            }
            val playingAd = player.ad != null
            val adInfo = player.ad
            val mediaText = player.mediaText
            // A missing video track gives resolution 0, the same as the constructor default.
            val resolution = player.videoTrack?.bitrate ?: 0
            // Speed is stored as a truncated integer percent: 1.25 becomes 125, 0.333 becomes 33.
            val speed = (player.playbackSpeed * 100).toInt()
            return Snapshot(
                state, playWhenReady, position,
                playingAd, adInfo, mediaText, resolution, speed
            )
        }
    }
}

typealias PlayerSnapshot = Snapshot
