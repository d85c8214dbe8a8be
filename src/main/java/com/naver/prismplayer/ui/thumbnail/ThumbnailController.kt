/*
 * Base for thumbnail controllers: holds the listener, the Picasso requests and the play state, and
 * drives playback with a main-thread tick that load starts. While the controller is attached and
 * playing, each tick advances currentPosition by 200 ms, up to endPosition, through the subclass's
 * seekTo. stop clears the tick, the listener and any pending requests.
 */
package com.naver.prismplayer.ui.thumbnail

import android.graphics.Bitmap
import android.graphics.RectF
import com.naver.prismplayer.Media
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

abstract class ThumbnailController {
    interface ThumbnailListener {
        fun onRectChanged(rect: RectF, immediate: Boolean)
        fun onBitmap(bitmap: Bitmap?, force: Boolean)
        fun onError(e: Exception?)
        fun onFinished()
    }

    companion object {
        const val MILLIS_PER_SECOND = 1000L
        private const val TICK_INTERVAL_MS = 200L

        /** The live thumbnail segment that [position] (ms from the track's start) falls in: one a second. */
        @JvmStatic
        fun toSegment(position: Long): Int = (position / MILLIS_PER_SECOND).toInt()
    }

    var mediaItem: Media? = null

    private val disposables = CompositeDisposable()
    private var attached = false
    private var playing = false
    private val durationSeconds: Long
        get() = duration / MILLIS_PER_SECOND

    var view: ThumbnailListener? = null
    protected val picasso: Picasso = Picasso.get()
    protected var requests = CopyOnWriteArrayList<Target>()

    val isPlaying: Boolean
        get() = playing

    var isAttached: Boolean
        get() = attached
        set(value) {
            attached = value
        }
    abstract var duration: Long
    abstract var endPosition: Long
    abstract val currentPosition: Long
    abstract fun seekTo(position: Long)

    open fun load(media: Media?) {
        disposables.clear()
        // The tick period is 200 ms divided by duration in whole seconds, so each wall second
        // moves duration ms of position: a duration of 5000 ticks every 40 ms, giving 25 ticks of
        // 200 ms, which is one 5000 ms tile a second.
        disposables.add(
            Observable.interval(
                TICK_INTERVAL_MS / durationSeconds,
                TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread()
            )
                .subscribe {
                    if (isAttached && isPlaying) {
                        val position = (currentPosition + TICK_INTERVAL_MS).coerceAtMost(endPosition)
                        seekTo(position)
                        // The position stays clamped at endPosition, so onFinished fires again on
                        // every tick until playback is paused or stopped.
                        if (currentPosition == endPosition) {
                            view?.onFinished()
                        }
                    }
                }
        )
    }

    open fun stop() {
        disposables.clear()
        // Nulling view silences callbacks from requests still in flight.
        view = null
        playing = false
        requests.forEach { Picasso.get().cancelRequest(it) }
        requests.clear()
    }

    fun play() {
        playing = true
    }

    fun pause() {
        playing = false
    }
}
