/*
 * Shows thumbnail playback for a media source with two stacked image views that cross-fade. load
 * resolves the source through the player's default loader and builds a controller for the media,
 * with this view's renderer as its listener. The renderer turns tile rectangles into image
 * matrices and sets bitmaps, queuing most updates to run on a timer aligned to whole wall-clock
 * seconds. play, pause and release drive both the controller and the fade animation. state goes
 * from IDLE to LOADING, LOADED, then PLAYING or PAUSED, with FINISHED and ERROR coming from the
 * controller, and returns to IDLE on release.
 */
package com.naver.prismplayer.ui.thumbnail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.naver.prismplayer.MediaLoader
import com.naver.prismplayer.MediaSource
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.Player
import com.naver.prismplayer.ui.component.LoadingProgressView
import com.naver.prismplayer.ui.extensions.fade
import com.naver.prismplayer.ui.thumbnail.ThumbnailController.ThumbnailListener
import com.naver.prismplayer.ui.utils.dpToPx
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class ThumbnailPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "ThumbnailPlayerView"
        private const val ANIMATION_DURATION_MS = 800L
    }

    interface StateChangedListener {
        fun onStateChanged(state: State)
    }

    enum class State {
        IDLE,
        LOADING,
        LOADED,
        PAUSED,
        PLAYING,
        FINISHED,
        ERROR
    }

    private var controller: ThumbnailController? = null
    private var fadeAnimator: ValueAnimator? = null
    private var animating = false
    private var playing = false


    /**
     * The two views swap on each cross-fade: the active one fades in on top while the other keeps
     * the previous frame beneath it.
     */
    private val imageViews: Array<ImageView> = arrayOf(
        ImageView(context),
        ImageView(context)
    )
    private var activeIndex = 0

    private val activeImageView: ImageView
        get() = imageViews[activeIndex]

    private val inactiveImageView: ImageView
        get() = imageViews[(activeIndex + 1) % imageViews.size]

    private val disposables = CompositeDisposable()
    private val loadingView: LoadingProgressView
    private val renderListener: ThumbnailListener

    private val progressSize = 34.dpToPx(context)
    private var needsRenderTimer = true

    var onStateChangedListener: StateChangedListener? = null

    var state = State.IDLE
        set(value) {
            // Listeners hear only real changes; setting the same state again is ignored.
            if (field != value) {
                Log.d(TAG, "onStateChanged: old=$field, new=$value")
                field = value
                onStateChangedListener?.onStateChanged(value)
            }
        }

    init {
        renderListener = ThumbnailRenderer()
        loadingView = LoadingProgressView(context)
        // Each image view is inserted at index 0, so the loading view added next stays on top.
        imageViews.forEach { addView(it, 0) }

        addView(loadingView, LayoutParams(progressSize, progressSize, Gravity.CENTER))
    }

    private fun startCrossFade() {
        val animator = fadeAnimator
        // A fade that is already running is left alone; the update that asked for it still lands
        // on the views, but without a new fade.
        if (animator?.isStarted == true) return
        animating = true
        // Flips which view is active and raises it; its alpha is then driven from 0 to 1 over 800
        // ms.
        activeIndex = (activeIndex + 1) % imageViews.size
        activeImageView.bringToFront()

        fadeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ANIMATION_DURATION_MS
            addUpdateListener { activeImageView.alpha = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    fadeAnimator = null
                    animating = false
                }
            })
            start()
        }
    }

    private fun stopAnimation() {
        animating = false
        needsRenderTimer = true
        fadeAnimator?.also {
            it.cancel()
            it.removeAllUpdateListeners()
            fadeAnimator = null
        }
        // Returns to view 0 on top with no timer; needsRenderTimer lets the next scheduled render
        // start a fresh one.
        activeIndex = 0
        activeImageView.bringToFront()
        disposables.clear()
    }

    inner class ThumbnailRenderer : ThumbnailListener {
        val matrix = Matrix()
        private var pendingAction: (() -> Unit)? = null

        private fun applyMatrix() {
            activeImageView.imageMatrix = matrix
            // During a fade, the view fading out keeps its old framing.
            if (!animating) {
                inactiveImageView.imageMatrix = matrix
            }
        }

        // Queues the action after any not yet run and starts a timer aligned to the next whole
        // second that runs them.
        private fun scheduleRender(invoke: () -> Unit) {
            val previous = pendingAction
            // Later actions are chained after earlier ones, so all updates since the last tick run
            // in order on the next tick.
            pendingAction = if (previous == null) invoke else { { previous(); invoke() } }
            if (needsRenderTimer) {
                needsRenderTimer = false
                // The first tick lands on the next whole second: at a clock reading ending in 300
                // ms the delay is 700 ms, and after that it repeats every 1000 ms.
                disposables.add(
                    Observable.interval(
                        1000 - System.currentTimeMillis() % 1000,
                        1000,
                        TimeUnit.MILLISECONDS
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            val action = pendingAction
                            pendingAction = null
                            action?.invoke()
                        }
                )
            }
        }

        override fun onRectChanged(rect: RectF, immediate: Boolean) {
            // Maps the tile's rectangle in the sheet onto the whole view, stretching it to fill;
            // the first tile is applied at once, while later ones wait for the timer and a fade.
            matrix.reset()
            matrix.setRectToRect(
                rect,
                RectF(
                    0f,
                    0f,
                    width.toFloat(),
                    height.toFloat()
                ),
                Matrix.ScaleToFit.FILL
            )
            if (immediate) {
                applyMatrix()
            } else {
                scheduleRender {
                    startCrossFade()
                    applyMatrix()
                }
            }
        }

        override fun onBitmap(bitmap: Bitmap?, force: Boolean) {
            loadingView.fade(0f)
            scheduleRender {
                startCrossFade()
                activeImageView.setImageBitmap(bitmap)
                // The view underneath also gets the bitmap when no fade is running or the caller
                // forces it, so both views show the same sheet.
                if (!animating || force) {
                    inactiveImageView.setImageBitmap(bitmap)
                }
            }

            // On the first bitmap the state passes through LOADED to PLAYING or PAUSED, so
            // listeners see both changes.
            if (state == State.LOADING) {
                state = State.LOADED
                state = if (playing) State.PLAYING else State.PAUSED
            }
        }

        override fun onError(e: Exception?) {
            Logger.warn(TAG, "onError: e = ${e?.message}")
            state = State.ERROR
        }

        override fun onFinished() {
            state = State.FINISHED
        }
    }

    fun load(source: MediaSource) {
        // Loads only from IDLE; release must be called before loading another source.
        if (state != State.IDLE) return

        Logger.info(TAG, "load: source=$source")
        stopAnimation()
        state = State.LOADING
        loadingView.alpha = 1f

        imageViews.forEach { it.setImageBitmap(null) }
        disposables.add(
            Player.player.defaultLoader.load(source, MediaLoader.LoadParameter())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ media ->
                    Logger.info(TAG, "load success: isLive=${media.isLive}")
                    // Clears the finished load subscription before the controller's updates can
                    // add render timers.
                    disposables.clear()

                    val c = if (media.isLive) {
                        ThumbnailPreview()
                    } else {
                        // Sprite tiles are framed by imageMatrix, which takes effect only with the
                        // MATRIX scale type.
                        imageViews.forEach { it.scaleType = ImageView.ScaleType.MATRIX }
                        SpriteThumbnailController()
                    }
                    c.view = renderListener
                    c.load(media)

                    // A play requested while loading is passed on to the new controller.
                    if (playing) {
                        c.play()
                    }
                    controller = c
                }, {
                    Logger.warn(TAG, "load fail: message=${it.message}")
                    state = State.ERROR
                    disposables.clear()
                })
        )
    }

    fun pause() {
        Logger.info(TAG, "pause:")
        playing = false
        controller?.pause()
        // The cross-fade freezes along with playback and is resumed by play.
        fadeAnimator?.pause()
        if (state == State.PLAYING) {
            state = State.PAUSED
        }
    }

    fun play() {
        Logger.info(TAG, "play:")
        playing = true
        controller?.play()
        fadeAnimator?.resume()
        if (state == State.PAUSED) {
            state = State.PLAYING
        }
    }

    fun release() {
        Logger.info(TAG, "release:")
        stopAnimation()
        playing = false
        // stop clears the controller's listener and cancels its image requests.
        controller?.stop()
        state = State.IDLE
    }
}
