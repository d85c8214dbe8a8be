package com.naver.prismplayer.utils

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)

/** Null for a blank text. */
fun String.toUriOrNull(): Uri? = takeIf { it.isNotBlank() }?.let(Uri::parse)

/** A copy of this address, changed by [block]. */
fun Uri.buildUpon(block: Uri.Builder.() -> Unit): Uri = buildUpon().apply(block).build()

/** Appends the query parameter unless its value is null. */
fun Uri.Builder.appendQueryParam(param: Pair<String, Any?>): Uri.Builder = apply {
    param.second?.let { appendQueryParameter(param.first, it.toString()) }
}
