/*
 * Drives the channel alarm bell and the notification banner on the live viewer page. Through
 * alarmState(), the view model wraps itself in the interfaces that CalreDexViewerAlarmHelper and
 * AlarmViewModelWrapper read. Each helper gets its own adapter object, but both adapters share the
 * alarmEnabled LiveData and forward repository calls and state back here. Page callbacks (ready,
 * live info, pause, reset, flag updates) become helper requests, and the helper writes the alarm
 * state back through setVisible or setAlarmEnabled. The banner's dismiss action is registered with
 * the data store only after the page becomes ready, and it is removed on pause.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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

internal class CalreDexViewerLiveAlarmViewModel(
    override val dataStore: LiveDataStore,
) : CalreDexViewerLiveBaseViewModel(),
    AlarmListener,
    DefaultLifecycleObserver {

    /** Whether the channel's alarm is on, as the alarm helper last set it. */
    private val alarmEnabled = MutableLiveData<Boolean>()
    /**
     * Read-only view for observers. Only the adapter's setVisible and setAlarmEnabled write the
     * backing value.
     */
    val alarmEnabledLive: LiveData<Boolean> = alarmEnabled

    /**
     * The page as the alarm helper and the notification banner read it: the store's state streams
     * and the live's channel, under the names of their Java interfaces (which this base class's
     * properties would clash with).
     */
    private fun alarmState() = object : AlarmViewModel, AlarmStateWithFlags {
        override fun applyCommand(command: com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage) = this@CalreDexViewerLiveAlarmViewModel.applyCommand(command)
        override suspend fun fetchInfo(channelId: Long) = this@CalreDexViewerLiveAlarmViewModel.fetchInfo(channelId)
        override suspend fun fetchSettings(nightPushAccepted: Boolean) = this@CalreDexViewerLiveAlarmViewModel.fetchSettings(nightPushAccepted)
        override fun getAlarmEnabledLive(): LiveData<Boolean> = alarmEnabled
        override fun getChannelAlarmDialogInfo(): CalreDexViewerAlarmAlertInfo? = this@CalreDexViewerLiveAlarmViewModel.channelAlarmDialogInfo
        override fun getC2c(): String? = null
        override fun getRequestInfo() = this@CalreDexViewerLiveAlarmViewModel.requestInfo
        override fun getViewModel(): CalreDexBaseViewModel = this@CalreDexViewerLiveAlarmViewModel
        override fun getSessionKey(): String? = liveSessionId.toString()
        override fun getChannelId(z: Boolean): Long? = this@CalreDexViewerLiveAlarmViewModel.getChannelId(z)
        override fun getPageIndex(): Long? = this@CalreDexViewerLiveAlarmViewModel.broadcastId
        override fun getReferrer(): String? = this@CalreDexViewerLiveAlarmViewModel.channelLinkUrl
        override fun handleEvent(event: com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest) = this@CalreDexViewerLiveAlarmViewModel.handleEvent(event)
        // Whether the helper may ask the alarm's state: once the live info (its channel) is in, as the replay and short clip answer it.
        override fun isAlarmOn(): Boolean = isReadyForRequestIsAlarmOn
        // The helper tells the alarm's state as the bell's: on or off.
        override fun setVisible(isVisible: Boolean) {
            // Updates the local LiveData first, so observers and channelAlarmDialogInfo already
            // see the new state when the store is told. Unlike this method, setAlarmEnabled below
            // leaves the store untouched.
            alarmEnabled.value = isVisible
            this@CalreDexViewerLiveAlarmViewModel.setVisible(isVisible)
            // The store tells the page's other view models (the alarm and rebate tooltips) the alarm's state, as the replay's does.
            dataStore.setPlaybackEnabled(isVisible)
        }
        override fun setMuted(isFromCouponModal: Boolean) = this@CalreDexViewerLiveAlarmViewModel.setMuted(isFromCouponModal)
        override fun setAlarmEnabled(isEnabled: Boolean) {
            alarmEnabled.value = isEnabled
        }
        // The helper's unsubscribe and subscribe requests map to loadStatusBasic and
        // loadStatusDetailed, which pass the same ids to the repository's unsubscribe and
        // subscribe.
        override suspend fun requestUnsubscribe(channelId: Long, firstId: Long?, secondId: Long?) =
            this@CalreDexViewerLiveAlarmViewModel.loadStatusBasic(channelId, firstId, secondId)
        override suspend fun subscribeAlarm(channelId: Long, firstId: Long?, secondId: Long?, nightPushAccepted: Boolean, smartNotificationAccepted: Boolean) =
            this@CalreDexViewerLiveAlarmViewModel.loadStatusDetailed(channelId, firstId, secondId, nightPushAccepted, smartNotificationAccepted)
        override fun showWebView(modalWebViewRequestInfo: com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo) =
            this@CalreDexViewerLiveAlarmViewModel.showWebView(modalWebViewRequestInfo)
        override fun getEnabledLive(): LiveData<Boolean>? = enabledFlagData
        override fun getStatusLive() = extraResultData
        override fun getAlarmInfoLive() = broadcastStateData
        // The getters that return null give the helper nothing to observe for muted, product or
        // error state.
        override fun getMutedLive(): LiveData<Boolean>? = null
        override fun getHiddenLive(): LiveData<Boolean> = this@CalreDexViewerLiveAlarmViewModel.hiddenLive
        override fun getLoadingLive(): LiveData<Boolean> = this@CalreDexViewerLiveAlarmViewModel.loadingLive
        override fun getProductLive(): LiveData<app.live.replay.CalreDexReplayExtraResult>? = null
        override fun getErrorLive(): LiveData<Boolean>? = null
        // The helper's active check is whether the live session is active.
        override fun isAlarmActive(): Boolean = isLiveSessionActive
        override fun getReadyLive(): LiveData<Boolean> = this@CalreDexViewerLiveAlarmViewModel.readyLive
        override fun getFinishedLive(): LiveData<Boolean> = this@CalreDexViewerLiveAlarmViewModel.finishedLive
    }

    init {
        bindView()
    }

    /**
     * A request from the coupon modal takes the channel from the extra result's coupon config, and
     * any other request takes it from the live info. Either branch returns null while its source
     * is not loaded.
     */
    fun getChannelId(isFromCouponModal: Boolean): Long? {
        return if (isFromCouponModal) {
            extraResult?.couponConfig?.broadcastOwnerId
        } else {
            liveInfo?.broadcastOwnerId
        }
    }

    /**
     * Null until both the alarm state and the store's live info are known. The type is built from
     * the negated state, so an enabled alarm yields AlarmType.from(false).
     */
    val channelAlarmDialogInfo: CalreDexViewerAlarmAlertInfo?
        get() {
            val enabled = alarmEnabledLive.value ?: return null
            val alarmType = AlarmType.from(!enabled)
            val liveInfo = dataStore.liveInfoData.value ?: return null
            return CalreDexViewerAlarmAlertInfo(alarmType, liveInfo)
        }

    suspend fun fetchSettings(nightPushAccepted: Boolean) =
        repository.subscribeNotifications(nightPushAccepted)

    suspend fun fetchInfo(channelId: Long) = repository.isSubscribed(channelId)

    /**
     * Calls super first. Once ready, the store gets clearNotificationBanner as its banner action.
     * When readiness drops, the action is removed, the banner is hidden and the helper is given an
     * alarm-off result of false.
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

    /**
     * Only isFirst reaches the helper, which uses it for its resume check. The live info itself is
     * read later through the adapter's getters.
     */
    override fun onLiveInfoChanged(value: LiveInfoResult, isFirst: Boolean) {
        alarmHelper.onAlarmResumeCheck(isFirst)
    }

    /**
     * Removes the banner action before the base pause handling runs, so the store holds no dismiss
     * action while paused. The action is set again only when onReadyChanged receives true.
     */
    override fun onPause(owner: LifecycleOwner) {
        dataStore.setBannerAction(null)
        super.onPause(owner)
    }

    val isReadyForRequestIsAlarmOn: Boolean
        get() = liveInfo != null

    /**
     * Built on a fresh adapter. notificationBannerHelper gets another one, and both adapters write
     * the same alarmEnabled.
     */
    val alarmHelper = CalreDexViewerAlarmHelper(alarmState())

    fun onAlarmClicked() {
        alarmHelper.onAlarmIconClick()
    }

    /* notification banner */

    val notificationBannerHelper = AlarmViewModelWrapper(alarmState())

    // The alarm helper doubles as the lifecycle observer to register with the view.
    val alarmHelperLifeCycleObserver: DefaultLifecycleObserver = alarmHelper

    fun clearNotificationBanner() {
        notificationBannerHelper.dismiss()
    }

    /**
     * Forwards the accepted flags to ask the helper to turn the alarm on, in the same order: smart
     * notification, night push, then the coupon-modal source.
     */
    override fun updateFlags(
        smartNotificationAccepted: Boolean,
        nightPushAccepted: Boolean,
        isFromCouponModal: Boolean
    ) {
        alarmHelper.requestAlarmOn2(smartNotificationAccepted, nightPushAccepted, isFromCouponModal)
    }

    /**
     * True only when the broadcast state is before or ended. A state that is not yet loaded counts
     * as false.
     */
    val isLiveStatusValid: Boolean
        get() = dataStore.broadcastStateData.value?.isBeforeOrEnded().orFalse()

    /**
     * Asks the helper to subscribe to news notifications, passing the night-push choice.
     */
    override fun setEnabled(nightPushAccepted: Boolean) {
        alarmHelper.requestNotificationsSubscribeOn(nightPushAccepted)
    }

    // The news-subscription dialog closes the banner that offered it.
    override fun onDismiss() {
        clearNotificationBanner()
    }

    /**
     * Uses the listener interface's default clearing for this instance.
     */
    override fun clear() = AlarmListener.AlarmListenerDefaults.clearDefault(this)

    /**
     * A reset asks the helper to turn the alarm off.
     */
    override fun onReset() {
        alarmHelper.requestAlarmOff2()
    }

    /**
     * The helper decides whether a new alarm-state request is needed.
     */
    fun refreshAlarmState() {
        alarmHelper.requestIsAlarmOnIfNeeded2()
    }

    /**
     * These three read the live info and stay null until it is loaded. The adapter hands
     * channelLinkUrl and broadcastId to the helper as the referrer and page index.
     */
    val channelLinkUrl: String?
        get() = liveInfo?.broadcasterEndUrl

    val broadcastId: Long?
        get() = liveInfo?.id

    val channelName: String?
        get() = liveInfo?.nickname

    fun setVisible(value: Boolean) {
        dataStore.setVisible(value)
    }

    /**
     * broadcastId and shortClipId receive the helper's firstId and secondId unchanged.
     */
    suspend fun loadStatusBasic(
        channelId: Long,
        broadcastId: Long?,
        shortClipId: Long?
    ) {
        repository.unsubscribe(channelId, broadcastId, shortClipId)
    }

    suspend fun loadStatusDetailed(
        channelId: Long,
        broadcastId: Long?,
        shortClipId: Long?,
        nightPushAccepted: Boolean,
        smartNotificationAccepted: Boolean
    ) {
        repository.subscribe(
            channelId,
            broadcastId,
            shortClipId,
            nightPushAccepted,
            smartNotificationAccepted
        )
    }

    fun setMuted(isFromCouponModal: Boolean) {
        dataStore.setMuted(isFromCouponModal)
    }

    /**
     * Both streams belong to the alarm helper and are re-exposed so the view can observe them
     * through this view model.
     */
    val showDeviceNaverNotificationSettingDialog = alarmHelper.showDeviceNaverNotificationSettingDialog

    val showAlarmAlert = alarmHelper.showAlarmAlert

    /**
     * Exposes this instance under the base view model type, as the adapter's getViewModel does.
     */
    val viewModel: CalreDexBaseViewModel = this
}
