/*
 * Lists the option-sheet entries; defaultMenuItems returns all of them in declaration order, with
 * CANCEL last.
 */
package com.naver.prismplayer.ui.option

/** The entries of the player's option sheet. */
enum class MenuItemType {
    VIDEO_QUALITY,
    TEXT_TRACK,
    PLAYBACK_SPEED,
    SCALE_MODE,
    CANCEL;

    companion object {
        @JvmStatic
        fun defaultMenuItems(): List<MenuItemType> = values().toList()
    }
}
