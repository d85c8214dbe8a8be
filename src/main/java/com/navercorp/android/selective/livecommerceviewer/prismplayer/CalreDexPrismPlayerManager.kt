package com.navercorp.android.selective.livecommerceviewer.prismplayer

import com.naver.prismplayer.player.PrismPlayerApi

/** The viewer's player manager: the groups of player states that its callers test against. */
object CalreDexPrismPlayerManager {

    /** The states in which playback can go on, as the engine's PlayerState.isActive() holds them. */
    val activeStates: Set<PrismPlayerApi.PlayerState> =
        PrismPlayerApi.PlayerState.values().filter { it.isActive() }.toSet()
}
