/*
 * Adds a page callback to the PiP play/pause button, reporting each click before the inherited
 * toggle runs.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet

/**
 * The overlay's play/pause button: the PiP panel's button (a tap pauses a playing player and plays
 * a paused one), which also tells its page of each tap.
 */
class CalreDexCustomPlayControlButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CalreDexCustomPipPlayControlButton(context, attrs, defStyleAttr) {

    interface PlayControlListener {
        fun onPlayControlClick()
    }

    private var playControlListener: PlayControlListener? = null

    fun setPlayControlListener(listener: PlayControlListener) {
        playControlListener = listener
    }

    override fun performClick(): Boolean {
        // The listener runs before super.performClick, so it observes the player state from before
        // the toggle.
        playControlListener?.onPlayControlClick()
        return super.performClick()
    }
}
