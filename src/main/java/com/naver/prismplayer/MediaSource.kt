package com.naver.prismplayer

import android.net.Uri

/**
 * What a caller asks a player to play: an id or address that a [MediaLoader] turns into a
 * [Media]. [MediaSourceWrapper] carries a Media that is already loaded.
 */
open class MediaSource @JvmOverloads constructor(
    val id: String? = null,
    val uri: Uri? = null,
    val extras: Map<String, Any> = emptyMap()
) {
    companion object {
        @JvmField
        val EMPTY = MediaSource()
    }
}

class MediaSourceWrapper(val media: Media) : MediaSource(media.mediaUrl)

/** Options that come with a prepare call. */
open class PrepareOptions

class MediaLoaderOptions(val loader: PlayerEventSource) : PrepareOptions()

/** Loads the [Media] of a [MediaSource]. */
interface MediaLoader {
    class LoadParameter @JvmOverloads constructor(val extras: Map<String, Any> = emptyMap())

    fun load(source: MediaSource, param: LoadParameter): io.reactivex.Single<Media>
}
