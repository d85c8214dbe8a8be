/*
 * Backs the live viewer's options sheet. It keeps LiveData for the share URL, the loading flag,
 * the chosen subtitle, the quality label, the latency mode and the sheet's visibility, and the UI
 * observes these while calling the public methods. Sharing starts at requestShareAgreement; an
 * accepted agreement leads to requestShareUrl, then onSuccessRequestShareUrl and makeLiveShareUrl,
 * and ends by setting shareUrl. Reporting state lives in ReportDelegate, while this class makes
 * the repository calls and passes each outcome back to it. Failed calls go to
 * agreementManager.handleErrorWithRetry with a callback that repeats the same request.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import analytics.AnalyticsEvent
import analytics.ClickArea
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.player.LiveLatencyMode
import com.naver.prismplayer.player.quality.VideoTrack2
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveReport
import com.navercorp.android.selective.livecommerceviewer.data.live.model.ShareRebateUrlResponse
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexViewerExternalTokenManager
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.OneShotAction
import com.navercorp.android.selective.livecommerceviewer.tools.extension.appendQueryParameter
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.ReportDelegate
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerOptionItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.report.ShoppingLiveViewerReportDialog
import fenviria.viewer.ChatDataStore
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.Logger
import error.RetrofitError
import resources.R

internal class CalreDexViewerLiveMoreViewModel(
    override val dataStore: ChatDataStore
): CalreDexViewerLiveBaseViewModel(), ShoppingLiveViewerReportDialog.ReportDialogListener, ReportDelegate.Listener {
    companion object {
        private val TAG = CalreDexViewerLiveMoreViewModel::class.java.simpleName

        fun getShareDialogTitle(): String {
            return ResourceUtils.getString(R.string.share_dialog_title)
        }

        fun getReportDialogTitle(): String {
            return ResourceUtils.getString(R.string.report_dialog_title)
        }

        /** The subtitle row's text: the original subtitles while a track is on, else none. */
        val replayModeName: String get() = ResourceUtils.getString(R.string.option_original_title)
        val liveModeName: String get() = ResourceUtils.getString(R.string.option_default_title)

        fun getLowLatencyModeText(): String = ResourceUtils.getString(R.string.live_more_low_latency_title)

        fun getReducedLatencyModeText(): String = ResourceUtils.getString(R.string.live_more_reduced_latency_title)

        /** The address of the subtitle option that shows none: an empty media text. */
        fun defaultMediaUrl(): Uri = Uri.EMPTY
    }

    /**
     * Sharing is allowed when the UI config enables it, or when a non-empty external service id is
     * set and the broadcast is on air. A null broadcastState counts as not on air. When sharing is
     * refused, the toast text depends on whether the broadcast is temporary; the return value
     * tells the caller whether to go on.
     */
    private fun checkShareAvailable(): Boolean {
        val isSupported = ShoppingLiveViewerSdkUiConfigsManager.isShareEnable() || (!requestInfo.externalServiceId.isNullOrEmpty() && broadcastState?.isOnAir == true)
        val msgId = if(broadcastState?.isTemporary == true) {
            R.string.share_not_supported_temporary
        } else {
            R.string.share_not_supported
        }
        if(!isSupported) {
            applyCommand(ToastMessage(message = ResourceUtils.getString(msgId), iconResId = R.drawable.toast_icon))
        }
        return isSupported
    }

    /**
     * Built in showErrorWithRetry and set to null in hideLoading. While it is non-null, later
     * errors reuse this action instead of building a new one.
     */
    private var pendingRetry: OneShotAction<Unit>? = null

    //region Report
    private val reportModel: ReportDelegate by lazy { ReportDelegate(TAG, this) }
    //endregion

    val reportEnabled: LiveData<Boolean> = reportModel.reportResult

    /**
     * Nullable: null means no share URL is waiting. clearShareUrlIfSet uses that to tell whether
     * anything was pending.
     */
    private val _shareUrl = MutableLiveData<String?>()
    val shareUrl: LiveData<String?> = _shareUrl

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    private val _selectedOption = MutableLiveData<MediaText?>()
    val selectedOption: LiveData<MediaText?> = _selectedOption

    private val _qualityLabel = MutableLiveData<String?>()
    val qualityLabel: LiveData<String?> = _qualityLabel

    private val _latencyMode = MutableLiveData<LiveLatencyMode>()
    val latencyMode: LiveData<LiveLatencyMode> = _latencyMode

    private val _sheetVisible = MutableLiveData<Boolean>()
    /**
     * distinctUntilChanged means observers are told only when visibility actually flips. Repeated
     * writes from onLiveInfoChanged do not re-emit the same value.
     */
    val sheetVisible: LiveData<Boolean> = _sheetVisible.distinctUntilChanged()
    fun getSheetVisibleLive(): LiveData<Boolean> = sheetVisible


    init {
        bindView()
    }

    /**
     * On failure, ReportDelegate is told first. The error then goes to the agreement manager,
     * whose retry callback sends the same report again.
     */
    override fun requestReport(report: LiveReport) {
        this.requestApi(
            action = { repository.sendReport(liveId, report) },
            onResult = { reportModel.onReportResponse(report) },
            onError = { error ->
                reportModel.onReportFailed(report, error)
                agreementManager.handleErrorWithRetry(error) {
                    requestReport(report)
                }
            }
        )
    }

    override fun onReportSubmitted(report: LiveReport) {
        reportModel.report(report)
        agreementManager.clearRequestState()
    }

    /**
     * A null result from hasReport is treated as "no existing report", because only an exact true
     * is passed on. Request state is cleared only on success.
     */
    override fun requestExistReport() {
        this.requestApi(
            action = { repository.hasReport(liveId) },
            onResult = { existReport ->
                reportModel.onExistReportResponse(existReport == true)
                agreementManager.clearRequestState()
            },
            onError =  { error ->
                reportModel.onExistReportFailed(error)
                agreementManager.handleErrorWithRetry(error) {
                    requestExistReport()
                }
            }
        )
    }

    /**
     * Turns off the loading flag, restarts the report flow in the delegate and clears the
     * agreement request state, so the next report starts fresh.
     */
    fun onReportDismissed() {
        setLoading(false)
        reportModel.startReport()
        agreementManager.clearRequestState()
    }

    override fun onLinkClicked(url: String) {
        reportModel.openReportUrl(url)
    }

    /**
     * Does nothing unless the viewer runs as an external viewer. If an action is already waiting,
     * it is invoked again, which keeps the error and retry callback it captured first. Otherwise a
     * new action is built and asks the external token manager to refresh a token for this error
     * before running the retry.
     */
    override fun showErrorWithRetry(error: RetrofitError, onRetrySuccessAction: () -> Unit) {
        if(!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            return
        }

        if(pendingRetry != null) {
            pendingRetry?.invokeOnce(Unit)
            return
        }

        pendingRetry = OneShotAction {
            CalreDexViewerExternalTokenManager.requestExternalTokenIfExternalTokenError(error = error) {
                onRetrySuccessAction.invoke()
            }
        }
        pendingRetry?.invokeOnce(Unit)
    }

    override val shoppingViewModel: BaseLiveViewerState get() {
        return dataStore
    }

    fun getRequestInfo2(): CalreDexViewerRequestInfo {
        return requestInfo
    }

    /**
     * When the viewer stops being ready, the sheet is forced hidden. Becoming ready leaves
     * visibility to onLiveInfoChanged.
     */
    override fun onReadyChanged(ready: Boolean) {
        super.onReadyChanged(ready)
        if(!ready) {
            _sheetVisible.value = false
        }
    }

    override fun hideLoading() {
        pendingRetry = null
    }

    /**
     * Runs on every live info update, whether or not isChanged is set. The sheet is shown only
     * while the broadcast has not started; a null state hides it. A hidden broadcast also ends any
     * loading.
     */
    override fun onLiveInfoChanged(value: LiveInfoResult, isChanged: Boolean) {
        if(broadcastState?.isHiddenState == true) {
            _loading.value = false
        }

        _sheetVisible.value = broadcastState?.isNotStarted == true
    }

    fun onFocusChanged(isFocused: Boolean) {
        if(isFocused) {
            _loading.value = false
        }
    }

    /**
     * Requires both the SDK report setting and an on-air broadcast; a null broadcastState returns
     * false.
     */
    fun isBroadcastReportAvailable(): Boolean {
        return ShoppingLiveViewerSdkUiConfigsManager.isBroadcastReportEnable() && broadcastState?.isOnAir == true
    }

    /**
     * Returns true only when a URL was present and has now been cleared. Note that an empty string
     * still counts as present.
     */
    fun clearShareUrlIfSet(): Boolean {
        return if(_shareUrl.value != null) {
            _shareUrl.value = null
            true
        } else {
            false
        }
    }

    private fun setShareUrl(url: String?) {
        _shareUrl.value = url
    }

    private fun setLatencyMode(option: LiveLatencyMode) {
        _latencyMode.value = option
    }

    /**
     * Only sends analytics; the mode itself is stored by the caller. Picking REDUCED_LATENCY logs
     * the realtime-off event and picking LOW_LATENCY logs realtime-on. Any other value logs
     * nothing.
     */
    private fun applyLatencyMode(item: CalreDexViewerOptionItem) {
        val payload = item.data

        // an already selected option is not logged again
        if(item.selected) return

        if(payload == LiveLatencyMode.REDUCED_LATENCY) {
            LayerLogger.sendEvent(AnalyticsEvent.LIVE_LIVE_REALTIME_OFF)
        } else if(payload == LiveLatencyMode.LOW_LATENCY) {
            LayerLogger.sendEvent(AnalyticsEvent.LIVE_LIVE_REALTIME_ON)
        }
    }
    private fun setQualityLabel(label: String?) {
        _qualityLabel.value = label
    }

    private fun setSelectedOption(option: MediaText?) {
        _selectedOption.value = option
    }

    private fun setSheetVisible(visible: Boolean) {
        _sheetVisible.value = visible
    }

    fun setLoading(isLoading: Boolean) {
        _loading.value = isLoading
    }

    /**
     * A refused share shows the toast from checkShareAvailable and returns before the click is
     * logged or loading starts.
     */
    fun onShareClicked() {
        if (!checkShareAvailable()) return
        LayerLogger.sendEventSet(ClickArea.LIVE_OPTION)
        setLoading(true)
    }

    /**
     * Every selection first ends loading, then branches on the type of item.data. A MediaText
     * updates the subtitle selection, and a VideoTrack2 applies the quality options and shows the
     * track's display name. A LiveLatencyMode logs the change and then stores the mode. Any other
     * payload is ignored.
     */
    fun onOptionSelected(item: CalreDexViewerOptionItem) {
        setLoading(false)

        val payload = item.data

        if(payload is MediaText) {
            setSelectedOption(
                if (payload.label == getShareDialogTitle()) null else payload,
            )
        } else if(payload is VideoTrack2) {
            item.applyQualityOptions()
            setQualityLabel(payload.displayName)
        } else if(payload is LiveLatencyMode) {
            applyLatencyMode(item)
            setLatencyMode(payload)
        }
    }

    /**
     * The callback runs only once the SHARE agreement is satisfied. It logs the share click,
     * clears the request state and fetches the URL. setLoading(false) runs right after
     * checkAgreement is called, whether or not that callback has run yet.
     */
    fun requestShareAgreement() {
        agreementManager.checkAgreement(AgreementType.SHARE, {
            LayerLogger.sendEventSet(ClickArea.LIVE_SHARE)
            agreementManager.clearRequestState()
            requestShareUrl()
        }, tag = TAG)
        setLoading(false)
    }

    private fun onSuccessRequestShareUrl(response: ShareRebateUrlResponse?) {
        Logger.info(
            TAG,
            "API \uc751\ub2f5(\uc131\uacf5) : v1/broadcast/{broadcastId}/share-rebate-url - $TAG > requestShareUrl() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\ub370\uc774\ud130 : response:$response"
        )

        // A null response or a blank URL ends the flow with a toast and a warning. In that case
        // shareUrl is left unchanged and the agreement request state is not cleared.
        val originUrl = response?.url
        if(originUrl.isNullOrBlank()) {
            applyCommand(ToastMessage(message = ResourceUtils.getString(R.string.share_url_error), iconResId = R.drawable.toast_icon))
            Logger.warn(TAG, "TAG > onSuccessRequestShareUrl url error > liveId:$liveId > url:$originUrl")
            return
        }

        // 결과 처리
        val finalUrl = makeLiveShareUrl(originUrl)
        // The agreement request state is cleared only after a URL has been stored.
        setShareUrl(finalUrl)
        agreementManager.clearRequestState()
    }

    /**
     * Builds the URL handed to the share sheet. For an external viewer it returns the service
     * share URL for this live, or "" when there is none; otherwise it appends fm=calredex and
     * sn=share to the response URL. Any exception during building falls back to the unmodified
     * response URL.
     */
    private fun makeLiveShareUrl(originUrl: String): String {
        try {
            // 외부 사용자인 경우 solution 의 url 을 리턴
            if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
                // The external branch ignores originUrl. If the service has no share URL for this
                // live, the empty string is returned and later stored as the share URL.
                val solutionLiveShareUrl = ShoppingLiveViewerSdkConfigsManager.getServiceLiveShareUrl(liveId)
                if (solutionLiveShareUrl == null) {
                    Logger.info(TAG, "${TAG} > makeLiveShareUrl() > liveId:${liveId} >  solution live share url = ")
                }
                return solutionLiveShareUrl ?: ""
            }

            var resultUrl: String = originUrl
            // url 이 valid 하지 않으면 에러가 발생하고, 원본 url 을 리턴 함.
            val uri = Uri.parse(originUrl)

            // srk
            val srk = uri?.getQueryParameter("srk")
            if (srk != null) {
                resultUrl = resultUrl.appendQueryParameter("srk", srk)
            }

            // fm, sn
            val shareUrl = resultUrl.appendQueryParameter("fm", "calredex").appendQueryParameter("sn", "share")
            Logger.debug(TAG, "${TAG} > makeLiveShareUrl() > liveId:${liveId} > originUrl = ${originUrl}, resultUrl=${resultUrl}")
            return shareUrl
        } catch (e: Throwable) {
            Logger.error(TAG, "${TAG} > makeLiveShareUrl() > liveId:${liveId} > message:${e.message}", e)
        }
        // Reached only when an exception was thrown and logged, so the caller still gets the
        // response URL unchanged.
        return originUrl
    }

    /**
     * A success goes to onSuccessRequestShareUrl and a failure goes to onShareUrlRequestFailed. No
     * loading state is changed here.
     */
    private fun requestShareUrl() {
        this.requestApi(
            action = { repository.getShareUrl(liveId) },
            onResult = {
                response -> onSuccessRequestShareUrl(response)
            },
            onError = { error ->
                onShareUrlRequestFailed(error)
            }
        )
    }

    /**
     * After logging, the user sees a generic error toast. The agreement manager may then run
     * requestShareUrl again through its retry callback.
     */
    private fun onShareUrlRequestFailed(error: RetrofitError) {
        Logger.error(
            TAG,
            "API \uc751\ub2f5(\uc2e4\ud328) : v1/broadcast/{broadcastId}/share-rebate-url - $TAG > requestShareUrl() : \n(1) \uc694\uccad\ub370\uc774\ud130 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n(2) \uc751\ub2f5\uc5d0\ub7ec : errorCode=${error.errorCode}, message=${error.message}",
            error.throwable
        )

        applyCommand(ToastMessage.errorToast())

        agreementManager.handleErrorWithRetry(error) {
            requestShareUrl()
        }
    }
}
