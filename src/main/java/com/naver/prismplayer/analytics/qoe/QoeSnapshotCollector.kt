/*
 * Tallies a player's QoE counters between takes. The QoE collector calls take on each media load
 * and for each log it builds, so each snapshot covers the span since the previous take. Only the
 * playing flag survives take; it is cleared only on a reset that changes the media.
 */
package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.player.AnalyticsEvent
import com.naver.prismplayer.player.PrismPlayerApi

/**
 * Adds up a player's rebufferings, dropped frames and loaded bytes between two QoE logs; each
 * [take] hands the sums over as a [QoeSnapshot] and starts them again.
 */
open class QoeSnapshotCollector : AnalyticsListener {
    private var bufferingCount = 0
    private var droppedFrames = 0
    private var loadedBytes = 0L
    private var bandwidth = 0L
    private var playing = false

    /**
     * Example: PLAYING, BUFFERING, PLAYING, BUFFERING counts two rebufferings, while a BUFFERING
     * before the first PLAYING counts none.
     */
    override fun onPlayerStateChanged(state: PrismPlayerApi.PlayerState) {
        // Only a stall after playback began is a rebuffering; the first buffering is the start.
        if (state == PrismPlayerApi.PlayerState.BUFFERING && playing) bufferingCount++
        if (state == PrismPlayerApi.PlayerState.PLAYING) playing = true
    }

    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        when (event) {
            is AnalyticsEvent.DroppedVideoFrames -> droppedFrames += event.droppedFrames
            is AnalyticsEvent.LoadCompleted -> loadedBytes += event.info.bytesLoaded
            is AnalyticsEvent.BandwidthEstimate -> bandwidth = event.bitrateEstimate
            else -> Unit
        }
    }

    override fun onReset(changeMedia: Boolean) {
        // A reset that keeps the media leaves playing set, so a stall after it still counts as a
        // rebuffering.
        if (changeMedia) playing = false
    }

    /**
     * bandwidth is not zeroed, so each snapshot repeats the latest estimate until a new one
     * arrives; the other sums restart at zero.
     */
    fun take(): QoeSnapshot = QoeSnapshot(bufferingCount, droppedFrames, loadedBytes, bandwidth).also {
        bufferingCount = 0
        droppedFrames = 0
        loadedBytes = 0L
    }
}
