package com.naver.prismplayer.live

/*
 * The live parts that the player contract names; the live area fills them in.
 */

/** Tells a player how its live broadcast goes. */
interface LiveProvider {
    fun interface Observer {
        fun onLiveStatusChanged(status: LiveStatus)
    }

    val lastLiveStatus: LiveStatus?

    fun subscribe(observer: Observer)

    fun start()

    fun setPaused(paused: Boolean) {}
}
