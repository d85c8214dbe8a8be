/*
 * Keeps viewer-wide flags in one singleton that pages and players read and write directly. Each
 * flag is a plain field behind a getter and a setter, so the last caller to set it wins and every
 * reader sees that value until the next set. Nothing here resets the flags between pages.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.pager

/**
 * The viewer pager's shared state, read by the pages and the players: whether a swipe is under
 * way, whether the contents page is the selected one, the sound-button state carried across pages
 * and PiP, and when a page counts as shown.
 */
object PagerHelper {
    /** A page at least half on screen counts as shown (its standby clip may be heard). */
    private const val EXPOSED_RATIO = 0.5f

    private var swiping = false
    private var contentsPageSelected = false
    private var muteButtonClicked = false
    /**
     * Starts true, unlike the other flags, so the sound-on button is offered until something turns
     * it off.
     */
    private var soundOnButtonAvailable = true

    /**
     * The odd spelling is the name callers use.
     */
    fun isSwipping(): Boolean = swiping

    fun setSwipping(swiping: Boolean) {
        this.swiping = swiping
    }

    fun isContentsPageSelected(): Boolean = contentsPageSelected

    fun setContentsPageSelected(selected: Boolean) {
        contentsPageSelected = selected
    }

    fun isMuteButtonClicked(): Boolean = muteButtonClicked

    fun setMuteButtonClicked(clicked: Boolean) {
        muteButtonClicked = clicked
    }

    fun isSoundOnButtonAvailable(): Boolean = soundOnButtonAvailable

    fun setSoundOnButtonAvailable(available: Boolean) {
        soundOnButtonAvailable = available
    }

    /** Whether a page showing [exposureRatio] (0 to 1) of itself counts as shown. */
    fun isExposed(exposureRatio: Float): Boolean = exposureRatio >= EXPOSED_RATIO
}
