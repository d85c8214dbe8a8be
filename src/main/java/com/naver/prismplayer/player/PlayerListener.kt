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
}

typealias PlayerEventListener = PlayerListener
