/*
 * Requests seek-preview thumbnails from a ThumbnailTrack through Picasso and passes each loaded
 * Bitmap to successCallback. updatePosition turns a seek-bar position into a thumbnail index in
 * seconds and calls loadThumbnail. loadThumbnail reuses a cached Target for the same index or a
 * nearby requested one, and otherwise starts a new request. Pending Targets stay in targets until
 * one of them delivers a bitmap. At that point all pending requests are cancelled and that Target
 * moves into the cache.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.collection.LruCache
import com.naver.prismplayer.ThumbnailTrack
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.ui.UiContext
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import logging.Logger as ViewerLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * LiveThumbnailLoader
 * @property liveThumbnail 라이브 썸네일 정보
 * @property successCallback 이미지가 로드될 때 콜백
 */
class LiveThumbnailLoader(
    private val uiContext: UiContext,
    private val liveThumbnail: ThumbnailTrack,
    private val successCallback: (bitmap: Bitmap) -> Unit,
) {
    companion object {
        const val LOG_TAG = "LiveThumbnailLoader"
    }

    /**
     * 요청된 index 정보 및 이미지를 보관하기 위한 LruCache
     */
    inner class ThumbnailCache : LruCache<Int, Target>(100) {

        val requestedIndexes = ArrayList<Int>()

        fun putTarget(index: Int, target: Target) {
            requestedIndexes.add(index)
            put(index, target)
        }

        fun resetCache() {
            requestedIndexes.clear()
            evictAll()
        }
    }

    /**
     * 썸네일 이미지를 Picasso로 가져오기 위한 Target을 관리하는 Map
     */
    private val targets = ConcurrentHashMap<Int, Target>()
    private val cache = ThumbnailCache()

    /**
     * 프로그레스바 이동될 때 요청될 라이브 썸네일 이미지 위치와 시간과의 차이 시간을 구하기 위한 기준 position
     */
    var basePosition: Long = 0

    /**
     * 썸네일을 로드할 주기
     */
    var thumbnailStep = 1

    fun updatePosition(
        seekBarWidth: Int,
        currentSeekBarPosition: Int,
        isFirstPositionUpdate: Boolean,
    ) {
        // For example, 1,800,000 ms over 600 px gives 3000 ms, which is a step of 3 seconds.
        // 600,000 ms over 1000 px gives 0, which is raised to 2. Without a known duration nothing
        // is loaded.
        if (!isFirstPositionUpdate) {
            val duration = uiContext.player?.duration ?: 0L
            if (duration <= 0) {
                return
            }

            val timeInterval = duration / seekBarWidth
            thumbnailStep =
                TimeUnit.MILLISECONDS.toSeconds(timeInterval).toInt().coerceIn(2..30)

            // basePosition now equals the current position, so this call moves by zero. Clearing
            // targets forgets pending Targets without cancelling them.
            this.basePosition = currentSeekBarPosition.toLong()
            targets.clear()
            cache.resize(duration.toInt() / thumbnailStep)
        }

        // With basePosition 10000, current 15500 and bufferedPosition 60000, nextIndex is 5,
        // forward is true and index 65 is loaded.
        val positionMoved = currentSeekBarPosition - basePosition
        var nextIndex = (positionMoved / 1000).toInt()

        val forward = nextIndex > 0
        nextIndex = when {
            nextIndex > 0 -> nextIndex.coerceAtLeast(nextIndex)
            else -> nextIndex.coerceAtMost(-nextIndex)
        }

        val next = (currentPosition() / 1000 + nextIndex).toInt()
        loadThumbnail(next, forward)
    }

    fun loadThumbnail(nextPosition: Int, forward: Boolean) {
        val thumbnail = cache.get(nextPosition)
        if (thumbnail != null) {
            Picasso.get()
                .load(liveThumbnail.getUri(nextPosition.toLong()))
                .into(thumbnail)
            return
        } else {
            // only the first requested index within one step of the position is reused
            for (requestedIndex in cache.requestedIndexes) {
                val minIndex = nextPosition - thumbnailStep
                val maxIndex = nextPosition + thumbnailStep
                // The window trails the direction of travel: moving forward with index 65 and step
                // 2 accepts 63..65, otherwise 65..67.
                val front = if (forward) nextPosition else maxIndex
                val back = if (forward) minIndex else nextPosition
                if (requestedIndex in back..front) {
                    val temp = cache.get(requestedIndex)
                    if (temp != null) {
                        Picasso.get()
                            .load(liveThumbnail.getUri(nextPosition.toLong()))
                            .into(temp)
                    }
                    break
                }
            }
        }

        // Only one pending request is kept per index.
        if (targets.containsKey(nextPosition)) return

        val target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                bitmap?.let {
                    // The Target is cached under its index. If it is still pending, all pending
                    // requests, itself included, are removed and cancelled, and the callback runs
                    // either way.
                    cache.putTarget(nextPosition, this)
                    if (targets.containsKey(nextPosition)) {
                        for (thumbnailTarget in targets) {
                            val target = targets.remove(thumbnailTarget.key)
                            if (target != null) {
                                Picasso.get().cancelRequest(target)
                            }
                        }
                    }
                    successCallback.invoke(it)
                }
            }

            // A failed Target stays in targets, so this index is skipped until updatePosition
            // clears the map.
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                Logger.e(
                    LOG_TAG,
                    "onBitmapFailed target uri = ${liveThumbnail.getUri(nextPosition.toLong())}, e = ${e?.message}"
                )
                ViewerLogger.error(
                    LOG_TAG,
                    "onBitmapFailed target uri = ${liveThumbnail.getUri(nextPosition.toLong())}, e = ${e?.message}",
                    e
                )
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                // no-op
            }
        }
        // Picasso holds Targets weakly, so this map keeps the Target alive until it loads.
        targets[nextPosition] = target
        Picasso.get()
            .load(liveThumbnail.getUri(nextPosition.toLong()))
            .into(target)
    }

    private fun currentPosition(): Long = uiContext.player?.bufferedPosition ?: 0

    fun clearCache() {
        cache.resetCache()
    }
}
