/*
 * Gives each PlayerListener callback overridden here an empty body, so a subclass can extend this
 * open class and override only the events it needs. Override members stay open unless marked
 * final, so each one can be replaced, and any left alone drops its event.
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

/**
 * 플레이어 이벤트를 구현하는 데 편리한 기본 클래스.
 *
 * */
open class DefaultPlayerListener : PlayerListener {

    override fun onLoaded() {
    }

    override fun onStateChanged(state: PrismPlayerApi.PlayerState) {
    }

    override fun onPlayStarted() {
    }

    override fun onVideoTrackChanged(videoTrack: VideoTrack2) {
    }

    override fun onVideoQualityChanged(videoQuality: LegacyVideoTrack) {
    }

    override fun onMetadataChanged(metadata: List<MetadataEntry>) {
    }

    override fun onCueText(text: String) {
    }

    override fun onTimelineChanged(isChanged: Boolean) {
    }

    /**
     * previousStatus is nullable, so an override must handle the case where no earlier status is
     * passed.
     */
    override fun onLiveStatusChanged(status: LiveStatus, previousStatus: LiveStatus?) {
    }

    override fun onLiveMetadataChanged(metadata: Any) {
    }

    override fun onLiveLatencyChanged(liveLatencyMode: LiveLatencyMode, hint: String) {
    }

    /**
     * Errors are dropped here, so a subclass that needs them must override this.
     */
    override fun onError(e: PlayerError) {
    }

    override fun onRenderedFirstFrame() {
    }

    /**
     * Both onSeekStarted overloads are empty, so overriding one does not catch calls made through
     * the other.
     */
    override fun onSeekStarted(currentPosition: Long, position: Long, isUserSeek: Boolean) {
    }

    override fun onSeekStarted(position: Long, isUserSeek: Boolean) {
    }

    override fun onSeekFinished(position: Long, isSuccess: Boolean) {
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int,
                                    pixelWidthHeightRatio: Float) {

    }

    override fun onPlaybackParamsChanged(params: PlaybackParams, previousParams: PlaybackParams) {
    }

    override fun onPlaybackSpeedChanged(speed: Int) {
    }

    override fun onProgress(position: Long, duration: Long, bufferedPosition: Long) {
    }

    /**
     * mediaText is nullable, so overrides must handle a null value.
     */
    override fun onMediaTextChanged(mediaText: MediaText?) {
    }

    override fun onAudioSessionId(sessionId: Int) {
    }

    override fun onAudioFocusChange(focus: Int) {
    }

    override fun onAdEvent(event: AdEvent) {
    }

    override fun onDimensionChanged(dimension: MediaDimension) {
    }

    /**
     * data is Any? and may be null, so an override must check its type before use.
     */
    override fun onPrivateEvent(action: String, data: Any?) {
    }

    override fun onMultiTrackChanged(multiTrack: MultiTrack) {
    }

    override fun onAudioTrackChanged(audioTrack: AudioTrack) {
    }
}
