/*
 * Singleton factory that returns a new, empty mutable set of player states on every call.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import com.naver.prismplayer.player.PrismPlayerApi

internal object ListenerSetFactory : () -> MutableSet<PrismPlayerApi.PlayerState> {
    override fun invoke(): MutableSet<PrismPlayerApi.PlayerState> {
        return mutableSetOf()
    }
}
