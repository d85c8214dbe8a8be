/*
 * Drives AlarmController through real InsertDialog instances hosted in a Robolectric
 * FragmentActivity. It records, in order, which AlarmListener callbacks each dialog choice
 * reaches. The listener adds a short tag to the shared calls list for the callbacks under test and
 * ignores the rest, so each assertion compares the whole call history so far. Dialogs are shown as
 * child fragments of a host fragment, and the main looper must be idled before each lookup because
 * the fragment transactions run on it.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.alarm

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.ui.common.dialog.common.InsertDialog
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import resources.R

@RunWith(RobolectricTestRunner::class)
class AlarmControllerTest {

    /**
     * Accumulates across both scenarios of the single test, so the second assertion's expected
     * list starts with the first scenario's two entries.
     */
    private val calls = mutableListOf<String>()

    private val listener = object : AlarmListener {
        override fun applyCommand(command: ToastMessage) { calls += "toast" }
        override fun clear() = Unit
        override fun handleEvent(event: ChannelOpenRequest) = Unit
        override fun onDismiss() { calls += "dismiss" }
        override fun onReset() { calls += "reset" }
        override fun setEnabled(isEnabled: Boolean) { calls += "enabled=$isEnabled" }
        override fun showMessage(str: String) = Unit
        override fun showWebView(modalWebViewRequestInfo: ModalWebViewRequestInfo) = Unit
        override fun updateFlags(isStatus: Boolean, isLink: Boolean, isProduct: Boolean) = Unit
    }

    @Test
    fun dialogsHandTheUsersChoiceToTheListener() {
        // Assigned before the controller or any dialog exists.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        // commitNow attaches the fragment synchronously, so its childFragmentManager can be used
        // by the controller right away.
        activity.supportFragmentManager.beginTransaction().add(fragment, "host").commitNow()
        val controller = AlarmController(fragment, listener)
        // Runs pending main-looper work so queued show and dismiss transactions take effect. It
        // then returns the view of the first InsertDialog among the host's child fragments, or
        // null when none is attached.
        fun shownView(): View? {
            shadowOf(Looper.getMainLooper()).idle()
            return fragment.childFragmentManager.fragments.filterIsInstance<InsertDialog>().firstOrNull()?.view
        }

        // News subscription: the night option checked, then confirmed.
        controller.showAlarmAlert(CalreDexViewerAlarmAlertInfo(AlarmType.NOTIFICATIONS_SUBSCRIBE_ON))
        // In the subscribe dialog, child 0 of the ll_content row is the checkbox clicked here;
        // confirming afterwards must both close the dialog and enable the alarm.
        var view = shownView()!!
        (view.findViewById<LinearLayout>(R.id.ll_content)!!.getChildAt(0) as CheckBox).performClick()
        view.findViewById<View>(R.id.tv_positive_btn)!!.performClick()
        // Order matters: onDismiss is recorded before setEnabled(true), and no dialog remains
        // attached afterwards.
        assertEquals(listOf("dismiss", "enabled=true"), calls)
        assertEquals(null, shownView())

        // Turning the channel alarm off resets it; a completion only hands its toast on.
        controller.showAlarmAlert(CalreDexViewerAlarmAlertInfo(AlarmType.ALARM_OFF, title = "channel"))
        view = shownView()!!
        // Confirming the off dialog closes it; its effect on the listener is checked later,
        // together with the completion's.
        view.findViewById<View>(R.id.tv_positive_btn)!!.performClick()
        assertEquals(null, shownView())
        // ALARM_OFF_COMPLETE carries only a snackBarInfo, which reaches applyCommand and is
        // recorded as toast after the reset.
        controller.showAlarmAlert(CalreDexViewerAlarmAlertInfo(AlarmType.ALARM_OFF_COMPLETE, snackBarInfo = ToastMessage.defaultInstance()))
        assertEquals(listOf("dismiss", "enabled=true", "reset", "toast"), calls)
    }
}
