/*
 * A single shared updater that tags any event with the LANDSCAPE screen orientation string.
 */
package com.naver.prismplayer.analytics.qoe

internal object LandscapeOrientationUpdater : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.screenOrientation("LANDSCAPE")
    }
}
