/*
 * Checks CalreDexViewerLiveAlarmViewModel against a local NanoHTTPD server that records each
 * request as "METHOD uri?query" and answers 200 with an empty JSON object. setUp gives the SDK its
 * application context and starts the server before it builds the view model on a shared
 * ViewerViewModel store. Only after that does it feed in live info with id 7 and broadcastOwnerId
 * 300. Server calls finish on other threads, so idleUntil advances the main looper until the
 * expected LiveData value appears.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import android.os.Looper
import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import fenviria.viewer.ViewerViewModel
import fenviria.viewer.liveinfo.LiveInfoResult
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerLiveAlarmViewModelTest {

    /**
     * The list is synchronized because NanoHTTPD appends to it on its own threads while the test
     * reads it on the main thread.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = object : NanoHTTPD("localhost", 0) {
        override fun serve(session: IHTTPSession): Response {
            requests += "${session.method} ${session.uri}?${session.queryParameterString}"
            return newFixedLengthResponse(Response.Status.OK, "application/json", "{}")
        }
    }

    private val store = ViewerViewModel(CalreDexViewerRequestInfo("https://v.example/lives/7"))
    private lateinit var viewModel: CalreDexViewerLiveAlarmViewModel

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        LocalViewerApi.start(server)
        viewModel = CalreDexViewerLiveAlarmViewModel(store)
        store.setLiveInfo(Gson().fromJson("""{"id":7,"broadcastOwnerId":300,"nickname":"Shop"}""", LiveInfoResult::class.java))
    }

    @After
    fun tearDown() {
        LocalViewerApi.stop(server)
    }

    private fun idleUntil(condition: () -> Boolean) {
        // Runs at most 200 rounds, about 10 s of looper time and at least 2 s of real sleep. On
        // timeout it returns silently and leaves the next assertion to fail.
        repeat(200) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun theChannelAlarmTurnsOnWithTheChosenOptionsAndOffAgain() {
        viewModel.updateFlags(true, false, false) // the alarm dialog's options
        idleUntil { viewModel.alarmEnabledLive.value == true }
        // The owner id 300 sets the channel path and the live id 7 becomes broadcastId. The filter
        // keeps only channel calls, so other requests the view model makes do not affect the
        // check.
        assertEquals("POST /v1/channels/300/subscribe?broadcastId=7&shortclipId=0&nightPushAccepted=false&smartNotificationAccepted=true", requests.last { "/channels/" in it })
        assertEquals(AlarmType.ALARM_ON_COMPLETE, viewModel.showAlarmAlert.value?.alarmType)
        // Once the alarm is on, the dialog info it keeps offers the opposite action, ALARM_OFF.
        assertEquals(AlarmType.ALARM_OFF, viewModel.channelAlarmDialogInfo?.alarmType)

        viewModel.onReset() // turned off in the dialog
        idleUntil { viewModel.alarmEnabledLive.value == false }
        // Unsubscribing is a DELETE that carries only broadcastId and shortclipId, with none of
        // the notification flags.
        assertEquals("DELETE /v1/channels/300/unsubscribe?broadcastId=7&shortclipId=0", requests.last { "/channels/" in it })
        assertEquals(AlarmType.ALARM_OFF_COMPLETE, viewModel.showAlarmAlert.value?.alarmType)
    }
}
