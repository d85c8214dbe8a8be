/*
 * Names the two finish screens a player view can choose between.
 */
package com.naver.prismplayer.ui

/** What the player view shows when the media finishes. */
enum class FinishBehavior {
    REPLAY_VIEW,
    NEXT_VIDEO
}
