/*
 * A single shared updater that tags any event with the PORTRAIT screen orientation string.
 */
package com.naver.prismplayer.analytics.qoe

internal object PortraitOrientationUpdater : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.screenOrientation("PORTRAIT")
    }
}
