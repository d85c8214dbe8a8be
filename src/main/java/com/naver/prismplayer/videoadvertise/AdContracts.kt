package com.naver.prismplayer.videoadvertise

/*
 * The ad parts that the player contract names; the ad area fills them in.
 */

/** Supplies the ads of a media. */
interface AdProvider

/** Requests ads for a media. */
interface AdsLoader {
    fun release() {}
}
