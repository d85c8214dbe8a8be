package com.navercorp.android.selective.livecommerceviewer.ui.live.view

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmController

/**
 * Passes each alert info straight to AlarmController.showAlarmAlert, letting the controller's
 * method be used as a (CalreDexViewerAlarmAlertInfo) -> Unit callback.
 */
internal class ShowAlarmAlertReference(private val receiver: AlarmController) : (CalreDexViewerAlarmAlertInfo) -> Unit {
    override fun invoke(alarmInfo: CalreDexViewerAlarmAlertInfo) {
        receiver.showAlarmAlert(alarmInfo)
    }
}
