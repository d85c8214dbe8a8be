/*
 * ShortClipOverlayPip hides the shadow during the window's START entrance phase, shows it in other
 * phases, and calls unbind on release.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

/** The views of the overlay PiP window over its player: the window's shadow, and their release. */
interface OverlayPipController {
    fun hideShadow()

    fun showShadow()

    /** Stops following the window's state; the controller is not used again. */
    fun unbind()
}
