package com.naver.prismplayer.player.audio

/** Marks a parameter set that an audio pipeline applies to the played sound. */
interface AudioEffect
