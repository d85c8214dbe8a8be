/*
 * Combines several player conditions into one callback action that finishes once every condition
 * has reported back through runAfter, and cancels all of them together.
 */
package com.naver.prismplayer.player

class ConjunctionCondition(
        private val conditions: List<PlayerHandle.PlayerCondition>
) : CallbackAction() {

    private var completed = 0

    override fun cancel() {
        conditions.forEach {
            it.cancel()
        }
    }

    override fun onStart(id: Int) {
        conditions.forEach { condition ->
            condition.runAfter(id) {
                // Only a count of callbacks is kept, so finish runs on whichever callback brings
                // it up to the list's size.
                completed++
                if (completed == conditions.size) {
                    finish()
                }
            }
        }
    }

    override fun toString(): String {
        return buildString {
            conditions.forEachIndexed { index, condition ->
                if (index > 0) append(" and ")
                append(condition.toString())
            }
        }
    }
}
