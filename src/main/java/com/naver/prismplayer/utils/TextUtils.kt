package com.naver.prismplayer.utils

/** Null for an empty text. */
fun String.nullIfEmpty(): String? = ifEmpty { null }
