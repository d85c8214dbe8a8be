/*
 * A stateless counterpart to SeekingStartUpdater that calls seeking with false on any event.
 */
package com.naver.prismplayer.analytics.qoe

internal object SeekingStopUpdater : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.seeking(false)
    }
}
