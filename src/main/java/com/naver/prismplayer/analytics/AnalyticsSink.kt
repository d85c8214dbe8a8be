package com.naver.prismplayer.analytics

/*
 * The analytics parts that the player contract names; the analytics area fills them in.
 */

/** Receives playback analytics of a player. */
interface AnalyticsListener {
    fun onPlayerStateChanged(state: com.naver.prismplayer.player.PrismPlayerApi.PlayerState) {}
}

/** Hands a player's analytics to its listeners. */
open class AnalyticsSink {
    private val listeners = mutableListOf<AnalyticsListener>()

    open fun addListener(listener: AnalyticsListener): Boolean = !listeners.contains(listener) && listeners.add(listener)

    open fun removeListener(listener: AnalyticsListener): Boolean = listeners.remove(listener)

    open fun release() = listeners.clear()

    companion object {
        @JvmField
        val empty = AnalyticsSink()
    }
}
