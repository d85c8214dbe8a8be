/*
 * Names the two kinds of stream that UiContext.streamType can hold.
 */
package com.naver.prismplayer.ui

/** Whether the player is showing the content or an ad. */
enum class StreamType {
    CONTENT,
    AD
}
