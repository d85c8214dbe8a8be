/*
 * Operator sugar: disposables += d adds to a CompositeDisposable, and isFalse negates an
 * AtomicBoolean.
 */
package com.naver.prismplayer.utils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    add(disposable)
}

val java.util.concurrent.atomic.AtomicBoolean.isFalse: Boolean get() = !get()
