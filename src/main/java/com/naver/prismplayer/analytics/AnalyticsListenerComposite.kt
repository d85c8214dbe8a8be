/*
 * Fans every analytics callback out to a fixed list of listeners: each override passes its
 * arguments unchanged to each listener in list order and adds no behaviour of its own.
 */
package com.naver.prismplayer.analytics

import com.naver.prismplayer.Media
import com.naver.prismplayer.player.AnalyticsEvent
import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.quality.Quality

/** One [AnalyticsListener] made of several: each report goes to every one of [listeners], in order. */
open class AnalyticsListenerComposite(private val listeners: List<AnalyticsListener>) : AnalyticsListener {
    /**
     * Delivery is synchronous and ordered; if one listener throws, forEach stops there and the
     * later listeners miss that report, while an empty list makes every callback a no-op.
     */
    override fun onPlayerStateChanged(state: PrismPlayerApi.PlayerState) = listeners.forEach { it.onPlayerStateChanged(state) }
    override fun onMediaLoaded(media: Media) = listeners.forEach { it.onMediaLoaded(media) }
    override fun onEngineStateChanged(state: PlayerControls.PlayerState) = listeners.forEach { it.onEngineStateChanged(state) }
    override fun onProgress() = listeners.forEach { it.onProgress() }
    override fun onReset(changeMedia: Boolean) = listeners.forEach { it.onReset(changeMedia) }
    override fun onVolumeChanged(volume: Float) = listeners.forEach { it.onVolumeChanged(volume) }
    override fun onTimelineChanged() = listeners.forEach { it.onTimelineChanged() }
    override fun onAnalyticsEvent(event: AnalyticsEvent) = listeners.forEach { it.onAnalyticsEvent(event) }
    override fun onDecoderInputFormatChanged(eventSnippet: EventSnippet, track: Quality) =
        listeners.forEach { it.onDecoderInputFormatChanged(eventSnippet, track) }
}
