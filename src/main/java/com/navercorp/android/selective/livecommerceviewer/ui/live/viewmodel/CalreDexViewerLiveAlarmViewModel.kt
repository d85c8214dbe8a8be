package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.orFalse
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmStateWithFlags
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmViewModelWrapper
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.CalreDexViewerAlarmHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import fenviria.viewer.LiveDataStore
import fenviria.viewer.liveinfo.LiveInfoResult

class CalreDexViewerLiveAlarmViewModel(
    override val dataStore: LiveDataStore,
) : CalreDexViewerLiveBaseViewModel(),
    AlarmListener,
    AlarmViewModel,
    AlarmStateWithFlags,
    DefaultLifecycleObserver {

    /**
     * bindView runs during construction, before the property initializers below it such as
     * alarmHelper and notificationBannerHelper have been assigned.
     */
    init {
        bindView()
    }

    /**
     * Coupon modals take the channel from the coupon config's owner, and every other path uses the
     * broadcast owner; either can be null before the data loads.
     */
    override fun getChannelId(isFromCouponModal: Boolean): Long? {
        return if (isFromCouponModal) {
            liveExtraResult?.couponConfig2?.broadcastOwnerId2
        } else {
            liveInfo?.broadcastOwner
        }
    }

    override val channelAlarmDialogInfo: CalreDexViewerAlarmAlertInfo?
        get() {
            // Returns null until the enabled state is known and live info has loaded; callers get
            // no dialog in either case.
            val enabled = alarmEnabledLive.value ?: return null
            // The dialog describes the action the user is about to take, so the type is built from
            // the inverse of the current enabled state.
            val alarmType = AlarmType.fromEnabled(!enabled)
            val liveInfo = dataStore.liveInfoData.value ?: return null
            return CalreDexViewerAlarmAlertInfo(alarmType, liveInfo)
        }

    override suspend fun fetchSettings(nightPushAccepted: Boolean) =
        alarmRepository.fetchSettings(nightPushAccepted)

    override suspend fun fetchInfo(channelId: Long) = alarmRepository.fetchInfo(channelId)

    /**
     * When not ready, the banner action is detached, the banner is hidden and the alarm helper is
     * told the alarm is not off, so no stale banner survives the state change.
     */
    override fun onReadyChanged(value: Boolean) {
        super.onReadyChanged(value)
        if (value) {
            dataStore.setBannerAction(::clearNotificationBanner)
        } else {
            dataStore.setBannerAction(null)
            notificationBannerHelper.onVisibilityChanged(false)
            alarmHelper.onAlarmOffResult(false)
        }
    }

    override fun onAlarmChannelChanged(value: LiveInfoResult, isFirst: Boolean) {
        alarmHelper.onAlarmResumeCheck(isFirst)
    }

    /**
     * The banner action is cleared before the superclass pause handling, so no banner callback can
     * fire while the view is paused.
     */
    override fun onPause(owner: LifecycleOwner) {
        dataStore.setBannerAction(null)
        super.onPause(owner)
    }

    /**
     * Alarm status requests wait for live info, because the channel and broadcast ids both come
     * from it.
     */
    override val isReadyForRequestIsAlarmOn: Boolean
        get() = liveInfo != null

    /**
     * The helper receives this view model, so it sees the alarm, state and listener members
     * implemented here.
     */
    val alarmHelper = CalreDexViewerAlarmHelper(this)

    fun onAlarmClicked() {
        alarmHelper.onAlarmIconClick()
    }

    /* notification banner */

    val notificationBannerHelper = AlarmViewModelWrapper(this)

    // The alarm helper doubles as the lifecycle observer to register with the view.
    val alarmHelperLifeCycleObserver: DefaultLifecycleObserver = alarmHelper

    override fun clearNotificationBanner() {
        notificationBannerHelper.onDismiss()
    }

    override fun updateFlags(
        smartNotificationAccepted: Boolean,
        nightPushAccepted: Boolean,
        isFromCouponModal: Boolean
    ) {
        alarmHelper.onAlarmOnResult(smartNotificationAccepted, nightPushAccepted, isFromCouponModal)
    }

    /**
     * True only when a broadcast state exists and is before start or ended; a missing state counts
     * as invalid.
     */
    override val isLiveStatusValid: Boolean
        get() = dataStore.broadcastStateData.value?.isBeforeOrEnded().orFalse()

    override fun setEnabled(nightPushAccepted: Boolean) {
        alarmHelper.onAlarmSettingResult(nightPushAccepted)
    }

    override fun onAlarmSettingFinish() {
        alarmHelper.postDismissAlert()
    }

    fun onReset() {
        alarmHelper.onAlarmOff()
    }

    fun refreshAlarmState() {
        alarmHelper.refreshAlarmState()
    }

    override val channelLinkUrl: String?
        get() = liveInfo?.nickname

    override val broadcastId: Long?
        get() = liveInfo?.liveId

    override val channelName: String?
        get() = liveInfo?.broadcasterEndValue

    override fun setVisible(value: Boolean) {
        dataStore.setVisible(value)
    }

    override suspend fun loadStatusBasic(
        channelId: Long,
        broadcastId: Long?,
        shortClipId: Long?
    ) {
        alarmRepository.loadStatus(channelId, broadcastId, shortClipId)
    }

    override suspend fun loadStatusDetailed(
        channelId: Long,
        broadcastId: Long?,
        shortClipId: Long?,
        nightPushAccepted: Boolean,
        smartNotificationAccepted: Boolean
    ) {
        alarmRepository.loadStatusDetailed(
            channelId,
            broadcastId,
            shortClipId,
            nightPushAccepted,
            smartNotificationAccepted
        )
    }

    override fun setMuted(isFromCouponModal: Boolean) {
        dataStore.setMuted(isFromCouponModal)
    }

    val showDeviceNaverNotificationSettingDialog = alarmHelper.showDeviceNaverNotificationSettingDialog

    val showAlarmAlert = alarmHelper.showAlarmAlert

    override val viewModel: CalreDexBaseViewModel = this
}
