package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import com.naver.prismplayer.player.f2_2

/**
 * Each call returns a new, empty mutable set, so callers never share listener storage.
 */
internal object ListenerSetFactory : () -> MutableSet<f2_2.d_2> {
    override fun invoke(): MutableSet<f2_2.d_2> {
        return mutableSetOf()
    }
}
