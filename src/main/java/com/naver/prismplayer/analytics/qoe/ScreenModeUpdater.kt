/*
 * Applies the screen mode string given at construction to each event passed in.
 */
package com.naver.prismplayer.analytics.qoe

internal class ScreenModeUpdater(
    private val mode: String
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.screenMode(mode)
    }
}
