/*
 * Manages the viewer's channel alarm (subscription) state. It asks whether the logged-in user is
 * subscribed to the current channel, sends subscribe and unsubscribe requests, and turns the
 * results into UI signals. Those signals go out through the showAlarmAlert and
 * showDeviceNaverNotificationSettingDialog LiveData and through calls such as setVisible and
 * applyCommand. As a lifecycle observer it re-checks the status on each resume. Every known status
 * passes through setAlarmStatus, which also handles a one-time "noti" request parameter: it may
 * open the alarm dialog, then strips the parameter. Subscribe and unsubscribe need a non-zero
 * channel ID plus a broadcast or short clip ID.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.alarm

import android.net.Uri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.naver.prismplayer.utils.removeQueryParameter
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.api.navernotificationsetting.NaverNotificationSettingManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.NotificationStatus
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.tools.DialogHelper
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import analytics.AnalyticsEvent
import analytics.ClickArea
import logging.Logger

/**
 * Every AlarmViewModel member is forwarded to alarmViewModel by Kotlin delegation. onResume only
 * fires once this helper is added as an observer to a Lifecycle.
 */
class CalreDexViewerAlarmHelper(
    private val alarmViewModel: AlarmViewModel
) : AlarmViewModel by alarmViewModel, DefaultLifecycleObserver {

    /**
     * Kept as a Lazy so the notification setting manager is built on first use, which happens only
     * after a successful subscribe call.
     */
    private val naverNotificationSettingManagerDelegate = lazy { NaverNotificationSettingManager() }

    /**
     * 채널 알람 Dialog
     */
    private val _showAlarmAlert = MutableLiveData<CalreDexViewerAlarmAlertInfo>()
    /**
     * Read-only view for observers. Each new value replaces the last one, so an alert posted
     * before anyone observes can be overwritten.
     */
    val showAlarmAlert: LiveData<CalreDexViewerAlarmAlertInfo> = _showAlarmAlert

    /**
     * 디바이스 알림 설정 다이얼로그
     */
    private val _showDeviceNaverNotificationSettingDialog = MutableLiveData<Unit>()
    /**
     * Emits Unit as a pure event. It is set from the callback handed to
     * requestNaverNotificationOn2.
     */
    val showDeviceNaverNotificationSettingDialog: LiveData<Unit> =
        _showDeviceNaverNotificationSettingDialog

    /**
     * notification query 성공시 채널 알람 dialog 표시용
     */
    private var showAlarmDialogByNotificationQuery: (() -> Unit)? = ::showAlarmDialog

    /**
     * A missing short clip ID becomes 0, and the request checks below treat 0 as "no short clip".
     */
    private val shortClipId: Long = requestInfo.shortClipId ?: 0L

    /**
     * Alarm ON/OFF
     */
    private val alarmOnValue: Boolean?
        get() = getAlarmEnabledLive().value

    /**
     * A null alarm value means no status has been set yet. Once a status is known, this becomes a
     * no-op until something clears it.
     */
    fun requestIsAlarmOnIfUnknown() {
        if (alarmOnValue == null) {
            requestIsAlarmOnIfNeeded2()
        }
    }

    /**
     * Without Naver login cookies, the alarm is marked off without any network call, which also
     * settles any pending "noti" query.
     */
    fun requestIsAlarmOnIfNeeded2() {
        when {
            ShoppingLiveViewerSdkConfigsManager.hasNaverLoginCookies().not() -> {
                Logger.info(
                    TAG,
                    "$TAG > requestIsAlarmOnIfNeeded() > isAlarmOn=$alarmOnValue, Not Login User"
                )
                setAlarmStatus(false)
            }

            // When isAlarmOn() returns false, nothing is requested and the current state is left
            // untouched.
            isAlarmOn().not() -> Unit
            else -> runRequestIsAlarmOn()
        }
    }

    /**
     * The subscription query runs only for a non-null, non-zero channel. For example, channelId 0
     * shows the invalid-parameter message and makes no request.
     */
    private fun runRequestIsAlarmOn() {
        val channelId = getChannelId(false)
        val params = "channelId=$channelId"
        val requestId = requestInfo.toLogString()
        // Only the channel is checked here; the subscription check needs no broadcast or short
        // clip ID.
        if (channelId != null && channelId != 0L) {
            Logger.info(
                TAG,
                "API 요청 - $TAG > requestIsAlarmOn() > $params > $requestId"
            )
            // A null isSubscribe in the response counts as not subscribed. On error the failure is
            // only logged, so an unknown status stays null.
            getViewModel().requestApi(
                action = { fetchInfo(channelId) },
                onResult = { response ->
                    Logger.info(
                        TAG,
                        "API 응답(성공) : v1/channels/{channelId}/is-subscribed - $TAG > requestIsAlarmOn() : \n(1) 요청데이터 : $params \n(2) 응답데이터 : response=$response"
                    )
                    setAlarmStatus(response.isSubscribe ?: false)
                },
                onError = { error ->
                    Logger.error(
                        TAG,
                        "API 응답(실패) : v1/channels/{channelId}/is-subscribed - $TAG > requestIsAlarmOn() : \n(1) 요청데이터 : $params \n(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
                        error.throwable
                    )
                }
            )
        } else {
            Logger.info(
                TAG,
                "$TAG > requestIsAlarmOn() > invalid Parameter, $params > $requestId"
            )
            applyCommand(ToastMessage.DialogMessageFactory.ofInvalidParameter())
        }
    }

    /**
     * Only TRUE and FALSE trigger the dialog; any other NotificationStatus value does nothing
     * here.
     */
    private fun onNotificationStatus(notificationStatus: NotificationStatus) {
        when (notificationStatus) {
            NotificationStatus.TRUE,
            NotificationStatus.FALSE -> showAlarmDialogByNotificationQuery?.invoke()

            else -> Unit
        }
    }

    /**
     * Sets visibility and consumes the pending notification query, in that order. Every path that
     * learns the alarm state goes through here.
     */
    private fun setAlarmStatus(isAlarmStatus: Boolean) {
        setVisible(isAlarmStatus)
        consumeNotificationQuery(isAlarmStatus)
    }

    /**
     * Snack Bar 출력을 위한 공통 함수
     */
    private fun postAlarmSnackBar(alarmType: AlarmType, snackBarInfo: ToastMessage? = null) {
        postAlarmAlertInfo(CalreDexViewerAlarmAlertInfo(alarmType, snackBarInfo = snackBarInfo))
    }

    /**
     * Runs at most once per helper, because the dialog callback is nulled after first use. Later
     * status changes never reopen the dialog from the query.
     */
    private fun consumeNotificationQuery(isAlarmOn: Boolean?) {
        if (showAlarmDialogByNotificationQuery == null) return
        isAlarmOn ?: return

        // The dialog shows only if requestInfo carries a TRUE or FALSE notification status at the
        // moment the first status arrives.
        onNotificationStatus(requestInfo.notificationStatus)
        showAlarmDialogByNotificationQuery = null
        // 처리한 noti 파라미터를 요청 정보에서 제거
        requestInfo.run {
            // Both the URL string and the separate parameter store are cleared, so neither still
            // carries "noti".
            url = Uri.parse(url).removeQueryParameter("noti").toString()
            removeParameter("noti")
        }
    }

    /**
     * Ignored when the channel profile is hidden. The logged area reflects the state before the
     * click, and a null state counts as off because isTrue() is false for it.
     */
    fun onAlarmIconClick() {
        if (ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileShow().not()) return
        LayerLogger.sendEventsForStatus(
            eventSet = if (alarmOnValue.isTrue()) ClickArea.LIVE_ALARM_ON else ClickArea.LIVE_ALARM_OFF,
            secondaryEvent = if (alarmOnValue.isTrue()) AnalyticsEvent.LIVE_LIVE_REPLAY_ALARM_ON else AnalyticsEvent.LIVE_LIVE_REPLAY_ALARM_OFF,
            tertiaryEvent = if (alarmOnValue.isTrue()) AnalyticsEvent.LIVE_SHORT_CLIP_ALARM_ON else AnalyticsEvent.LIVE_SHORT_CLIP_ALARM_OFF
        )
        showAlarmDialog()
    }

    /**
     * The channel ID is looked up with false here; requestAlarmOn2 passes its coupon-modal flag
     * instead.
     */
    fun requestAlarmOff2() {
        val channelId = getChannelId(false)
        val broadcastId = getPageIndex()
        val shortClipId = shortClipId
        val params = "channelId=$channelId, broadcastId=$broadcastId, shortClipId=$shortClipId"
        // Example: channelId 5 with pageIndex null and shortClipId 7 passes; channelId 5 with
        // pageIndex 0 and shortClipId 0 is rejected.
        val requestId = requestInfo.toLogString()
        // 채널 ID와 함께 방송 ID 또는 숏클립 ID가 있어야 요청
        if (channelId != null && channelId != 0L &&
            (!(getPageIndex() == null || getPageIndex() == 0L) ||
                !(shortClipId == 0L))
        ) {
            Logger.info(
                TAG,
                "API 요청 - $TAG > requestAlarmOff() > $params > $requestId"
            )
            // On success the "off complete" snackbar is posted before the status is set to false.
            // On error an API-error message is shown and the state stays unchanged.
            getViewModel().requestApi(
                action = { requestUnsubscribe(channelId, getPageIndex(), shortClipId) },
                onResult = {
                    Logger.info(
                        TAG,
                        "API 응답(성공) : v1/channels/{channelId}/unsubscribe - $TAG > requestAlarmOff() > (1) 요청데이터 : $params"
                    )
                    postAlarmSnackBar(
                        AlarmType.ALARM_OFF_COMPLETE,
                        ToastMessage.DialogMessageFactory.ofAlarmOff(sessionKey = getSessionKey())
                    )
                    setAlarmStatus(false)
                },
                onError = { error ->
                    applyCommand(ToastMessage.DialogMessageFactory.ofApiError())
                    Logger.error(
                        TAG,
                        "API 응답(실패) : v1/channels/{channelId}/unsubscribe - $TAG > requestAlarmOff() > (1) 요청데이터 : $params \n(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
                        error.throwable
                    )
                }
            )
        } else {
            Logger.info(
                TAG,
                "$TAG > requestAlarmOff() > invalid Parameter, $params > $requestId"
            )
            applyCommand(ToastMessage.DialogMessageFactory.ofInvalidParameter())
        }
    }

    /**
     * Both consent flags are passed straight to subscribeAlarm. isFromCouponModal chooses which
     * channel ID is used and how onAlarmOnResult behaves.
     */
    fun requestAlarmOn2(
        smartNotificationAccepted: Boolean,
        nightPushAccepted: Boolean,
        isFromCouponModal: Boolean
    ) {
        val channelId = getChannelId(isFromCouponModal)
        val broadcastId = getPageIndex()
        val shortClipId = shortClipId
        val params = (
            "channelId=$channelId, broadcastId=$broadcastId, shortClipId=$shortClipId smartNotificationAccepted=$smartNotificationAccepted," +
                " nightPushAccepted=$nightPushAccepted"
            )
        val requestId = requestInfo.toLogString()
        // 채널 ID와 함께 방송 ID 또는 숏클립 ID가 있어야 요청
        if (channelId != null && channelId != 0L &&
            (!(getPageIndex() == null || getPageIndex() == 0L) ||
                !(shortClipId == 0L))
        ) {
            Logger.info(
                TAG,
                "API 요청 - $TAG > requestAlarmOn() > $params > $requestId"
            )
            // getPageIndex() is read again inside the action, so the request uses the page index
            // current when the action runs.
            getViewModel().requestApi(
                action = {
                    subscribeAlarm(
                        channelId,
                        getPageIndex(),
                        shortClipId,
                        nightPushAccepted,
                        smartNotificationAccepted
                    )
                },
                onResult = {
                    Logger.info(
                        TAG,
                        "API 응답(성공) : v1/channels/{channelId}/subscribe - $TAG > requestAlarmOn() > (1) 요청데이터 : $params"
                    )
                    onAlarmOnResult(isFromCouponModal)
                },
                onError = { error ->
                    Logger.error(
                        TAG,
                        "API 응답(실패) : v1/channels/{channelId}/subscribe - $TAG > requestAlarmOn() > (1) 요청데이터 : $params \n(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
                        error.throwable
                    )
                    applyCommand(ToastMessage.DialogMessageFactory.ofApiError())
                }
            )
        } else {
            // Unlike the other invalid-parameter paths, this one logs at warn level.
            Logger.warn(
                TAG,
                "$TAG > requestAlarmOn() > invalid Parameter, $params > $requestId"
            )
            applyCommand(ToastMessage.DialogMessageFactory.ofInvalidParameter())
        }
    }

    /**
     * Skipped entirely while another dialog is showing. Otherwise it posts a
     * NOTIFICATIONS_SUBSCRIBE_ON alert with no snackbar message.
     */
    fun subscribeNotifications() {
        if (DialogHelper.isShowing()) return
        LayerLogger.sendEventsForStatus(
            event = AnalyticsEvent.LIVE_LIVE_ALARM_EVENT,
            secondaryEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_ALARM_EVENT
        )
        postAlarmSnackBar(AlarmType.NOTIFICATIONS_SUBSCRIBE_ON)
    }

    /**
     * 소식알림 구독 여부 설정
     * @param nightPushAccepted 야간 알림 수신 동의 여부
     */
    // 소식알림 구독 API 호출
    fun requestNotificationsSubscribeOn(nightPushAccepted: Boolean) {
        val requestId = requestInfo.toLogString()
        Logger.info(TAG, "API 요청 - $TAG > runRequestNotificationsSubscribeOn() > $requestId")
        // A null response ends the callback silently, with no snackbar and no device settings
        // check. A non-null response triggers both.
        getViewModel().requestApi(
            action = {
                fetchSettings(nightPushAccepted)
            },
            onResult = { response ->
                Logger.info(
                    TAG,
                    "API 응답(성공) : v1/notifications/subscribe - $TAG > runRequestNotificationsSubscribeOn() > (1) 요청데이터 : nightPushAccepted = $nightPushAccepted \n(2) 응답데이터 : response=$response"
                )
                if (response == null) {
                    return@requestApi
                } else {
                    naverNotificationSettingManager.requestNaverNotificationOn2(
                        ShoppingLiveViewerSdkManager.applicationContext,
                        ::updateShowDeviceNaverNotificationSettingDialog
                    )
                    postAlarmSnackBar(
                        AlarmType.NOTIFICATIONS_SUBSCRIBE_ON_COMPLETE,
                        ToastMessage.defaultInstance()
                    )
                }
            },
            onError = { error ->
                applyCommand(ToastMessage.DialogMessageFactory.ofApiError())
                Logger.error(
                    TAG,
                    "API 응답(실패) : v1/channels/{channelId}/subscribe - $TAG > requestAlarmOn() > (1) 요청데이터 : nightPushAccepted = $nightPushAccepted \n(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
                    error.throwable
                )
            }
        )
    }

    /**
     * When the flag is true the alarm state is left as is; otherwise it is marked off.
     */
    fun onAlarmOffResult(isFromTicketSubscribe: Boolean) {
        if (isFromTicketSubscribe.not()) {
            setAlarmStatus(false)
        }
    }

    /**
     * Lets callers re-run the same check onResume does, but only when shouldResume is true.
     */
    fun onAlarmResumeCheck(shouldResume: Boolean) {
        if (shouldResume) requestIsAlarmOnIfNeeded2()
    }

    /**
     * The flag here is the isFromCouponModal value passed from requestAlarmOn2. The device
     * notification check runs whatever the flag is.
     */
    private fun onAlarmOnResult(isFromGoToQuiz: Boolean) {
        naverNotificationSettingManager.requestNaverNotificationOn2(
            ShoppingLiveViewerSdkManager.applicationContext,
            ::updateShowDeviceNaverNotificationSettingDialog
        )
        if (isFromGoToQuiz.not()) {
            postAlarmSnackBar(
                AlarmType.ALARM_ON_COMPLETE,
                ToastMessage.DialogMessageFactory.ofAlarmOn(sessionKey = getSessionKey())
            )
        }
        // Marks the alarm as on once the subscribe request has succeeded.
        setAlarmStatus(true)
        // Muted only when that flag is true; on every other successful subscribe, setMuted(false)
        // is called.
        setMuted(isFromGoToQuiz)
    }

    /**
     * Re-checks the subscription each time the owner resumes, so a change made elsewhere shows up
     * again.
     */
    override fun onResume(owner: LifecycleOwner) {
        requestIsAlarmOnIfNeeded2()
    }

    /**
     * Ignored when the channel profile is hidden. A blank referrer is logged and dropped.
     */
    fun onProfileClick() {
        if (ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileShow().not()) return
        LayerLogger.sendEventsForStatus(
            eventSet = ClickArea.LIVE_PROFILE,
            secondaryEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_PROFILE,
            tertiaryEvent = AnalyticsEvent.LIVE_SHORT_CLIP_PROFILE
        )
        val referrer = getReferrer()
        if (referrer.isNullOrBlank()) {
            Logger.info(
                TAG,
                "$TAG > onClickProfile > broadcasterEndUrl isNullOrBlank > ${requestInfo.toLogString()}"
            )
            return
        }
        // External viewers open the referrer in a modal web view; otherwise it is sent as a
        // ChannelOpenRequest event.
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            showWebView(ModalWebViewRequestInfo(url = referrer))
        } else {
            handleEvent(ChannelOpenRequest(referrer))
        }
    }

    /**
     * Uses LiveData.setValue, so it must run on the main thread.
     */
    private fun updateShowDeviceNaverNotificationSettingDialog() {
        _showDeviceNaverNotificationSettingDialog.value = Unit
    }

    private val naverNotificationSettingManager: NaverNotificationSettingManager
        get() = naverNotificationSettingManagerDelegate.value

    /**
     * Used both for icon clicks and as the one-shot callback for the "noti" query.
     */
    private fun showAlarmDialog() {
        // When channelAlarmDialogInfo is null, nothing is posted and no dialog appears.
        channelAlarmDialogInfo?.also {
            postAlarmAlertInfo(it)
        }
    }

    /**
     * Uses setValue, which must be called on the main thread. Snackbar results and dialog requests
     * share this single LiveData.
     */
    private fun postAlarmAlertInfo(alarmAlertInfo: CalreDexViewerAlarmAlertInfo) {
        _showAlarmAlert.value = alarmAlertInfo
    }

    companion object {
        /**
         * The simple class name, used as the log tag and repeated inside each log message.
         */
        private val TAG = CalreDexViewerAlarmHelper::class.java.simpleName
        const val ONE_SECOND_MILLIS = 1_000L // 1 second
    }
}
