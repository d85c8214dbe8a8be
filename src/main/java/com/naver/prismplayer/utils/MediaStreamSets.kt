package com.naver.prismplayer.utils

import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import java.util.Locale

/** One stream set (index 0) of [streams]. */
fun mediaStreamSetsOf(vararg streams: MediaStream): List<MediaStreamSet> = listOf(MediaStreamSet(0, streams.toList()))

/** A bitrate in kbps as bits per second. */
fun Int.toBitrate(): Int = this * 1000

/** The text trimmed and lower-cased; null when nothing is left. */
fun String.normalizedOrNull(): String? = trim().lowercase(Locale.US).takeIf { it.isNotEmpty() }
