/*
 * Carries the source view, an integer type and an optional payload to
 * PlayerEventListener.onViewEvent, as sent by ListenerSet.dispatchViewEvent.
 */
package com.naver.prismplayer.ui.listener

import android.view.View

open class ViewEvent @JvmOverloads constructor(
    val view: View,
    val type: Int,
    val payload: Any? = null
) {
    /**
     * Sixteen type constants, each the negative of its suffix, e.g. CODE_9 is -9.
     */
    companion object {
        const val CODE_1 = -1
        const val CODE_2 = -2
        const val CODE_3 = -3
        const val CODE_4 = -4

        const val CODE_5 = -5
        const val CODE_6 = -6
        const val CODE_7 = -7
        const val CODE_8 = -8

        const val CODE_9 = -9
        const val CODE_10 = -10
        const val CODE_11 = -11
        const val CODE_12 = -12

        const val CODE_13 = -13
        const val CODE_14 = -14
        const val CODE_15 = -15
        const val CODE_16 = -16
    }
}
