/*
 * Copies the viewport height stored at construction onto each event it is applied to.
 */
package com.naver.prismplayer.analytics.qoe

internal class ViewportHeightUpdater(
    private val height: Int
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.viewportHeight(height)
    }
}
