/*
 * Aliases of observe and value, plus a variant that can skip the immediate first callback.
 */
package com.naver.prismplayer.utils

/** Like [ObservableValue.observe], but the current value is passed on first only when [replay]. */
fun <T> ObservableValue<T>.monitor(replay: Boolean, observer: (T) -> Unit): Cancelable {
    var skip = !replay
    // observe calls back at once with the current value, and that first call only clears skip.
    return observe { if (skip) skip = false else observer(it) }
}

fun <T> ObservableValue<T>.currentValue(): T = value

val <T> ObservableValue<T>.current: T get() = value

/** The same as [ObservableValue.observe]: the current value first, then every change. */
fun <T> ObservableValue<T>.subscribe(observer: (T) -> Unit): Cancelable = observe(observer)
