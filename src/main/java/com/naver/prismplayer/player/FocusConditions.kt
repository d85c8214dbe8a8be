package com.naver.prismplayer.player

import com.naver.prismplayer.utils.Cancelable

/*
 * The focus conditions under the names PlayerHandle.PlayerCondition builds them by.
 */

typealias AndCondition = ConjunctionCondition
typealias TimeCondition = TimeoutTask
typealias PriorityCondition = GotFocusTask
typealias GroupPriorityCondition = RequestFocusTask

/** Finishes when the first of its conditions does, and cancels the others. */
class OrCondition(private val conditions: List<PlayerHandle.PlayerCondition>) : CallbackAction() {
    override fun onStart(afterMs: Int) {
        conditions.forEach { condition ->
            condition.runAfter(afterMs) {
                cancel()
                finish()
            }
        }
    }

    override fun cancel() = conditions.forEach { it.cancel() }

    override fun toString() = conditions.joinToString(" or ")
}

/** Finishes on its [count]-th start (the first when no count is given). */
class ImmediateCondition(private val count: Int?) : CallbackAction() {
    private var started = 0

    override fun onStart(afterMs: Int) {
        if (++started >= (count ?: 1)) finish()
    }

    override fun cancel() {}

    override fun toString() = "immediately" + (count?.let { "($it)" } ?: "")
}

/** Removes [observer] from [observers] when cancelled. */
class ObserverRegistration<T>(private val observers: MutableCollection<T>, private val observer: T) : Cancelable {
    override fun cancel() {
        observers.remove(observer)
    }
}
