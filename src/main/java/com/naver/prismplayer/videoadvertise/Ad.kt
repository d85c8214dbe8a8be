package com.naver.prismplayer.videoadvertise

/**
 * One ad as the ad engine reports it.
 */
interface Ad {

    /** Milliseconds the ad has played so far. */
    fun elapsedTime(): Long
}
