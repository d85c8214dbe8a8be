/*
 * Turns a TrackSelectionConfig into an ExoPlayer selection factory. Every adaptive selection it
 * makes filters renditions by the config before the bandwidth check. The timing values are read
 * once, when the factory is made, but the bitrate and size limits are read from the shared config
 * at every choice, so the engine can change them during playback.
 */
package com.naver.prismplayer.player.trackselection

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter

/** How the ExoPlayer engine picks among a stream's renditions; [name] is logged. */
enum class TrackSelectionPolicy {
    /**
     * By bandwidth, within the limits of a [TrackSelectionConfig] read at each choice: a fixed
     * bitrate, the initial bitrate until the engine lifts it, the bitrate range, the bandwidth
     * limit and the viewport size.
     */
    ADAPTIVE;

    fun createFactory(config: TrackSelectionConfig): ExoTrackSelection.Factory {
        // Zero or negative timings fall back to AdaptiveTrackSelection's defaults. Example:
        // minDurationForQualityIncreaseMs 0 gives DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS.
        val increaseMs = config.minDurationForQualityIncreaseMs.takeIf { it > 0 }
            ?: AdaptiveTrackSelection.DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS
        val decreaseMs = config.maxDurationForQualityDecreaseMs.takeIf { it > 0 }
            ?: AdaptiveTrackSelection.DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS
        val fraction = config.bandwidthFraction.takeIf { it > 0f } ?: AdaptiveTrackSelection.DEFAULT_BANDWIDTH_FRACTION
        return object : AdaptiveTrackSelection.Factory(
            increaseMs,
            decreaseMs,
            AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
            fraction
        ) {
            /**
             * Every adaptive selection the factory makes is a ConfiguredTrackSelection that shares
             * the same config object and gets the resolved timings, not the raw config values.
             */
            override fun createAdaptiveTrackSelection(
                group: TrackGroup,
                tracks: IntArray,
                type: Int,
                bandwidthMeter: BandwidthMeter,
                adaptationCheckpoints: com.google.common.collect.ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>
            ): AdaptiveTrackSelection = ConfiguredTrackSelection(group, tracks, type, bandwidthMeter, config, increaseMs, decreaseMs, fraction)
        }
    }

    private class ConfiguredTrackSelection(
        group: TrackGroup,
        tracks: IntArray,
        type: Int,
        meter: BandwidthMeter,
        private val config: TrackSelectionConfig,
        increaseMs: Int,
        decreaseMs: Int,
        fraction: Float
    ) : AdaptiveTrackSelection(
        group, tracks, type, meter, increaseMs.toLong(), decreaseMs.toLong(),
        AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS.toLong(),
        AdaptiveTrackSelection.DEFAULT_MAX_WIDTH_TO_DISCARD, AdaptiveTrackSelection.DEFAULT_MAX_HEIGHT_TO_DISCARD,
        fraction, AdaptiveTrackSelection.DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE,
        com.google.common.collect.ImmutableList.of(), com.google.android.exoplayer2.util.Clock.DEFAULT
    ) {
        /**
         * ExoPlayer tries renditions from the highest bitrate down and takes the first one this
         * accepts, so each rule caps the choice. The first two rules return early and never
         * consult bandwidth. Example: fixedBitrate 2,000,000 with renditions of 3M, 1.8M and 800k
         * picks 1.8M whatever the meter says.
         */
        override fun canSelectFormat(format: Format, trackBitrate: Int, effectiveBitrate: Long): Boolean {
            val bitrate = format.bitrate
            if (config.fixedBitrate > 0) return bitrate <= config.fixedBitrate
            if (config.useInitialBitrate && config.initialBitrate > 0) return bitrate <= config.initialBitrate
            // Both limits must be exceeded. A 1920x1080 rendition under a 1280x1920 limit exceeds
            // the width but not the height, so it passes.
            if (config.maxVideoWidth > 0 && format.width > config.maxVideoWidth &&
                config.maxVideoHeight > 0 && format.height > config.maxVideoHeight) return false
            if (config.maxBitrate > 0 && bitrate > config.maxBitrate) return false
            if (config.bandwidthLimit > 0 && bitrate > config.bandwidthLimit) return false
            // A rendition with no declared bitrate is never refused for being too low.
            if (config.minBitrate > 0 && bitrate != Format.NO_VALUE && bitrate < config.minBitrate) return false
            // Only renditions within every limit reach the bandwidth estimate.
            return super.canSelectFormat(format, trackBitrate, effectiveBitrate)
        }
    }
}
