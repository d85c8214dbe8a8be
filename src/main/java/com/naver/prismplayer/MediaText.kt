package com.naver.prismplayer

import android.net.Uri

/** A side-loaded subtitle of a [Media]. */
data class MediaText @JvmOverloads constructor(
    val uri: Uri,
    val language: String? = null,
    val label: String? = null,
    val id: String = uri.toString(),
    val type: String? = null,
    val text: String? = null,
    val fanName: String? = null,
    val mimeType: String? = null,
    val selectionFlags: Int = 0
) {
    val isEmpty: Boolean get() = uri == Uri.EMPTY && text.isNullOrEmpty()
}

/** A multi-track (multi-view) entry and the set of them a [Media] carries. */
data class MultiTrack @JvmOverloads constructor(val id: String, val trackId: String? = null, val isDefault: Boolean = false)

data class CaptionInfo @JvmOverloads constructor(
    val defaultId: String? = null,
    val tracks: List<MultiTrack> = emptyList(),
    val enabled: Boolean = tracks.isNotEmpty()
)
