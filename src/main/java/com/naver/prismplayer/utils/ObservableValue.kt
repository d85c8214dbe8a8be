/*
 * Holds one value and synchronously calls its observers, on the setting thread, when a different
 * value is set.
 */
package com.naver.prismplayer.utils

/** A value that tells its observers when it changes. */
open class ObservableValue<T>(initial: T) {
    private val observers = mutableListOf<(T) -> Unit>()

    open var value: T = initial
        set(value) {
            // Compares with ==, so setting an equal value notifies no one.
            if (field == value) return
            field = value
            // A copy is iterated, so observers may cancel or register while a notification is
            // running.
            observers.toList().forEach { it(value) }
        }

    /** Calls [observer] now with the current value and on every change until [Cancelable.cancel]. */
    fun observe(observer: (T) -> Unit): Cancelable {
        observers += observer
        observer(value)
        return Cancelable { observers -= observer }
    }
}

/** Something that can be stopped. */
fun interface Cancelable {
    fun cancel()
}
