/*
 * Exercises PipController against an activity that records every PictureInPictureParams it
 * receives, with a Fake player whose state is PLAYING. The test enters picture-in-picture and
 * reports a video size through the PlayerListener the controller added to the fake. It then lets
 * the main looper run so the action buttons are set. Last, it fires each action's intent at the
 * receivers registered on the application and checks which media-control codes reached the
 * ActionDelegate.
 */
package com.naver.prismplayer.ui.pip

import android.app.Activity
import android.app.PictureInPictureParams
import android.os.Looper
import android.util.Rational
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PipControllerTest {
    /**
     * Both entry points append to params, so params.last() is always the latest params, whichever
     * call the controller used. A maximum of three actions leaves room for the three buttons
     * checked below.
     */
    class RecordingActivity : Activity() {
        val params = mutableListOf<PictureInPictureParams>()
        override fun getMaxNumPictureInPictureActions() = 3
        override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean {
            this.params += params
            return super.enterPictureInPictureMode(params)
        }
        override fun setPictureInPictureParams(params: PictureInPictureParams) {
            this.params += params
            super.setPictureInPictureParams(params)
        }
    }

    @Test
    fun pipKeepsTheRatioInRangeAndItsButtonsReachTheDelegate() {
        val activity = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        val controls = mutableListOf<Int>()
        val controller = PipController(activity, object : BasePipController.ActionDelegate {
            override fun onMediaControl(actionType: Int) { controls += actionType }
        })
        val fake = Fake().apply { values["state"] = PrismPlayerApi.PlayerState.PLAYING }
        controller.player = fake.of()
        controller.onResume()
        // The result starts as a non-null sentinel, so assertNull proves that the callback ran and
        // passed null.
        var result: Throwable? = Throwable("not called")
        controller.enterPictureInPicture(null) { result = it }
        assertNull(result)
        assertTrue(controller.isInPipMode())
        // No video size has been reported yet, so the ratio is 16:9.
        assertEquals(Rational(16, 9), activity.params.last().aspectRatio)

        // the player reports its video size through the listener the controller registered
        val listener = fake.calls.first { it.first == "addPlayerListener" }.second[0] as PlayerListener
        // Android accepts picture-in-picture ratios only up to 2.39:1. The test expects a 3000 x
        // 1000 (3:1) video to be limited to 2.39:1, written here as 2,390,000 / 1,000,000.
        listener.onVideoSizeChanged(3000, 1000, 0, 1f)
        assertEquals(Rational(2_390_000, 1_000_000), activity.params.last().aspectRatio)

        // Ten milliseconds of looper time run the posted update that puts the action buttons into
        // the params.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        val actions = activity.params.last().actions
        assertEquals(listOf("오디오모드", "정지", "다음영상"), actions.map { it.title.toString() })
        val receivers = shadowOf(activity.application).registeredReceivers
        // Each action's PendingIntent is unwrapped to its saved intent and handed straight to
        // every application receiver whose filter names that action, in button order.
        actions.forEach { action ->
            val intent = shadowOf(action.actionIntent).savedIntent
            receivers.filter { it.intentFilter.hasAction(intent.action) }.forEach { it.broadcastReceiver.onReceive(activity, intent) }
        }
        // The codes arrive in button order, one per action.
        assertEquals(listOf(3, 2, 4), controls)
        controller.onPause()
    }
}
