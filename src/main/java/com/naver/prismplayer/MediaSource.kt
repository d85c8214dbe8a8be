/*
 * Defines the sources a caller asks to play and the loader contract that turns them into a Media.
 * Sources nest: a TransformedMediaSource wraps another source and adds a step after loading.
 * transform instead folds that step into a LiveMediaSource that has no transformer yet, keeping
 * the live type visible to loaders.
 */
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
    /** The address to play, as a string. */
    val url: String? get() = uri?.toString()

    /** A title to show for the source, when it has one. */
    open val title: String? get() = null

    companion object {
        @JvmField
        val EMPTY = MediaSource()
    }
}

/**
 * Its id is taken from the wrapped media's mediaUrl, and the default loader returns that media
 * without any request.
 */
class MediaSourceWrapper(val media: Media) : MediaSource(media.mediaUrl)

/** A stream address played as it is: it loads as a [Media] of that one stream. */
open class UrlMediaSource @JvmOverloads constructor(url: String, id: String? = null) : MediaSource(id, Uri.parse(url))

/**
 * The stream address of a broadcast: live until it ends ([isLive] false for its replay); its loaded
 * [Media] goes through [transformer] when it has one ([transform] keeps a live source live).
 */
class LiveMediaSource @JvmOverloads constructor(
    id: String?,
    url: String,
    val isLive: Boolean = true,
    val isLowLatency: Boolean = false,
    val transformer: ((Media) -> Media)? = null
) : UrlMediaSource(url, id)

/** [source], whose loaded [Media] is handed through [block] before it plays. */
class TransformedMediaSource(val source: MediaSource, val block: (Media) -> Media) :
    MediaSource(source.id, source.uri, source.extras) {
    /**
     * The title comes from the wrapped source, so, for example, an AudioMediaSource's title
     * survives a transform.
     */
    override val title: String? get() = source.title
}

fun MediaSource.transform(block: (Media) -> Media): MediaSource = when {
    // A LiveMediaSource without a transformer is rebuilt with block as its transformer, keeping
    // its id, url, live and low-latency flags and its type. A second transform, or any other
    // source, is wrapped in a TransformedMediaSource instead.
    this is LiveMediaSource && transformer == null -> LiveMediaSource(id, url!!, isLive, isLowLatency, block)
    else -> TransformedMediaSource(this, block)
}

/** Options that come with a prepare call. */
open class PrepareOptions

class MediaLoaderOptions(val loader: PlayerEventSource) : PrepareOptions()

/** Loads the [Media] of a [MediaSource]. */
interface MediaLoader {
    /**
     * Extras default to empty; the default loader never reads them.
     */
    class LoadParameter @JvmOverloads constructor(val extras: Map<String, Any> = emptyMap())

    fun load(source: MediaSource, param: LoadParameter): io.reactivex.Single<Media>
}
