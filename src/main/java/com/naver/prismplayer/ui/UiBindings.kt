/*
 * Pairs two observable values into one callback, and hands back a single Cancelable so the caller
 * has one handle for both monitors.
 */
package com.naver.prismplayer.ui

import com.naver.prismplayer.utils.Cancelable
import com.naver.prismplayer.utils.ObservableValue
import com.naver.prismplayer.utils.monitor

object UiBindings {
    /** Calls [block] with both current values now and whenever either of them changes. */
    fun <A, B> bind(a: ObservableValue<A>, b: ObservableValue<B>, block: (Pair<A, B>) -> Unit): Cancelable {
        val first = a.monitor(false) { block(it to b.value) }
        val second = b.monitor(false) { block(a.value to it) }
        block(a.value to b.value)
        // Cancelling stops both monitors; stopping only one would leave block running on the other
        // value's changes.
        return Cancelable {
            first.cancel()
            second.cancel()
        }
    }
}
