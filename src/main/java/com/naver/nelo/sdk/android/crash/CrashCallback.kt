/*
 * A fun interface, so Kotlin callers can pass a lambda that takes the Throwable.
 */
package com.naver.nelo.sdk.android.crash

/**
 * Told of every uncaught exception before it is reported.
 */
fun interface CrashCallback {
    fun onCrash(throwable: Throwable)
}
