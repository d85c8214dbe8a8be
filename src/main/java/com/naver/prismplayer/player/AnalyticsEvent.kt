package com.naver.prismplayer.player

import android.net.Uri
import com.naver.prismplayer.player.quality.Quality

/** What an engine measures during playback, for the player's analytics (analyticsListener). */
sealed class AnalyticsEvent {
    class PlaylistUpdated(val uri: Uri, val playlist: Any) : AnalyticsEvent()
    class DecoderInitialized(val trackType: Int, val decoderName: String, val initializationDurationMs: Long) : AnalyticsEvent()
    class InputFormatChanged(val trackType: Int, val quality: Quality?) : AnalyticsEvent()
    class DroppedVideoFrames(val droppedFrames: Int, val elapsedMs: Long) : AnalyticsEvent()
    class AudioSinkError(val error: Exception) : AnalyticsEvent()
    class LowLatencyChanged(val lowLatency: Boolean) : AnalyticsEvent()
    class LoadStarted(val uri: Uri) : AnalyticsEvent()
    class LoadCanceled(val info: LoadInfo) : AnalyticsEvent()
    class LoadCompleted(val info: LoadInfo) : AnalyticsEvent()

    /** [cause]: 0 auto transition, 1 seek, 2 seek adjustment, 4 other. */
    class PositionDiscontinuity(val cause: Int) : AnalyticsEvent()
    class DownstreamChanged(val quality: Quality, val mediaStartTimeMs: Long, val mediaEndTimeMs: Long, val bufferedDurationMs: Long) : AnalyticsEvent()
    class BandwidthEstimate(val totalLoadTimeMs: Int, val totalBytesLoaded: Long, val bitrateEstimate: Long) : AnalyticsEvent()
    class TrafficSample(val elapsedRealtimeMs: Long, val bytesTransferred: Long, val bitrateEstimate: Long) : AnalyticsEvent()
}

/** One finished or canceled load of media data. */
data class LoadInfo(
    val uri: Uri,
    val trackType: Int,
    val bytesLoaded: Long,
    val loadDurationMs: Long,
    val mediaStartTimeMs: Long,
    val mediaEndTimeMs: Long,
    val bufferedDurationMs: Long
)
