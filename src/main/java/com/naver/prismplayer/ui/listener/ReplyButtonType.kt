/*
 * A one-value enum whose single constant is REPLAY.
 */
package com.naver.prismplayer.ui.listener

enum class ReplyButtonType {
    REPLAY
}
