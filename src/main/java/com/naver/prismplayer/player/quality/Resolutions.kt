/*
 * Maps a frame's short side to its profile height through standardHeight; the Int extension does
 * the same.
 */
package com.naver.prismplayer.player.quality

/** The profile height (480, 720, 1080, ...) of a frame whose short side is [shortSide]. */
fun resolutionOf(shortSide: Int): Int = standardHeight(shortSide)

internal fun Int.heightForProfile(): Int = resolutionOf(this)
