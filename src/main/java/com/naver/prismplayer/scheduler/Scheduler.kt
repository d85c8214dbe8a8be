/*
 * Routes every player-side handler to the single main-thread Handler, so code posted through
 * playerHandler, interval or post runs in order with the engines' callbacks. runOn runs inline
 * when already on the handler's thread, while post and schedule always defer. schedule returns a
 * Disposable that removes the pending runnable.
 */
package com.naver.prismplayer.scheduler

import android.os.Handler
import android.os.Looper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

/**
 * The threads the player runs on. The engines run on the main looper, which is also where their
 * listeners are called.
 */
object Scheduler {
    @JvmStatic
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    val playerLooper: Looper get() = Looper.getMainLooper()

    @JvmStatic
    val playerHandler: Handler get() = mainHandler

    /** The handler that periodic listeners (bandwidth samples) are called on. */
    @JvmStatic
    val interval: Handler get() = mainHandler

    @JvmStatic
    fun computation(): io.reactivex.Scheduler = Schedulers.computation()

    @JvmStatic
    fun main(): io.reactivex.Scheduler = AndroidSchedulers.mainThread()

    /** Runs [block] on [handler]'s thread, later. */
    @JvmStatic
    @JvmOverloads
    fun post(handler: Handler = mainHandler, block: () -> Unit) {
        handler.post(block)
    }

    /** Runs [block] at once when already on [handler]'s thread, else posts it there. */
    @JvmStatic
    fun runOn(handler: Handler, block: () -> Unit) {
        // When run inline, block has finished before runOn returns; when posted, it runs after the
        // current message.
        if (Looper.myLooper() == handler.looper) block() else handler.post(block)
    }

    /** Runs [block] on the main thread after [delayMs]; disposing the result cancels it. */
    @JvmStatic
    fun schedule(delayMs: Long, block: () -> Unit): Disposable {
        // Wrapped once so that removeCallbacks is given the very instance that was posted.
        val runnable = Runnable(block)
        mainHandler.postDelayed(runnable, delayMs)
        // Disposing after the block has run, or disposing twice, does nothing further.
        return Disposables.fromAction { mainHandler.removeCallbacks(runnable) }
    }

    @JvmStatic
    fun delayed(delayMs: Long, block: () -> Unit): Disposable = schedule(delayMs, block)
}

/** Throws unless called on the main thread. */
fun checkMainThread() {
    // The looper identity check holds for any caller, including background threads without a
    // looper, whose myLooper is null.
    check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on the main thread" }
}

/** Runs [block] on the main thread, later. */
fun post(block: () -> Unit) = Scheduler.post(Scheduler.mainHandler, block)

/** Runs [block] at once when on this handler's thread, else posts it there. */
fun Handler.postOn(block: () -> Unit) = Scheduler.runOn(this, block)

/** Runs [block] on the main thread after [delayMs]; disposing the result cancels it. */
fun schedule(delayMs: Long, block: () -> Unit) = Scheduler.schedule(delayMs, block)
