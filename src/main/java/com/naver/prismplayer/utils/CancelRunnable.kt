/*
 * Wraps a Cancelable as a Runnable whose run() calls its cancel().
 */
package com.naver.prismplayer.utils

class CancelRunnable(private val cancelable: Cancelable) : Runnable {
    override fun run() {
        cancelable.cancel()
    }
}
