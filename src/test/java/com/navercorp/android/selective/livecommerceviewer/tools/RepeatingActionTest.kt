/*
 * Runs RepeatingAction on an RxJava TestScheduler installed as the computation scheduler, so
 * virtual time drives every tick. A second start while running must not add a timer, stop halts
 * the ticks, and a later start waits a fresh initial delay.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

class RepeatingActionTest {
    private val scheduler = TestScheduler()

    init {
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    @Test
    fun ticksEachPeriodPausesOnStopAndResumesWithoutStacking() {
        var ticks = 0
        val action = RepeatingAction(period = 5000L, initialDelay = 5000L) { ticks++ }

        action.start()
        action.start()
        scheduler.advanceTimeBy(10_000L, TimeUnit.MILLISECONDS)
        // One tick at 5 s and one at 10 s; a doubled timer would give four.
        assertEquals(2, ticks)

        action.stop()
        assertTrue(action.isStopped)
        scheduler.advanceTimeBy(20_000L, TimeUnit.MILLISECONDS)
        assertEquals(2, ticks)

        action.start()
        scheduler.advanceTimeBy(5000L, TimeUnit.MILLISECONDS)
        assertEquals(3, ticks)
    }
}
