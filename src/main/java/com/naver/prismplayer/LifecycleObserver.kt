/*
 * Reports the app's foreground state from the process lifecycle, either as a snapshot or as a
 * stream of changes. The lifecycle observer is added and removed on the main thread, as androidx
 * Lifecycle requires.
 */
package com.naver.prismplayer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/** The app's foreground/background state, from the process lifecycle. */
object LifecycleObserver {
    private val lifecycle: Lifecycle get() = ProcessLifecycleOwner.get().lifecycle

    /**
     * STARTED or RESUMED counts as foreground; CREATED and below count as background.
     */
    fun currentLifecycle(): AppState =
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) AppState.FOREGROUND else AppState.BACKGROUND

    /** Emits on every change between foreground and background until disposed. */
    fun lifecycleChanges(): Observable<AppState> = Observable.create<AppState> { emitter ->
        val observer = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) = emitter.onNext(AppState.FOREGROUND)
            override fun onStop(owner: LifecycleOwner) = emitter.onNext(AppState.BACKGROUND)
        }
        // A newly added observer is brought up to the current state, so a subscriber in the
        // foreground gets FOREGROUND at once.
        lifecycle.addObserver(observer)
        emitter.setCancellable { lifecycle.removeObserver(observer) }
    }.subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread())
}
