/*
 * Repeats a fixed action every period milliseconds through an RxJava interval. start() does
 * nothing while an interval is active, and it subscribes again after stop().
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class RepeatingAction(
    val period: Long,
    private val initialDelay: Long = 0L,
    private val action: () -> Unit,
) {

    private var disposable: Disposable? = null

    fun start() {
        if (disposable != null && !requireNotNull(disposable).isDisposed) return

        disposable = Observable
            .interval(initialDelay, period, TimeUnit.MILLISECONDS)
            .subscribe(
                { action() }
            )
    }

    /**
     * This is true before the first start(), because no subscription exists yet.
     */
    val isStopped: Boolean
        get() = if (disposable != null) requireNotNull(disposable).isDisposed else true

    fun stop() {
        if (disposable != null) requireNotNull(disposable).dispose()
    }

}
