/*
 * Helpers shared by the page tests: WAV bytes, and ways to move the Robolectric main looper along
 * with real time while the player works on its own threads. runUntil and run interleave looper
 * idling with real sleeps. fingerTap and finger send touch events through a view's root view at
 * window coordinates, then run the looper so the gesture timers fire.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.player

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.naver.prismplayer.toneWav
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Media the page tests serve: 16-bit mono PCM at 8 kHz in a WAV file, which plays without a decoder. */
object TestMedia {
    /**
     * The byte length follows seconds.
     */
    fun wav(seconds: Int): ByteArray = toneWav(seconds)

    /** Runs the main looper until [condition] holds, for up to 30 seconds. */
    fun runUntil(condition: () -> Boolean) {
        // The deadline is wall-clock time, because idling advances only the looper's clock; on
        // timeout the method just returns.
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /** Lets the page run [ms], its clock at the pace of the player's (real) time. */
    fun run(ms: Long) = repeat((ms / 20).toInt()) {
        // ms below 20 runs no rounds. For example, 700 runs 35 rounds, each idling 20 ms and
        // sleeping 20 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }

    /** A finger's tap at the middle of [view], through its window as the touch screen hands it. */
    fun fingerTap(view: View) {
        // getLocationInWindow gives the top-left corner in window coordinates, which the root
        // view's dispatchTouchEvent uses.
        val location = IntArray(2).also(view::getLocationInWindow)
        val x = location[0] + view.width / 2f
        val y = location[1] + view.height / 2f
        val downTime = SystemClock.uptimeMillis()
        // Down and up share one downTime, so they form a single gesture; the 100 ms between them
        // keeps it a tap rather than a long press.
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0))
        run(100)
        view.rootView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        run(700) // a single tap is confirmed once no second one came, and the controls fade in or out
    }

    /** A finger on seek bar [bar], through its window: each call is its next action, at a share of the bar's track. */
    fun finger(bar: View): (action: Int, share: Float) -> Unit {
        val location = IntArray(2).also(bar::getLocationInWindow)
        // Every event this finger sends shares one downTime, so down, moves and up form one
        // gesture.
        val downTime = SystemClock.uptimeMillis()
        return { action, share ->
            val x = location[0] + bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * share
            bar.rootView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, location[1] + bar.height / 2f, 0))
            run(100)
        }
    }
}
