package com.naver.prismplayer.utils

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)

/** Null for a blank text. */
fun String.toUriOrNull(): Uri? = takeIf { it.isNotBlank() }?.let(Uri::parse)
