/*
 * Kotlin helpers that parse, copy and edit Uris and their query parameters.
 */
package com.naver.prismplayer.utils

import android.net.Uri

fun String.toUri(): Uri = Uri.parse(this)

/** Null for a blank text. */
fun String.toUriOrNull(): Uri? = takeIf { it.isNotBlank() }?.let(Uri::parse)

/** A copy of this address, changed by [block]. */
fun Uri.buildUpon(block: Uri.Builder.() -> Unit): Uri = buildUpon().apply(block).build()

/** A copy of this address without the query parameter [key]; the other parameters keep their order. */
fun Uri.removeQueryParameter(key: String): Uri = buildUpon {
    // The block's receiver is the builder, so queryParameterNames and getQueryParameters read the
    // original Uri, which clearing leaves intact; every value of a repeated kept name comes back.
    clearQuery()
    queryParameterNames.filter { it != key }.forEach { name ->
        getQueryParameters(name).forEach { appendQueryParameter(name, it) }
    }
}

/** Appends the query parameter unless its value is null. */
fun Uri.Builder.appendQueryParam(param: Pair<String, Any?>): Uri.Builder = apply {
    param.second?.let { appendQueryParameter(param.first, it.toString()) }
}
