/*
 * Runs the wrapped action on the first invokeOnce only, until reset() allows it again.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

class OneShotAction<T>(private val action: (T) -> Unit) {

    private var consumed = false

    fun invokeOnce(value: T) {
        if (consumed) return

        consumed = true
        action(value)
    }

    fun reset() {
        consumed = false
    }
}
