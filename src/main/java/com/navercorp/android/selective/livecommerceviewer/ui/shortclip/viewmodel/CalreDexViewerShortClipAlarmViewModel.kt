/*
 * Connects the channel alarm bell on a short-clip page to the shared alarm helper. The helper is
 * built over an adapter object that answers its questions from the clip result held in the data
 * store, such as channel id, name and link. The adapter sends the helper's network calls to the
 * short-clip service that the base class provides. Taps, dialog choices, readiness changes and the
 * arrival of the product list are passed on to the helper. The helper writes the alarm state back
 * through updateIsAlarmOn, which sets both the local LiveData and the store. The channel lookups
 * give null until the store holds a clip result.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.replay.view.ReplayProductViewModel
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmListener
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.AlarmViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.alarm.CalreDexViewerAlarmHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import shortclip.ShortClipResult

internal class CalreDexViewerShortClipAlarmViewModel(private val dataStore: ReplayProductViewModel) :
    ShortClipBaseViewModel(),
    AlarmListener,
    DefaultLifecycleObserver {

    /**
     * Fills the base class's abstract source with the constructor's store, which the base also
     * exposes as shoppingViewModel.
     */
    override val dataSource: ReplayProductViewModel get() = dataStore

    /** Whether the channel's alarm is on, as the alarm helper last set it (the bell's state). */
    private val alarmEnabled = MutableLiveData<Boolean>()
    /**
     * Read-only view for the UI; it has no value until updateIsAlarmOn first runs, and until then
     * channelAlarmDialogInfo returns null.
     */
    val alarmEnabledLive: LiveData<Boolean> = alarmEnabled

    /**
     * The page as the alarm helper reads it, under the names of its Java interface (which the base
     * view model's properties would clash with); each member hands on to this view model's member
     * of the same name.
     */
    private fun alarmState() = object : AlarmViewModel {
        override fun applyCommand(command: ToastMessage) = this@CalreDexViewerShortClipAlarmViewModel.applyCommand(command)
        override suspend fun fetchInfo(channelId: Long) = this@CalreDexViewerShortClipAlarmViewModel.fetchInfo(channelId)
        // The short-clip API has no notification setting of its own.
        override suspend fun fetchSettings(nightPushAccepted: Boolean) = null
        override fun getAlarmEnabledLive(): LiveData<Boolean> = alarmEnabled
        override fun getChannelAlarmDialogInfo(): CalreDexViewerAlarmAlertInfo? = this@CalreDexViewerShortClipAlarmViewModel.channelAlarmDialogInfo
        override fun getC2c(): String? = null
        override fun getRequestInfo() = this@CalreDexViewerShortClipAlarmViewModel.requestInfo
        override fun getViewModel(): CalreDexBaseViewModel = this@CalreDexViewerShortClipAlarmViewModel.viewModel
        override fun getSessionKey(): String? = this@CalreDexViewerShortClipAlarmViewModel.channelName
        override fun getChannelId(z: Boolean): Long? = this@CalreDexViewerShortClipAlarmViewModel.getChannelId(z)
        override fun getPageIndex(): Long? = null
        override fun getReferrer(): String? = this@CalreDexViewerShortClipAlarmViewModel.channelLinkUrl
        override fun handleEvent(event: ChannelOpenRequest) = this@CalreDexViewerShortClipAlarmViewModel.handleEvent(event)
        // Answers with readiness rather than with the bell's state: true as soon as the store
        // holds a clip result.
        override fun isAlarmOn() = isReadyForRequestIsAlarmOn
        // Visibility and enabled both go to updateIsAlarmOn, so either call changes the bell and
        // the store alike.
        override fun setVisible(isVisible: Boolean) = updateIsAlarmOn(isVisible)
        override fun setMuted(isFromCouponModal: Boolean) = Unit
        override fun setAlarmEnabled(isEnabled: Boolean) = updateIsAlarmOn(isEnabled)
        // The helper's two ids arrive at postAlarmStatus as broadcastId and shortClipId, in that
        // order.
        override suspend fun requestUnsubscribe(channelId: Long, firstId: Long?, secondId: Long?) =
            postAlarmStatus(channelId, firstId, secondId)
        // Subscribing goes to the detailed post, which also carries both acceptance flags.
        override suspend fun subscribeAlarm(channelId: Long, firstId: Long?, secondId: Long?, nightPushAccepted: Boolean, smartNotificationAccepted: Boolean) =
            loadStatusDetailed(channelId, firstId, secondId, nightPushAccepted, smartNotificationAccepted)
        override fun showWebView(modalWebViewRequestInfo: ModalWebViewRequestInfo) =
            this@CalreDexViewerShortClipAlarmViewModel.showWebView(modalWebViewRequestInfo)
    }

    /**
     * This init runs before alarmHelper below is assigned, because Kotlin runs initializers in
     * declaration order; bindView must not reach alarmHelper.
     */
    init {
        bindView()
    }

    /**
     * Each adapter member reads this view model's properties when it is called, not when the
     * adapter is built.
     */
    private val alarmHelper = CalreDexViewerAlarmHelper(alarmState())

    val alarmHelperLifecycleObserver: DefaultLifecycleObserver = alarmHelper

    val showAlarmAlert: LiveData<CalreDexViewerAlarmAlertInfo> =
        (alarmHelperLifecycleObserver as CalreDexViewerAlarmHelper).showAlarmAlert

    val showDeviceNaverNotificationSettingDialog: LiveData<Unit> =
        (alarmHelperLifecycleObserver as CalreDexViewerAlarmHelper).showDeviceNaverNotificationSettingDialog

    val viewModel: CalreDexBaseViewModel = this

    val channelAlarmDialogInfo: CalreDexViewerAlarmAlertInfo?
        get() {
            // The alarm type is built from the negated bell state. With the bell at true, the call
            // is AlarmType.from(false). The result is null while the bell is unset or no clip is
            // stored.
            val flag = alarmEnabledLive.value ?: return null
            val alarmType = AlarmType.from(!flag)
            val shortClipResult = dataStore.shortClipResult.value ?: return null
            return CalreDexViewerAlarmAlertInfo(alarmType, shortClipResult)
        }

    // The news-subscription dialog's dismissal: a short clip has no banner to close.
    override fun onDismiss() = Unit

    /**
     * Clearing uses the interface's shared default, with this listener passed in.
     */
    override fun clear() = AlarmListener.AlarmListenerDefaults.clearDefault(this)

    // The alarm dialog's choices: turning the alarm off, or the news subscription.
    override fun onReset() {
        alarmHelper.requestAlarmOff2()
    }

    override fun setEnabled(isEnabled: Boolean) {
        alarmHelper.requestNotificationsSubscribeOn(isEnabled)
    }

    fun onAlarmIconClick() {
        alarmHelper.onAlarmIconClick()
    }

    fun onProfileClick() {
        alarmHelper.onProfileClick()
    }

    fun resetAlarm() {
        alarmHelper.requestIsAlarmOnIfNeeded2()
    }

    /**
     * The base handling runs first; a drop to false is then reported to the helper as
     * onAlarmOffResult(false), and true needs nothing more.
     */
    override fun onReadyChanged(value: Boolean) {
        super.onReadyChanged(value)
        if (!value) {
            alarmHelper.onAlarmOffResult(false)
        }
    }

    /**
     * The clip value is ignored; its arrival only asks the helper to query the alarm state if that
     * state is still unknown.
     */
    override fun showProductList(value: ShortClipResult) {
        alarmHelper.requestIsAlarmOnIfUnknown()
    }

    /**
     * The three flags are passed to requestAlarmOn2 unchanged and in the order received.
     */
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
     * The coupon-modal flag is ignored; the id is always the stored clip's channel id, or null
     * with no clip.
     */
    fun getChannelId(isFromCouponModal: Boolean): Long? {
        return dataStore.shortClipResult.value?.channelId
    }

    val channelLinkUrl: String?
        get() = dataStore.shortClipResult.value?.channelLinkUrl

    val channelName: String?
        get() = dataStore.shortClipResult.value?.channelName

    val isReadyForRequestIsAlarmOn: Boolean
        get() = dataStore.shortClipResult.value != null

    /**
     * Both writes matter: the LiveData drives this page's bell and dialog info, and the store
     * keeps the state for its other readers. LiveData.setValue must run on the main thread.
     */
    fun updateIsAlarmOn(value: Boolean) {
        alarmEnabled.value = value
        dataStore.updateIsAlarmOn(value)
    }

    /**
     * The service result is returned as it is, so a null reaches the helper unchanged.
     */
    suspend fun fetchInfo(channelId: Long): CalreDexViewerSubscribeResult? {
        return shortClipService.fetchSubscribeResult(channelId)
    }

    suspend fun postAlarmStatus(
        channelId: Long,
        broadcastId: Long?,
        shortClipId: Long?
    ) {
        shortClipService.postStatus(channelId, broadcastId, shortClipId)
    }

    /**
     * The helper's subscribeAlarm is routed here, and the arguments keep the order they arrive in.
     */
    suspend fun loadStatusDetailed(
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
