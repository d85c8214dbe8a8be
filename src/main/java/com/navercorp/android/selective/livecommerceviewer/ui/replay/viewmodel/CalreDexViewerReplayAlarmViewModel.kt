package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmSettingResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult
import com.navercorp.android.selective.livecommerceviewer.tools.extension.orFalse
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmDetailState
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.CalreDexViewerAlarmHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.CalreDexViewerAlarmNotificationBannerHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import app.live.viewer.CartObserver
import fenviria.viewer.liveinfo.LiveInfoResult

class CalreDexViewerReplayAlarmViewModel(
    protected override val dataStore: CartObserver
) : CalreDexViewerReplayBaseViewModel(),
    AlarmViewModel,
    AlarmDetailState,
    AlarmListener,
    DefaultLifecycleObserver {

    /**
     * bindView runs before alarmHelper and notificationBannerHelper below are initialized, since
     * Kotlin runs initializers in declaration order, so callbacks it triggers must not touch those
     * helpers.
     */
    init {
        bindView()
    }

    val alarmHelper = CalreDexViewerAlarmHelper(this)

    val notificationBannerHelper = CalreDexViewerAlarmNotificationBannerHelper(this)

    val alarmHelperLifecycleObserver: DefaultLifecycleObserver = alarmHelper

    val showAlarmAlert = alarmHelper.showAlarmAlert

    val showDeviceNaverNotificationSettingDialog = alarmHelper.showDeviceNaverNotificationSettingDialog

    override val viewModel: CalreDexBaseViewModel = this

    override val channelAlarmDialogInfo: CalreDexViewerAlarmAlertInfo?
        get() {
            // A null mute state means the alarm state is still unknown, so no dialog info is
            // built; the alarm type is the inverse of the muted flag.
            val isAlarmOn = mutedLive.value ?: return null
            return CalreDexViewerAlarmAlertInfo(
                alarmType = AlarmType.from(isAlarmOn.not()),
                liveInfo = dataStore.liveInfo.value ?: return null
            )
        }

    override val channelLinkUrl: String?
        get() = dataStore.liveInfo.value?.channelLinkUrl

    /**
     * The alarm-on request waits until live info is loaded, because channel id, broadcast id and
     * channel name all come from it.
     */
    override val isReadyForRequestIsAlarmOn: Boolean
        get() = dataStore.liveInfo.value != null

    override val broadcastId: Long?
        get() = dataStore.liveInfo.value?.broadcastId

    override val channelName: String?
        get() = dataStore.liveInfo.value?.channelName

    override val isLiveStatusValid: Boolean
        get() = dataStore.broadcastState.value?.isNotBlind.orFalse()

    override fun onChannelInfoChanged(value: LiveInfoResult) {
        // Every channel info change re-runs the alarm resume check.
        alarmHelper.onAlarmResumeCheck(true)
    }

    override fun onReadyChanged(value: Boolean) {
        super.onReadyChanged(value)
        if (value) {
            // Banner dismissal is routed from the data store only while ready; it is unregistered
            // again when not ready and on destroy, so the store does not keep calling into this
            // view model.
            dataStore.setOnBannerDismiss(::clearNotificationBanner)
        } else {
            dataStore.setOnBannerDismiss(null)
            // When leaving the ready state, the banner is hidden and the alarm-off result is
            // reported with a false request state.
            notificationBannerHelper.onVisibilityChanged(isVisible = false)
            alarmHelper.onAlarmOffResult(requestState = false)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The callback is cleared before the base teardown runs.
        dataStore.setOnBannerDismiss(null)
        super.onDestroy(owner)
    }

    /**
     * The coupon-modal flag does not change the result; the channel id always comes from the
     * current live info.
     */
    override fun getChannelId(isFromCouponModal: Boolean): Long? = dataStore.liveInfo.value?.channelId

    override suspend fun fetchChannelInfo(channelId: Long): CalreDexViewerSubscribeResult? {
        return agreementRepository.fetchSubscribeResult(channelId = channelId)
    }

    override suspend fun requestSubscribe(
        channelId: Long,
        broadcastId: Long?,
        shortClipId: Long?,
        nightPushAccepted: Boolean,
        smartNotificationAccepted: Boolean
    ) {
        agreementRepository.subscribe(channelId, broadcastId, shortClipId, nightPushAccepted, smartNotificationAccepted)
    }

    override suspend fun requestUnsubscribe(channelId: Long, broadcastId: Long?, shortClipId: Long?) {
        agreementRepository.unsubscribe(channelId, broadcastId, shortClipId)
    }

    override suspend fun requestNightPushAgreement(nightPushAccepted: Boolean): AlarmSettingResult {
        return agreementRepository.updateNightPushAgreement(nightPushAccepted)
    }

    /**
     * These flags become an alarm-on request through the helper rather than being stored here.
     */
    override fun updateFlags(
        smartNotificationAccepted: Boolean,
        nightPushAccepted: Boolean,
        isFromCouponModal: Boolean
    ) {
        alarmHelper.requestAlarmOn2(
            smartNotificationAccepted = smartNotificationAccepted,
            nightPushAccepted = nightPushAccepted,
            isFromCouponModal = isFromCouponModal
        )
    }

    override fun onAlarmOffRequested() {
        alarmHelper.requestAlarmOff2()
    }

    override fun onNightPushAcceptedChanged(nightPushAccepted: Boolean) {
        alarmHelper.onNightPushAcceptedChanged(nightPushAccepted)
    }

    override fun setMuted(value: Boolean) {
        dataStore.setMuted(value)
    }

    fun requestNotificationPermission() {
        alarmHelper.onAlarmIconClick()
    }

    fun checkAlarmPermission() {
        alarmHelper.onProfileClick()
    }

    /**
     * Despite the name, this only asks the helper to request the alarm-on state if needed; it does
     * not flip anything directly.
     */
    fun toggleAlarmState() {
        alarmHelper.requestIsAlarmOnIfNeeded2()
    }

    override fun clearNotificationBanner() {
        notificationBannerHelper.dismiss()
    }
}
