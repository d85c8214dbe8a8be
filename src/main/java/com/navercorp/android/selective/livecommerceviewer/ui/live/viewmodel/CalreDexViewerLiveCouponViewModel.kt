/*
 * Holds the coupon state of a live viewer and turns product-info results, alarm changes and button
 * clicks into LiveData for the UI. onProductInfoUpdated writes the coupon count and list, and two
 * mediators derive coupon visibility and button text from those values and the broadcast state.
 * Issue requests go through requestApi. On success they hand a COUPON request type to dataStore,
 * and onProductInfoUpdated answers that type with showCouponDialog. Issue failures are routed by
 * error code to a success event, an alarm alert, an error event or an error toast.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import analytics.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon.CouponIssueStatus
import com.navercorp.android.selective.livecommerceviewer.data.live.model.coupon.CouponItem
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrZero
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.orFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.utils.DateUtils
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import fenviria.viewer.ViewerLoadingListener
import shopping.live.result.LiveRequestParams
import shopping.live.result.RequestParamsType
import shopping.live.result.CalreDexExtraResult
import shopping.live.result.CalreDexViewerCouponConfigResult
import extra.toCouponItems
import logging.Logger
import error.RetrofitError
import resources.R
import app.url.ServiceUrls
import java.util.Date

internal class CalreDexViewerLiveCouponViewModel(
    override val dataStore: ViewerLoadingListener,
) : CalreDexViewerLiveBaseViewModel() {
    /**
     * Fed from couponConfig.exposeCount, with 0 when the config is missing. distinctUntilChanged
     * keeps a repeated count from re-running the visibility check.
     */
    private val _couponCount: MutableLiveData<Int> = MutableLiveData<Int>()
    val couponCount: LiveData<Int> = _couponCount.distinctUntilChanged()

    /**
     * Written only by updateCouponVisibility, which both mediator sources call.
     */
    private val _couponVisible: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()
    val couponVisible: LiveData<Boolean> = _couponVisible.distinctUntilChanged()

    /**
     * Not distinct, so every result re-emits the list even when it is unchanged.
     */
    private val _couponList: MutableLiveData<List<CouponItem>> = MutableLiveData<List<CouponItem>>()
    val couponList: LiveData<List<CouponItem>> = _couponList

    /**
     * True when any coupon is still NOT_ISSUE, or when an external viewer has no login cookies.
     * For example, an internal viewer whose coupons are all issued gets false. The value stays
     * null until couponList has a value and this map is observed.
     */
    val allCouponsIssuable: LiveData<Boolean> =
        couponList
            .map { list ->
                list.any { it.coupon.issueStatus == CouponIssueStatus.NOT_ISSUE } ||
                        (ShoppingLiveViewerSdkConfigsManager.isExternalViewer() &&
                                !ShoppingLiveViewerSdkConfigsManager.hasNaverLoginCookies())
            }

    private val _allCoupon: MutableLiveData<Unit> = MutableLiveData<Unit>()
    val allCoupon: LiveData<Unit> = _allCoupon

    private val _couponIssueSuccess: MutableLiveData<Unit> = MutableLiveData<Unit>()
    val couponIssueSuccess: LiveData<Unit> = _couponIssueSuccess

    private val _couponIssueError: MutableLiveData<Unit> = MutableLiveData<Unit>()
    val couponIssueError: LiveData<Unit> = _couponIssueError

    /**
     * May hold null when the failed request had no coupon config; the map still wraps it in an
     * alert info.
     */
    private val _alarmAlert: MutableLiveData<CalreDexViewerCouponConfigResult> = MutableLiveData<CalreDexViewerCouponConfigResult>()
    val alarmAlert: LiveData<CalreDexViewerAlarmAlertInfo> =
        _alarmAlert.map { couponConfig ->
            CalreDexViewerAlarmAlertInfo(AlarmType.ALARM_ON_FROM_COUPON_MODAL, couponConfig)
        }

    /**
     * Any non-empty list counts, so a single coupon is enough to turn this true.
     */
    private val canShowCouponButton: LiveData<Boolean> =
        couponList.map { list ->
            list.isNotEmpty()
        }

    private val _buttonText: MediatorLiveData<String> = MediatorLiveData<String>()
    val buttonText: LiveData<String> = _buttonText

    /**
     * Sent to dataStore after a plain issue succeeds, so the next matching result shows the coupon
     * toast.
     */
    private val issueCouponType: RequestParamsType = RequestParamsType.COUPON

    /**
     * Sent instead when the issue followed an alarm turned on from the coupon sheet, which selects
     * the after-alarm toast.
     */
    private val issueCouponAfterAlarmType: RequestParamsType = RequestParamsType.COUPON_AFTER_ALARM_ON

    /**
     * The LiveData properties above are initialized in declaration order before this block runs,
     * so the mediators can safely add them as sources here.
     */
    init {
        bindView()
        requestCouponLiveData()
        bindButtonText()
    }

    override fun onProductInfoUpdated(
        value: CalreDexExtraResult,
        requestParams: LiveRequestParams,
        isCached: Boolean,
        elapsedTime: Long?,
    ) {
        // Refresh-type results only update state. The count is set before the list, so visibility
        // is evaluated first.
        when (requestParams.requestType) {
            RequestParamsType.DEFAULT, RequestParamsType.NETWORK_ON_AVAILABLE, RequestParamsType.RESUME -> {
                // A missing couponConfig yields 0, which hides the coupon UI through
                // isCouponVisibleNow.
                updateCoupons(value.couponConfig?.exposeCount ?: 0)
                updateCoupons(value.toCouponItems())
            }

            RequestParamsType.COUPON, RequestParamsType.COUPON_AFTER_ALARM_ON -> {
                // The dialog runs before the list update, so showCouponDialog reads
                // canShowCouponButton from the previous list.
                showCouponDialog(value, requestParams.requestType == RequestParamsType.COUPON_AFTER_ALARM_ON)
                updateCoupons(value.couponConfig?.exposeCount ?: 0)
                updateCoupons(value.toCouponItems())
            }

            else -> {
                // Nothing to do.
            }
        }
    }

    /** The channel's alarm was turned on (the store's setMuted): from the coupon sheet, or from the bell. */
    override fun onMutedChanged(isFromCouponModal: Boolean) {
        when {
            // The coupon sheet's alarm re-issues member coupons as the after-alarm request; the
            // bell's alarm issues the channel's subscribe coupons.
            isFromCouponModal -> requestMembersCoupons(isAfterAlarm = true)
            else -> requestIssueSubscribeCoupons()
        }
    }

    /**
     * isRequestCoupon is true only for COUPON_AFTER_ALARM_ON. The message with the highest
     * precedence wins: lounge first, then after-alarm, then lounge-coupon. When none applies, the
     * method returns without a toast.
     */
    private fun showCouponDialog(
        result: CalreDexExtraResult,
        isRequestCoupon: Boolean,
    ) {
        // A null nickname becomes empty, and trim drops the leading space left in front of the
        // message.
        val nickname = result.couponConfig?.nickname

        // After an alarm with coupons present, this lounge toast offers a join action. If the
        // result has no coupons, the after-alarm toast below is used instead.
        val showLoungeMessage = isRequestCoupon && result.hasCoupons()
        // Example: a plain COUPON result with a non-empty previous list and no share rebate shows
        // the lounge-coupon toast. With an empty list, no toast is shown.
        val showLoungeCouponMessage = canShowCouponButton.value.orFalse() && !result.isShareRebateAvailable()

        val toastMessage =
            when {
                showLoungeMessage ->
                    ToastMessage(
                        message =
                            "${nickname.orEmpty()} ${ResourceUtils.getString(R.string.coupon_toast_lounge_message)}"
                                .trim(),
                        elapsedTime = DateUtils.formatTime(Date()),
                        actionText = ResourceUtils.getString(R.string.coupon_toast_lounge_action),
                        onActionClicked = {
                            LayerLogger.log(AnalyticsEvent.LIVE_LIVE_LOUNGE_JOIN_FROM_COUPON)
                            dataStore.onLoungeJoin()
                        },
                    )

                isRequestCoupon ->
                    ToastMessage(
                        message = "${nickname.orEmpty()} ${ResourceUtils.getString(R.string.coupon_toast_after_alarm_message)}".trim(),
                        elapsedTime = DateUtils.formatTime(Date()),
                    )

                showLoungeCouponMessage ->
                    ToastMessage(
                        message = "${nickname.orEmpty()} ${ResourceUtils.getString(R.string.coupon_toast_lounge_coupon_message)}".trim(),
                        elapsedTime = DateUtils.formatTime(Date()),
                    )

                else -> return
            }

        showToast(toastMessage)
    }

    private fun bindButtonText() {
        // A change in either source recomputes the text from both current values.
        _buttonText.addSource(allCouponsIssuable) { updateButtonText() }
        _buttonText.addSource(canShowCouponButton) { updateButtonText() }
    }

    private fun requestCouponLiveData() {
        // Visibility depends on both the count and the broadcast state, so either one changing
        // re-checks it.
        _couponVisible.addSource(couponCount) { updateCouponVisibility() }
        _couponVisible.addSource(broadcastStateData) { updateCouponVisibility() }
    }

    /**
     * Called when the bell turns the alarm on. A failure here is only logged and is not routed
     * through handleIssueError.
     */
    private fun requestIssueSubscribeCoupons() {
        val channelId = liveInfo?.broadcastOwnerId
        val params = "channelId=$channelId"
        val logInfo = requestInfo.toLogString()

        // Without a broadcast owner, no request is sent and the invalid-parameter toast is shown.
        if (channelId == null) {
            Logger.d(tag = TAG, message = "$TAG > requestIssueSubscribeCoupons() > invalid Parameter, $params > $logInfo")
            showToast(ToastMessage.createInvalidParameter())
            return
        }

        Logger.d(tag = TAG, message = "API 요청 - $TAG > requestIssueSubscribeCoupons() > $params > $logInfo")

        requestApi(
            action = { repository.issueSubscribeCoupons(channelId = channelId) },
            onResult = {
                Logger.d(
                    tag = TAG,
                    message = "API 응답(성공) : v1/channels/{channelId}/issue-subscribe-coupons - ${TAG} > requestIssueSubscribeCoupons() : \n" +
                            "(1) 요청데이터 : $params > $logInfo",
                )
                updateRequestType(issueCouponType)
            },
            onError = {
                Logger.e(
                    tag = TAG,
                    message = "API 응답(실패) : v1/channels/{channelId}/issue-subscribe-coupons - ${TAG} > requestIssueSubscribeCoupons() : \n" +
                            "(1) 요청데이터 : $params \n" +
                            "(2) 응답에러 : errorCode=${it.errorCode}, error message=${it.message} > $logInfo",
                    e = it.throwable,
                )
            },
        )
    }

    /**
     * extraResult is read once into result, so the names, channel id and error config all come
     * from the same snapshot.
     */
    private fun requestMembersCoupons(isAfterAlarm: Boolean) {
        val result = extraResult
        val couponsList = result?.getCouponNames()
        val count = _couponCount.value

        // A missing list or a zero or null count ends the request silently with only an info log.
        // Unlike the checks below, it shows no toast.
        if (couponsList.isNullOrEmpty() || count.isNullOrZero()) {
            Logger.i(
                tag = TAG,
                message = "$TAG coupon not exist> requestChannelAllCoupons() > couponList=$couponsList, couponCount=$count > ${requestInfo.toLogString()}",
            )
            return
        }

        val channelId = result?.couponConfig?.broadcasterId
        val params = "channelId=$channelId, couponsList=$couponsList"
        val logInfo = requestInfo.toLogString()

        // A channel id of 0 or any blank coupon name counts as invalid. For example, names ["A", "
        // "] are rejected with the invalid-parameter toast.
        if (channelId == null || channelId == 0L || couponsList.any { it.isBlank() }) {
            Logger.d(tag = TAG, message = "$TAG > requestMembersCoupons > invalid Parameter, $params > $logInfo")
            showToast(ToastMessage.createInvalidParameter())
            return
        }

        Logger.d(tag = TAG, message = "API 요청 - $TAG > requestMembersCoupons > $params > $logInfo")

        // On success the request type depends on isAfterAlarm. On failure the captured coupon
        // config goes to handleIssueError.
        requestApi(
            action = { repository.issueMembersCoupons(channelId = channelId, couponsList = couponsList) },
            onResult = {
                Logger.d(
                    tag = TAG,
                    message = "API 응답(성공) : v2/members/{channelNo}/coupons - $TAG > requestMembersCoupons() : \n" +
                            "(1) 요청데이터 : $params > $logInfo",
                )
                updateRequestType(if (isAfterAlarm) issueCouponAfterAlarmType else issueCouponType)
            },
            onError = {
                Logger.e(
                    tag = TAG,
                    message = "API 응답(실패) : v2/members/{channelNo}/coupons - $TAG > requestMembersCoupons() : \n" +
                            "(1) 요청데이터 : $params \n" +
                            "(2) 응답에러 : errorCode=${it.errorCode}, error message=${it.message} > $logInfo",
                    e = it.throwable,
                )
                handleIssueError(it, result?.couponConfig)
            },
        )
    }

    /**
     * Error 4000 emits couponIssueSuccess. Errors 4001 and 4002 emit an alarm alert carrying the
     * config. Error 4003 emits couponIssueError. Any other error shows a generic error toast.
     */
    private fun handleIssueError(
        it: RetrofitError,
        config: CalreDexViewerCouponConfigResult?
    ) {
        when {
            it.isErrorCode4000() -> {
                issueSuccessOrNothing()
            }
            it.isErrorCode4001() || it.isErrorCode4002() -> {
                updateAlarmAlert(couponConfig = config)
            }
            it.isErrorCode4003() -> {
                issueErrorRoutine()
            }
            else -> {
                // 쿠폰 발급 실패 시 에러 토스트 노출
                showToast(ToastMessage.createError())
            }
        }
    }

    private fun updateCouponVisibility() {
        updateVisibility(impl = isCouponVisibleNow())
    }

    /**
     * Visible only with coupons enabled in the UI config, a positive count and an on-air or
     * temporary broadcast. Example: count 3 and on air gives true; a null count is treated as 0
     * and gives false.
     */
    private fun isCouponVisibleNow(): Boolean {
        if (!ShoppingLiveViewerSdkUiConfigsManager.isCouponShow()) return false
        val coupons = _couponCount.value ?: 0
        if (coupons <= 0) return false
        // An unknown broadcast state counts as not live.
        val isLiveOrTemporary = broadcastState?.isOnAirOrTemporary() ?: false
        return isLiveOrTemporary
    }

    /**
     * Issuable text takes precedence over the lounge text, so a non-empty list with one NOT_ISSUE
     * coupon shows the issuable text.
     */
    private fun updateButtonText() {
        updateButtonText(
            impl =
                when {
                    allCouponsIssuable.value.isTrue() -> ResourceUtils.getString(R.string.coupon_button_issuable)
                    canShowCouponButton.value.orFalse() -> ResourceUtils.getString(R.string.coupon_button_lounge)
                    else -> ResourceUtils.getString(R.string.coupon_button_default)
                },
        )
    }

    /**
     * External viewers open the cart URL in a modal web view. Otherwise the URL is sent as a
     * ChannelOpenRequest with a 100 ms delay.
     */
    fun onCouponButtonClicked() {
        val cartUrl = ServiceUrls.cartUrl
        when {
            ShoppingLiveViewerSdkConfigsManager.isExternalViewer() ->
                showWebView(
                    ModalWebViewRequestInfo(
                        url = cartUrl,
                    ),
                )
            else -> handleEvent(ChannelOpenRequest(url = cartUrl, delayMillis = 100L))
        }
    }

    /**
     * Checks in order: coupons enabled in the UI config, then an external viewer or a logged-in
     * user, then a broadcast not reported as off air. The final answer comes from
     * extraResult.hasValidCoupons, and a null extraResult gives false.
     */
    fun isCouponAvailable(): Boolean {
        if (!ShoppingLiveViewerSdkUiConfigsManager.isCouponShow()) return false
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer() &&
            !ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()
        ) {
            return false
        }
        if (broadcastStateData.value?.isOnAirOrTemporary().isFalse()) return false
        return extraResult?.hasValidCoupons() ?: false
    }

    /**
     * Returns false without showing coupons for an internal viewer who must log in first (the
     * login is asked for); in every other case it logs, emits allCoupon and returns true.
     */
    fun onAllCouponButtonClicked(): Boolean {
        // 외부뷰어
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer() && isLoginRequired()) {
            return false
        }
        LayerLogger.log(AnalyticsEvent.LIVE_LIVE_ALL_COUPON_BT)
        showAllCoupons()
        return true
    }

    /**
     * 라운지 쿠폰 받기 또는 전체 쿠폰 받기 인경우
     */
    fun onCouponDownloadClicked() {
        // This login-cookie check applies to both viewer types and stops the download with a
        // message.
        if (!ShoppingLiveViewerSdkConfigsManager.hasNaverLoginCookies()) {
            showMessage(message = ResourceUtils.getString(R.string.login_required_message))
            return
        }
        when {
            canShowCouponButton.value.orFalse() -> {
                // Lounge Coupon Download
                LayerLogger.log(AnalyticsEvent.LIVE_LIVE_LOUNGE_COUPON_DOWN)
                // The lounge path issues the coupons only inside the callback passed to
                // dataStore.onLoungeCoupon, so the request runs whenever dataStore invokes it.
                dataStore.onLoungeCoupon {
                    requestMembersCoupons(isAfterAlarm = false)
                }
            }
            else -> {
                // All Coupon Download
                LayerLogger.log(AnalyticsEvent.LIVE_LIVE_ALL_COUPON_DOWN)
                requestMembersCoupons(isAfterAlarm = false)
            }
        }
    }

    private fun updateButtonText(impl: String) {
        _buttonText.value = impl
    }

    /**
     * This overload and the Int overload below share a name, and the argument type selects between
     * them.
     */
    private fun updateCoupons(impl: List<CouponItem>) {
        _couponList.value = impl
    }

    private fun updateCoupons(impl: Int) {
        _couponCount.value = impl
    }

    private fun updateVisibility(impl: Boolean) {
        _couponVisible.value = impl
    }

    private fun updateAlarmAlert(couponConfig: CalreDexViewerCouponConfigResult?) {
        _alarmAlert.value = couponConfig
    }

    private fun updateRequestType(type: RequestParamsType) {
        dataStore.updateRequestType(type)
    }

    /**
     * Each call sets Unit again, so observers are notified on every issue, even for equal values.
     */
    private fun issueSuccessOrNothing() {
        _couponIssueSuccess.value = Unit
    }

    private fun issueErrorRoutine() {
        _couponIssueError.value = Unit
    }

    private fun showAllCoupons() {
        _allCoupon.value = Unit
    }

    companion object {
        /**
         * The simple class name is used as the log tag and as the prefix of every log message
         * here.
         */
        private val TAG = CalreDexViewerLiveCouponViewModel::class.java.simpleName
    }
}
