/*
 * Declares the live status contract: an observer interface, the last status seen, subscription and
 * start, and an optional pause hook.
 */
package com.naver.prismplayer.live

/*
 * The live provider that the player contract names; the live area fills it in.
 */

/** Tells a player how its live broadcast goes. */
interface LiveProvider {
    fun interface Observer {
        fun onLiveStatusChanged(status: LiveStatus)
    }

    val lastLiveStatus: LiveStatus?

    fun subscribe(observer: Observer)

    fun start()

    /**
     * Does nothing unless an implementation overrides it.
     */
    fun setPaused(paused: Boolean) {}
}
