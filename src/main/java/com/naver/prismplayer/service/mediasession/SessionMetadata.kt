/*
 * Carries the title, artist, album and art that the session displays. Every field has a default,
 * so callers set only what they have.
 */
package com.naver.prismplayer.service.mediasession

import android.graphics.Bitmap

/** What the media session shows of the playing media; [keys] are metadata keys left unset. */
data class SessionMetadata @JvmOverloads constructor(
    val title: String? = null,
    val artist: String? = null,
    val album: String? = null,
    val art: Bitmap? = null,
    val keys: Collection<String> = emptySet()
)

/**
 * Another name for SessionMetadata; both refer to the same class.
 */
typealias MetaDataInfo = SessionMetadata
