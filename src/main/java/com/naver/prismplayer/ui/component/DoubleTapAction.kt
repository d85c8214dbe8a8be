/*
 * Two seek directions: REWIND goes back, FAST_FORWARD goes ahead.
 */
package com.naver.prismplayer.ui.component

/** The seek a double tap on either side of the player asks for. */
enum class DoubleTapAction {
    REWIND,
    FAST_FORWARD
}
