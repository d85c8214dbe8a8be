/*
 * Checks CalreDexViewerAlarmHelper against an AlarmViewModel built as a java.lang.reflect.Proxy.
 * The proxy's handler answers the getters by method name, records setVisible arguments and returns
 * null for everything else. The first requestIsAlarmOnIfNeeded2 call reports the alarm off, emits
 * the channel's dialog info through showAlarmAlert and strips the noti parameter from the request
 * URL. The second call reports off again but emits nothing, since the parameter is gone.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.alarm

import androidx.lifecycle.MutableLiveData
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerAlarmHelperTest {
    @Test
    fun aNotificationQueryOpensTheAlarmDialogOnceAndLeavesTheUrl() {
        val requestInfo = CalreDexViewerRequestInfo("https://view.example/lives/1001?noti=true&tr=sim")
        val dialogInfo = CalreDexViewerAlarmAlertInfo(AlarmType.ALARM_ON, title = "channel")
        val visible = mutableListOf<Any?>()
        // Kotlin property reads reach the proxy under their Java getter names such as
        // getRequestInfo; any other member returns null, which only works for calls whose return
        // type allows it.
        val viewModel = Proxy.newProxyInstance(
            AlarmViewModel::class.java.classLoader, arrayOf(AlarmViewModel::class.java)
        ) { _, m, args ->
            when (m.name) {
                "getRequestInfo" -> requestInfo
                "getAlarmEnabledLive" -> MutableLiveData<Boolean>()
                "getChannelAlarmDialogInfo" -> dialogInfo
                "setVisible" -> visible.add(args!![0])
                else -> null
            }
        } as AlarmViewModel
        val helper = CalreDexViewerAlarmHelper(viewModel)
        val shown = mutableListOf<CalreDexViewerAlarmAlertInfo>()
        // observeForever collects every emission without needing a lifecycle owner.
        helper.showAlarmAlert.observeForever { shown += it }

        // Without login the alarm is off; the pending `noti` query then shows the channel's dialog.
        helper.requestIsAlarmOnIfNeeded2()
        assertEquals(listOf<Any?>(false), visible)
        assertEquals(listOf(dialogInfo), shown)
        assertEquals("https://view.example/lives/1001?tr=sim", requestInfo.url)

        // Repeating the call reports visibility again but leaves the dialog list at its single
        // entry.
        helper.requestIsAlarmOnIfNeeded2()
        assertEquals(listOf<Any?>(false, false), visible)
        assertEquals(listOf(dialogInfo), shown)
    }
}
