/*
 * A one-value enum; ListenerReason below is only another name for it.
 */
package com.naver.prismplayer.ui.listener

enum class NextButtonType {
    NONE
}

typealias ListenerReason = NextButtonType
