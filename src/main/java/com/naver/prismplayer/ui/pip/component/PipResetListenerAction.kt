/*
 * A PlayerEventListener extension lambda that reports the next button as unavailable, with no
 * specific reason.
 */
package com.naver.prismplayer.ui.pip.component

import com.naver.prismplayer.ui.listener.ListenerReason
import com.naver.prismplayer.ui.listener.PlayerEventListener

internal val resetListener: PlayerEventListener.() -> Unit = {
    onNextButtonChanged(false, ListenerReason.NONE)
}
