/*
 * Wraps a function as a Runnable, discarding its result.
 */
package com.naver.prismplayer.offline

internal class ActionRunnable<T>(private val action: () -> T) : Runnable {
    override fun run() {
        action()
    }
}
