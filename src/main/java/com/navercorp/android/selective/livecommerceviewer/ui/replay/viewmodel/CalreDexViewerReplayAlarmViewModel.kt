/*
 * Drives the replay page's channel alarm. It keeps the bell's on/off state in LiveData, reads live
 * info and broadcast state from the CartObserver store, and sends subscribe, unsubscribe and
 * notification-setting requests through agreementRepository. alarmState() gives a
 * CalreDexViewerAlarmHelper and an AlarmViewModelWrapper (the notification banner) each their own
 * adapter, and both adapters read and write the same alarmEnabled LiveData and call back into this
 * view model. UI events and AlarmListener callbacks go to the helper, which reaches the suspend
 * repository methods here through its adapter. Banner dismissal is wired into the store only while
 * the page is ready, and is unwired when it stops being ready or on destroy.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.live.replay.CalreDexReplayExtraResult
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmSettingResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.tools.extension.orFalse
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmDetailState
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.CalreDexViewerAlarmHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmViewModelWrapper
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import app.live.viewer.CartObserver
import fenviria.viewer.liveinfo.LiveInfoResult

class CalreDexViewerReplayAlarmViewModel(
    protected override val dataStore: CartObserver
) : CalreDexViewerReplayBaseViewModel(),
    AlarmListener,
    DefaultLifecycleObserver {

    /** Whether the channel's alarm is on, as the alarm helper last set it (the bell's state). */
    private val alarmEnabled = MutableLiveData<Boolean>()
    val alarmEnabledLive: LiveData<Boolean> = alarmEnabled

    /**
     * The page as the alarm helper and the notification banner read it, under the names of their
     * Java interfaces (which the base view model's properties would clash with); each member
     * hands on to this view model's member of the same name.
     */
    private fun alarmState() = object : AlarmViewModel, AlarmDetailState {
        override fun applyCommand(command: ToastMessage) = this@CalreDexViewerReplayAlarmViewModel.applyCommand(command)
        override suspend fun fetchInfo(channelId: Long) = this@CalreDexViewerReplayAlarmViewModel.fetchInfo(channelId)
        override suspend fun fetchSettings(nightPushAccepted: Boolean) = this@CalreDexViewerReplayAlarmViewModel.fetchSettings(nightPushAccepted)
        // Hands out the mutable LiveData itself, so observers of the adapter see every value that
        // setVisible and setAlarmEnabled write.
        override fun getAlarmEnabledLive(): LiveData<Boolean> = alarmEnabled
        override fun getChannelAlarmDialogInfo(): CalreDexViewerAlarmAlertInfo? = this@CalreDexViewerReplayAlarmViewModel.channelAlarmDialogInfo
        override fun getC2c(): String? = null
        override fun getRequestInfo() = this@CalreDexViewerReplayAlarmViewModel.requestInfo
        override fun getViewModel(): CalreDexBaseViewModel = this@CalreDexViewerReplayAlarmViewModel.viewModel
        override fun getSessionKey(): String? = this@CalreDexViewerReplayAlarmViewModel.sessionKey
        override fun getChannelId(z: Boolean): Long? = this@CalreDexViewerReplayAlarmViewModel.getChannelId(z)
        override fun getPageIndex(): Long? = this@CalreDexViewerReplayAlarmViewModel.pageIndex
        override fun getReferrer(): String? = this@CalreDexViewerReplayAlarmViewModel.referrer
        override fun handleEvent(event: ChannelOpenRequest) = this@CalreDexViewerReplayAlarmViewModel.handleEvent(event)
        override fun isAlarmOn() = this@CalreDexViewerReplayAlarmViewModel.isAlarmOn()
        override fun setVisible(isVisible: Boolean) {
            alarmEnabled.value = isVisible
            // The store tells the page's other view models (the alarm tooltip) the alarm's state.
            dataStore.setPlaybackEnabled(isVisible)
        }
        override fun setMuted(isFromCouponModal: Boolean) = this@CalreDexViewerReplayAlarmViewModel.setMuted(isFromCouponModal)
        // Updates only the local bell state; unlike setVisible, it does not push the value into
        // the store.
        override fun setAlarmEnabled(isEnabled: Boolean) {
            alarmEnabled.value = isEnabled
        }
        override suspend fun requestUnsubscribe(channelId: Long, firstId: Long?, secondId: Long?) =
            this@CalreDexViewerReplayAlarmViewModel.requestUnsubscribe(channelId, firstId, secondId)
        override suspend fun subscribeAlarm(channelId: Long, firstId: Long?, secondId: Long?, nightPushAccepted: Boolean, smartNotificationAccepted: Boolean) =
            this@CalreDexViewerReplayAlarmViewModel.subscribeAlarm(channelId, firstId, secondId, nightPushAccepted, smartNotificationAccepted)
        override fun showWebView(modalWebViewRequestInfo: ModalWebViewRequestInfo) =
            this@CalreDexViewerReplayAlarmViewModel.showWebView(modalWebViewRequestInfo)
        // The replay page offers no enabled, status, muted or error streams, so callers get null
        // for these.
        override fun getEnabledLive(): LiveData<Boolean>? = null
        override fun getStatusLive() = null
        // The adapter's alarm info stream is this view model's broadcastStateLiveData.
        override fun getAlarmInfoLive() = this@CalreDexViewerReplayAlarmViewModel.broadcastStateLiveData
        override fun getMutedLive(): LiveData<Boolean>? = null
        override fun getHiddenLive(): LiveData<Boolean> = this@CalreDexViewerReplayAlarmViewModel.hiddenLive
        override fun getLoadingLive(): LiveData<Boolean> = this@CalreDexViewerReplayAlarmViewModel.loadingLive
        override fun getProductLive(): LiveData<CalreDexReplayExtraResult>? = this@CalreDexViewerReplayAlarmViewModel.productLiveData
        override fun getErrorLive(): LiveData<Boolean>? = null
        override fun isAlarmActive(): Boolean = this@CalreDexViewerReplayAlarmViewModel.isAlarmActive()
        override fun getReadyLive(): LiveData<Boolean> = this@CalreDexViewerReplayAlarmViewModel.readyLive
        override fun getFinishedLive(): LiveData<Boolean> = this@CalreDexViewerReplayAlarmViewModel.finishedLive
    }

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so bindView runs
     * before alarmHelper, notificationBannerHelper and nightPushAccepted below are assigned.
     */
    init {
        bindView()
    }

    /**
     * Each alarmState() call builds a new adapter, so the helper and the banner get distinct
     * objects that still share alarmEnabled and this view model's state.
     */
    val alarmHelper = CalreDexViewerAlarmHelper(alarmState())

    val notificationBannerHelper = AlarmViewModelWrapper(alarmState())

    /**
     * The helper itself is the observer; the host registers it apart from this view model.
     */
    val alarmHelperLifecycleObserver: DefaultLifecycleObserver = alarmHelper

    val showAlarmAlert = alarmHelper.showAlarmAlert

    val showDeviceNaverNotificationSettingDialog = alarmHelper.showDeviceNaverNotificationSettingDialog

    /**
     * Self-reference typed as the base class, handed to the helpers through the adapter's
     * getViewModel.
     */
    val viewModel: CalreDexBaseViewModel = this

    /**
     * Null until alarmEnabled has a value and the store holds live info. alarmType comes from the
     * inverse of the current state: with the alarm on, AlarmType.from(false) is used. The device
     * setting is read fresh on each get, and the night-push flag is the last one saved here.
     */
    val channelAlarmDialogInfo: CalreDexViewerAlarmAlertInfo?
        get() {
            val isAlarmOn = alarmEnabledLive.value ?: return null
            return CalreDexViewerAlarmAlertInfo(
                alarmType = AlarmType.from(isAlarmOn.not()),
                liveInfo = dataStore.liveInfo.value ?: return null
            ).copy(isNotificationEnabled = isDeviceNotificationEnabled(), isNightNotificationEnabled = nightPushAccepted)
        }

    /**
     * Referrer, pageIndex and sessionKey are read from the current live info's broadcasterEndUrl,
     * id and nickname, and are null before live info is set.
     */
    val referrer: String?
        get() = dataStore.liveInfo.value?.broadcasterEndUrl

    /**
     * True whenever the store holds live info; it does not read alarmEnabled.
     */
    fun isAlarmOn(): Boolean = dataStore.liveInfo.value != null

    val pageIndex: Long?
        get() = dataStore.liveInfo.value?.id

    val sessionKey: String?
        get() = dataStore.liveInfo.value?.nickname

    /**
     * Reads isNotBlind from the store's broadcast state, passed through orFalse when no state is
     * set.
     */
    fun isAlarmActive(): Boolean = dataStore.broadcastState.value?.isNotBlind.orFalse()

    /**
     * Each new live info, the first included, makes the helper run its resume check with true; the
     * helper reads what it needs through its adapter.
     */
    override fun onLiveInfoChanged(value: LiveInfoResult) {
        alarmHelper.onAlarmResumeCheck(true)
    }

    /**
     * When ready, the store gets clearNotificationBanner as its banner-dismiss callback. When not
     * ready, that callback is removed, the banner is hidden and the helper is given an alarm-off
     * result.
     */
    override fun onReadyChanged(value: Boolean) {
        super.onReadyChanged(value)
        if (value) {
            dataStore.setOnBannerDismiss(::clearNotificationBanner)
        } else {
            dataStore.setOnBannerDismiss(null)
            notificationBannerHelper.onVisibilityChanged(visible = false)
            alarmHelper.onAlarmOffResult(isFromTicketSubscribe = false)
        }
    }

    /**
     * Clears the callback first, so the store holds no bound reference into this view model after
     * destroy.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        dataStore.setOnBannerDismiss(null)
        super.onDestroy(owner)
    }

    /**
     * The channel is the live info's broadcastOwnerId, so the result is null before live info is
     * set.
     */
    fun getChannelId(isFromCouponModal: Boolean): Long? = dataStore.liveInfo.value?.broadcastOwnerId

    suspend fun fetchInfo(channelId: Long): CalreDexViewerSubscribeResult? {
        return agreementRepository.isSubscribed(channelId)
    }

    /** The night pushes the viewer last chose, for the alarm dialog to show them chosen. */
    private var nightPushAccepted = false

    /** Whether the device lets the app notify. */
    private fun isDeviceNotificationEnabled(): Boolean =
        NotificationManagerCompat.from(ShoppingLiveViewerSdkManager.applicationContext).areNotificationsEnabled()

    /**
     * nightPushAccepted is saved only after the repository call returns; if the call throws, the
     * earlier choice stays.
     */
    suspend fun subscribeAlarm(
        channelId: Long,
        broadcastId: Long?,
        shortClipId: Long?,
        nightPushAccepted: Boolean,
        smartNotificationAccepted: Boolean
    ) {
        agreementRepository.subscribe(channelId, broadcastId, shortClipId, nightPushAccepted, smartNotificationAccepted)
        this.nightPushAccepted = nightPushAccepted
    }

    suspend fun requestUnsubscribe(channelId: Long, broadcastId: Long?, shortClipId: Long?) {
        agreementRepository.cancelSubscription(channelId, broadcastId, shortClipId)
    }

    /**
     * also runs once the update returns, even when the result is null, so the saved flag follows
     * the requested value.
     */
    suspend fun fetchSettings(nightPushAccepted: Boolean): AlarmSettingResult? {
        return agreementRepository.updateNotificationsSubscription(nightPushAccepted)
            .also { this.nightPushAccepted = nightPushAccepted }
    }

    /**
     * AlarmListener callback: the dialog's choices go to the helper's requestAlarmOn2 unchanged.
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

    /**
     * AlarmListener reset is handled by the helper's requestAlarmOff2.
     */
    override fun onReset() {
        alarmHelper.requestAlarmOff2()
    }

    /**
     * The night-push choice goes to the helper's news-subscription request.
     */
    override fun setEnabled(nightPushAccepted: Boolean) {
        alarmHelper.requestNotificationsSubscribeOn(nightPushAccepted)
    }

    // The news-subscription dialog closes the banner that offered it.
    override fun onDismiss() {
        clearNotificationBanner()
    }

    /**
     * Uses the default clearing logic that AlarmListener supplies for its implementers.
     */
    override fun clear() = AlarmListener.AlarmListenerDefaults.clearDefault(this)

    /**
     * Writes the mute flag to the shared store; the adapter's setMuted reaches it too.
     */
    fun setMuted(value: Boolean) {
        dataStore.setMuted(value)
    }

    /**
     * These three UI entry points map onto the helper's onAlarmIconClick, onProfileClick and
     * requestIsAlarmOnIfNeeded2 handlers.
     */
    fun requestNotificationPermission() {
        alarmHelper.onAlarmIconClick()
    }

    fun checkAlarmPermission() {
        alarmHelper.onProfileClick()
    }

    fun toggleAlarmState() {
        alarmHelper.requestIsAlarmOnIfNeeded2()
    }

    /**
     * Also serves as the store's banner-dismiss callback while the page is ready, and is called by
     * onDismiss.
     */
    fun clearNotificationBanner() {
        notificationBannerHelper.dismiss()
    }
}
