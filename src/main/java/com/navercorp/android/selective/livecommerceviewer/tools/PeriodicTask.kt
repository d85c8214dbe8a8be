/*
 * Runs one action every period milliseconds on an RxJava interval after initialDelay. The last
 * action given is kept, so restart() can resume it after cancel().
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * 밀리초 단위의 주기 작업을 관리하는 클래스입니다.
 */
class PeriodicTask(
    private val period: Long,
    private val initialDelay: Long = 0L,
) {
    private var action: (() -> Unit)? = null
    private var disposable: Disposable? = null

    fun schedule(action: (() -> Unit)?) {
        if (action == null) return
        // Disposing the running interval first keeps only one subscription firing.
        if (disposable != null && !requireNotNull(disposable).isDisposed) {
            cancel()
        }

        this.action = action
        disposable = Observable
            .interval(initialDelay, period, TimeUnit.MILLISECONDS)
            .subscribe(
                { action.invoke() }
            )
    }

    /**
     * If schedule was never given a non-null action, this does nothing.
     */
    fun restart() {
        schedule(action)
    }

    fun cancel() {
        if (disposable != null) requireNotNull(disposable).dispose()
    }
}
