/*
 * Click listeners that let one click through and drop the others that come too soon. Each
 * ThrottledClickListener keeps its own last-click time, so views given separate listeners throttle
 * separately, while setThrottledClickListeners shares one listener. Every public form ends in the
 * same class, with 500 ms by default.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import android.os.SystemClock
import android.view.View

private const val DEFAULT_THROTTLE_MILLIS = 500L

/** A click listener that drops every click that comes within [intervalMillis] of the last one it let through. */
private class ThrottledClickListener(
    private val intervalMillis: Long,
    private val onClick: (View) -> Unit
) : View.OnClickListener {
    /**
     * Zero means no click yet, so the first click always passes.
     */
    private var lastClickMillis = 0L

    override fun onClick(view: View) {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so setting the clock
        // cannot open or close the window.
        val now = SystemClock.elapsedRealtime()
        // With 500 ms and a last accepted click at 1000: a click at 1300 is dropped and leaves the
        // time at 1000, so one at 1500 passes. Dropped clicks do not extend the window.
        if (lastClickMillis != 0L && now - lastClickMillis < intervalMillis) return
        lastClickMillis = now
        onClick.invoke(view)
    }
}

fun View.setThrottledClickListener(intervalMillis: Long = DEFAULT_THROTTLE_MILLIS, onClick: (View) -> Unit) {
    setOnClickListener(ThrottledClickListener(intervalMillis, onClick))
}

/**
 * Same throttle as above, measured from the last click let through rather than waiting for clicks
 * to stop.
 */
fun View.setDebouncedClickListener(intervalMillis: Long = DEFAULT_THROTTLE_MILLIS, onClick: (View) -> Unit) =
    setThrottledClickListener(intervalMillis, onClick)

fun View.setOnSafeClickListener(onClick: (View) -> Unit) = setThrottledClickListener(onClick = onClick)

/** The views share one listener, so a click on any of them throttles them all. */
fun setThrottledClickListeners(vararg views: View, onClick: (View) -> Unit) {
    val listener = ThrottledClickListener(DEFAULT_THROTTLE_MILLIS, onClick)
    views.forEach { it.setOnClickListener(listener) }
}
