/*
 * Declares the listener interface for a player's analytics and the sink that a player reports
 * into. The sink keeps an ordered, duplicate-free list of listeners and relays each report to all
 * of them. It also holds the context fields the host sets and a key-value map of extra context. An
 * input-format event reaches each listener twice: once as the raw event and, when it carries a
 * quality, as a decoder-format callback with a snippet.
 */
package com.naver.prismplayer.analytics

/*
 * The analytics parts that the player contract names; the analytics area fills them in.
 */

/** Receives playback analytics of a player. */
interface AnalyticsListener {
    /**
     * Every callback has an empty default, so a listener overrides only the reports it needs.
     */
    fun onPlayerStateChanged(state: com.naver.prismplayer.player.PrismPlayerApi.PlayerState) {}
    fun onMediaLoaded(media: com.naver.prismplayer.Media) {}
    fun onEngineStateChanged(state: com.naver.prismplayer.player.PlayerControls.PlayerState) {}
    fun onProgress() {}
    fun onReset(changeMedia: Boolean) {}
    fun onVolumeChanged(volume: Float) {}
    fun onTimelineChanged() {}
    fun onAnalyticsEvent(event: com.naver.prismplayer.player.AnalyticsEvent) {}
    fun onDecoderInputFormatChanged(eventSnippet: EventSnippet, track: com.naver.prismplayer.player.quality.Quality) {}
}

/** Hands a player's analytics to its listeners, with the context the host sets for them. */
open class AnalyticsSink : PlayerAnalytics {
    private val listeners = mutableListOf<AnalyticsListener>()

    override var source: String? = null
    override var playbackMode: PlaybackMode? = null
    override var screenMode: ScreenMode? = null
    override var feedEndType: FeedEndType? = null

    /**
     * contains is checked first, so adding a listener that is already present returns false and it
     * is not called twice per report.
     */
    open fun addListener(listener: AnalyticsListener): Boolean = !listeners.contains(listener) && listeners.add(listener)

    open fun removeListener(listener: AnalyticsListener): Boolean = listeners.remove(listener)

    /**
     * Drops every listener; the context fields and the put values stay as they are.
     */
    open fun release() = listeners.clear()

    private val values = mutableMapOf<String, Any>()

    /** Sets one value of the player's analytics context under [key] (the last UI event, ...). */
    fun put(key: String, value: Any) {
        // A later put with the same key replaces the earlier value.
        values[key] = value
    }

    /* A player's reports, each handed to every listener. */
    fun onHeartbeat() = listeners.forEach { it.onProgress() }
    fun onMediaLoaded(media: com.naver.prismplayer.Media) = listeners.forEach { it.onMediaLoaded(media) }
    fun onEngineStateChanged(state: com.naver.prismplayer.player.PlayerControls.PlayerState) = listeners.forEach { it.onEngineStateChanged(state) }
    /**
     * previous is accepted, but listeners receive only the new state.
     */
    fun onStateChanged(previous: com.naver.prismplayer.player.PrismPlayerApi.PlayerState, state: com.naver.prismplayer.player.PrismPlayerApi.PlayerState) =
        listeners.forEach { it.onPlayerStateChanged(state) }
    fun onReset(changeMedia: Boolean) = listeners.forEach { it.onReset(changeMedia) }
    fun onVolumeChanged(volume: Float) = listeners.forEach { it.onVolumeChanged(volume) }
    fun onTimelineChanged() = listeners.forEach { it.onTimelineChanged() }
    /**
     * Example: an InputFormatChanged event with a video quality reaches each listener as
     * onAnalyticsEvent, then as onDecoderInputFormatChanged with a snippet holding that track and
     * the current wall-clock time. For a quality that is not a VideoTrack, the snippet's track is
     * null. Every other event stops after onAnalyticsEvent.
     */
    fun onAnalyticsEvent(event: com.naver.prismplayer.player.AnalyticsEvent) = listeners.forEach {
        it.onAnalyticsEvent(event)
        // A decoder's new input format: the quality it now decodes.
        val quality = (event as? com.naver.prismplayer.player.AnalyticsEvent.InputFormatChanged)?.quality ?: return@forEach
        it.onDecoderInputFormatChanged(EventSnippet(quality as? com.naver.prismplayer.player.quality.VideoTrack, System.currentTimeMillis()), quality)
    }

    companion object {
        /**
         * Exposed to Java as a static field; this one instance is shared by every caller that
         * falls back to it, listeners included.
         */
        @JvmField
        val empty = AnalyticsSink()

        /** The analytics of [player]; [empty] when there is no player. */
        @JvmStatic
        fun of(player: com.naver.prismplayer.player.PrismPlayerApi?): AnalyticsSink = player?.analytics ?: empty
    }
}
