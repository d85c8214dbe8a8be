package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.CalreDexViewerAlarmHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import datastore.DataStore
import shortclip.ShortClipResult

internal class CalreDexViewerShortClipAlarmViewModel(override val dataStore: DataStore) :
    ShortClipBaseViewModel(),
    AlarmListener,
    AlarmViewModel,
    DefaultLifecycleObserver {

    /**
     * This init runs before alarmHelper below is assigned, because Kotlin runs initializers in
     * declaration order; initialize must not reach alarmHelper.
     */
    init {
        initialize()
    }

    private val alarmHelper = CalreDexViewerAlarmHelper(this)

    val alarmHelperLifecycleObserver: DefaultLifecycleObserver = alarmHelper

    /**
     * The cast always succeeds because alarmHelperLifecycleObserver is assigned alarmHelper just
     * above.
     */
    val showAlarmAlert: LiveData<CalreDexViewerAlarmAlertInfo> =
        (alarmHelperLifecycleObserver as CalreDexViewerAlarmHelper).showAlarmAlert

    val showDeviceNaverNotificationSettingDialog: LiveData<Unit> =
        (alarmHelperLifecycleObserver as CalreDexViewerAlarmHelper).showDeviceNaverNotificationSettingDialog

    override val viewModel: CalreDexBaseViewModel = this

    override val channelAlarmDialogInfo: CalreDexViewerAlarmAlertInfo?
        get() {
            // Null until the alarm type flag is known; the dialog uses the opposite of the current
            // flag, as in AlarmType.from(!flag).
            val flag = alarmTypeFlag.value ?: return null
            val alarmType = AlarmType.from(!flag)
            // Null until the short clip result has loaded, so no dialog info can be built before
            // then.
            val shortClipResult = dataStore.shortClipResult.value ?: return null
            return CalreDexViewerAlarmAlertInfo(alarmType, shortClipResult)
        }

    override fun onDismiss() {
        alarmHelper.onDismiss()
    }

    fun stopAlarm() {
        alarmHelper.onAlarmIconClick()
    }

    fun startAlarm() {
        alarmHelper.onProfileClick()
    }

    fun resetAlarm() {
        alarmHelper.requestIsAlarmOnIfNeeded2()
    }

    override fun onReadyChanged(value: Boolean) {
        // Names ShortClipBaseViewModel explicitly because more than one supertype may declare
        // onReadyChanged.
        super<ShortClipBaseViewModel>.onReadyChanged(value)
        // When readiness turns false, the helper gets an alarm-off result with false.
        if (!value) {
            alarmHelper.onAlarmOffResult(false)
        }
    }

    /**
     * The product list value is ignored; its arrival only triggers a check of the alarm state when
     * that state is unknown.
     */
    override fun showProductList(value: ShortClipResult) {
        alarmHelper.requestIsAlarmOnIfUnknown()
    }

    override fun updateFlags(
        smartNotificationAccepted: Boolean,
        nightPushAccepted: Boolean,
        isFromCouponModal: Boolean
    ) {
        alarmHelper.requestAlarmOn2(
            smartNotificationAccepted,
            nightPushAccepted,
            isFromCouponModal
        )
    }

    /**
     * The channel id comes from the loaded short clip whatever isFromCouponModal is, and is null
     * before loading.
     */
    override fun getChannelId(isFromCouponModal: Boolean): Long? {
        return dataStore.shortClipResult.value?.channelId
    }

    override val channelLinkUrl: String?
        get() = dataStore.shortClipResult.value?.channelLinkUrl

    override val channelName: String?
        get() = dataStore.shortClipResult.value?.channelName

    /**
     * Alarm status requests need the short clip result, since it supplies the channel id.
     */
    override val isReadyForRequestIsAlarmOn: Boolean
        get() = dataStore.shortClipResult.value != null

    override fun updateIsAlarmOn(value: Boolean) {
        dataStore.updateIsAlarmOn(value)
    }

    override suspend fun fetchInfo(channelId: Long): CalreDexViewerSubscribeResult {
        return shortClipService.fetchSubscribeResult(channelId)
    }

    override suspend fun postAlarmStatus(
        channelId: Long,
        broadcastId: Long?,
        shortClipId: Long?
    ) {
        shortClipService.postStatus(channelId, broadcastId, shortClipId)
    }

    override suspend fun loadStatusDetailed(
        channelId: Long,
        broadcastId: Long?,
        shortClipId: Long?,
        nightPushAccepted: Boolean,
        smartNotificationAccepted: Boolean
    ) {
        shortClipService.postStatusDetailed(
            channelId,
            broadcastId,
            shortClipId,
            nightPushAccepted,
            smartNotificationAccepted
        )
    }
}
