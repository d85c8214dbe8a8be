package com.naver.prismplayer.live

import com.naver.prismplayer.player.PrismPlayerApi

/**
 * The live provider of a player that can play behind the live edge. It passes its provider's
 * calls on; a status it holds back while the player is behind the edge travels in an [Extra].
 */
class TimeMachineLiveProvider(
    private val player: PrismPlayerApi,
    private val liveProvider: LiveProvider
) : LiveProvider by liveProvider {

    /** A status held back until the player reaches it, with the metadata that came with it. */
    class Extra(val pendingStatus: LiveStatus?, val metadata: Any?)
}
