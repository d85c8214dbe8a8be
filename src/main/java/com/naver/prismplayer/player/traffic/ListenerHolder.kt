/*
 * Pairs a bandwidth listener with the handler it runs on and a one-way cancelled flag checked
 * before posting.
 */
package com.naver.prismplayer.player.traffic

import android.os.Handler
import com.google.android.exoplayer2.upstream.BandwidthMeter

internal class ListenerHolder(
    val handler: Handler,
    val listener: BandwidthMeter.EventListener
) {
    var cancelled: Boolean = false
        private set

    fun cancel() {
        cancelled = true
    }
}
