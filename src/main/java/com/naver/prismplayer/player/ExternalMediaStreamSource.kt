package com.naver.prismplayer.player

/**
 * Marks a source that is brought from outside the player's loaders and played as it is; the
 * ExoPlayer engine gives it no audio effects.
 */
interface ExternalMediaStreamSource
