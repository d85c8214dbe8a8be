/*
 * Maps a playback position to one tile of a sprite sheet and reports the tile's rectangle and
 * bitmap to the view. load keeps one stream config per concatenated part, or one for plain media,
 * and then seeks to zero. seekTo subtracts the start offset of the part the position falls in, and
 * loadTile picks the sheet URL and the tile. A new sheet is fetched through Picasso and its tile
 * is shown once the bitmap arrives; on the same sheet only the rectangle changes.
 */
package com.naver.prismplayer.ui.thumbnail

import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import com.naver.prismplayer.Media
import com.naver.prismplayer.StreamConfig
import com.naver.prismplayer.ui.UiDefaults
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class SpriteThumbnailController : ThumbnailController() {
    private var sprites: List<StreamConfig>? = null
    private var currentUri = Uri.EMPTY
    private var currentIndex = -1
    private var lastPosition = 0L
    override var endPosition = 0L
    override var duration = MILLIS_PER_SECOND

    override val currentPosition
        get() = lastPosition

    private fun loadTile(position: Long, config: StreamConfig) {
        // The sheet number is the tile count so far divided by tiles per sheet: with interval 1000
        // and a 5x5 sheet, position 63000 gives tile 63 on sheet 2. Positions past the last sheet
        // are ignored.
        val spriteIndex = (position / config.interval).toInt() / (config.columnCount * config.rowCount)
        if (spriteIndex >= config.urls.size) {
            return
        }
        val tileIndex = getTileIndex(position, config)
        val uri = config.urls[spriteIndex]
        // currentUri is set before the download finishes, so later positions on the same sheet
        // move the rectangle without waiting.
        if (currentUri != uri) {
            currentUri = uri
            val target = object : Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    // The first loaded bitmap marks the controller attached, which lets the base
                    // class tick start advancing.
                    isAttached = true
                    view?.onBitmap(bitmap, true)
                    showTile(tileIndex, config)
                }

                override fun onBitmapFailed(e: Exception?, drawable: Drawable?) {
                    view?.onError(e)
                }

                override fun onPrepareLoad(drawable: Drawable?) {
                }
            }
            requests.add(target)
            picasso.load(uri).into(target)
        } else {
            showTile(tileIndex, config)
        }
    }

    private fun showTile(index: Int, config: StreamConfig) {
        // A sheet is filled row by row, columnCount tiles to a row.
        val top = index / config.columnCount * config.tileHeight
        val left = index % config.columnCount * config.tileWidth
        val rect = RectF(
            left.toFloat(),
            top.toFloat(),
            (left + config.tileWidth).toFloat(),
            (top + config.tileHeight).toFloat()
        )
        // The rect is sent only when the tile changes, and it is sent as immediate when no tile
        // has been shown since load or stop.
        if (currentIndex != index) {
            view?.onRectChanged(rect, currentIndex == -1)
        }
        currentIndex = index
    }

    private fun findSpriteIndex(position: Long): Int {
        val media = mediaItem ?: return 0
        media.concatenatedMedia ?: return 0
        if (position > 0) {
            // Scans start offsets from the last one down, so a position exactly on an offset
            // belongs to the earlier part; non-positive positions and single media map to part 0.
            for (i in timestamps.size - 1 downTo 0) {
                if (position > timestamps[i]) {
                    return i
                }
            }
        }
        return 0
    }

    private fun getTileIndex(position: Long, config: StreamConfig): Int {
        val index = (position / config.interval).toInt()
        // Tile count modulo tiles per sheet: tile 63 on a 25-tile sheet gives 13, which is row 2,
        // column 3.
        return index - index / (config.columnCount * config.rowCount) * config.columnCount * config.rowCount
    }

    private val timestamps
        get() = mediaItem?.getStartOffsets() ?: emptyList()

    override fun load(media: Media?) {
        if (media == null) return

        mediaItem = media
        duration = media.mediaResource.streamConfig?.interval ?: MILLIS_PER_SECOND
        endPosition = media.durationInMsec
        val concatenatedMedia = media.concatenatedMedia
        sprites = if (concatenatedMedia != null) {
            concatenatedMedia.mapNotNull { it.mediaResource.streamConfig }.toList() ?: listOf(
                media.mediaResource.streamConfig ?: UiDefaults.INSTANCE.defaultSource
            )
        } else {
            listOf(media.mediaResource.streamConfig ?: UiDefaults.INSTANCE.defaultSource)
        }.takeIf { it.isNotEmpty() && it[0].urls.isNotEmpty() }
        // Reset so that the first rect after load is applied at once.
        currentIndex = -1

        seekTo(0L)
        currentUri = Uri.EMPTY

        super.load(media)
    }

    override fun stop() {
        super.stop()
        currentIndex = -1
        currentUri = Uri.EMPTY
    }

    override fun seekTo(position: Long) {
        sprites?.also {
            val spriteIndex = findSpriteIndex(position)
            val offset = timestamps.let { list ->
                if (spriteIndex in 0..list.lastIndex) {
                    list[spriteIndex]
                } else {
                    0L
                }
            }
            loadTile(position - offset, it[spriteIndex])
        }
        lastPosition = position
    }
}
