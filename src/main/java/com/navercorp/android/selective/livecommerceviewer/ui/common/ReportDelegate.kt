/*
 * Runs the report flow as a loop between this class and its host. startReport passes a login gate,
 * logs the click and asks the host whether a report already exists. The host answers through
 * onExistReportResponse or onExistReportFailed. A "no" answer publishes true on reportResult so
 * observers open the form. The filled form comes back through report, which the host answers
 * through onReportResponse (publishes false and shows a completion toast) or onReportFailed. Every
 * failure path logs the request identifiers with the error and offers a retry that repeats the
 * same request.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import analytics.AnalyticsEvent
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveReport
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import logging.Logger
import error.RetrofitError
import resources.R

/**
 * Drives the broadcast report flow: check for an existing report, open the form, submit it, and
 * surface results through reportResult and toasts. All UI and network work is delegated to
 * Listener.
 */
class ReportDelegate(val tag: String, val viewModel: Listener) {

    /**
     * Created with no value, so observers receive nothing until the first existence check or
     * submit answers.
     */
    private val _reportResult: MutableLiveData<Boolean> = MutableLiveData()
    val reportResult: LiveData<Boolean> = _reportResult

    /**
     * Read lazily from the delegate so requestInfo is only touched when a log line or request
     * first needs it, not at construction.
     */
    private val liveId: Long by lazy { viewModel.requestInfo.liveId }
    /**
     * Null when the request carries no external service id; the log lines then show the text
     * "null".
     */
    private val externalServiceId: String? by lazy { viewModel.requestInfo.externalServiceId }

    fun startReport() {
        // Reporting may require a login; stop here when one is still needed
        if (ShoppingLiveViewerSdkUiConfigsManager.isBroadcastReportNeedToLogin() && viewModel.isLoginRequired()) {
            // A blocked start leaves reportResult untouched and makes no request, so no form opens
            // and no toast shows.
            return
        }
        // The click is logged only after the login gate passes, so blocked attempts are not
        // counted; replayEvent is sent instead when viewing a replay.
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPORT, replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_REPORT)

        viewModel.hideLoading()
        // The form is not opened here; it opens only if the existence check later answers false.
        viewModel.requestExistReport()
    }

    /**
     * Unlike startReport there is no login gate or click log here; this is called with the report
     * the user filled in.
     */
    fun report(report: LiveReport) {
        viewModel.hideLoading()
        viewModel.requestReport(report)
    }

    /**
     * LiveData.value must be set on the main thread, so callers of the response handlers need to
     * run there.
     */
    private fun setReportResult(result: Boolean) {
        _reportResult.value = result
    }

    fun openReportUrl(url: String) {
        // Inside the Naver app the URL opens through a channel request that demands login;
        // elsewhere it opens in an expanded modal web view whose header is derived from the URL.
        if (ShoppingLiveViewerSdkConfigsManager.isNaverApp()) {
            viewModel.openWebView(ChannelOpenRequest(url = url, isNeedLogin = true))
        } else {
            viewModel.showWebView(
                ModalWebViewRequestInfo(
                    viewType = ModalWebViewType.ExpandedViewType,
                    headerType = WebModalHeaderType.WebModalHeaderTypeFactory.createHeader(url),
                    url = url
                )
            )
        }
    }

    /**
     * reportResult is not set on this path, so the form stays closed; the user sees both an error
     * toast and a retry prompt.
     */
    fun onExistReportFailed(error: RetrofitError) {
        Logger.error(
            tag,
            "API 응답(실패) : v1/broadcast/{id}/exist-declaration? - $tag > requestExistReport() : \n" +
                "(1) 요청데이터 : liveId=$liveId, externalServiceId=$externalServiceId \n" +
                "(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}", error.throwable
        )
        with(viewModel) {
            showToast(ToastMessage.createErrorToast())
            // The retry lambda repeats the same existence check, so a failed check can be retried
            // without restarting startReport or logging another click.
            showErrorWithRetry(error) { requestExistReport() }
        }
    }

    fun onReportFailed(report: LiveReport, error: RetrofitError) {
        Logger.error(
            tag,
            "API 응답(실패) : v1/broadcast/{id}/declaration - $tag > requestReport() : \n" +
                "(1) 요청데이터 : liveId=$liveId, externalServiceId=$externalServiceId, report:$report \n" +
                "(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
            error.throwable
        )
        with(viewModel) {
            showToast(ToastMessage.createErrorToast())
            // The retry resubmits the same report instance, keeping the user's chosen reason
            // across retries.
            showErrorWithRetry(error) { requestReport(report) }
        }
    }

    /**
     * hideLoading runs in both branches, after the toast or the form-open signal.
     */
    fun onExistReportResponse(response: Boolean) {
        Logger.info(
            tag,
            "API 응답(성공) : v1/broadcast/{id}/exist-declaration? - $tag > requestExistReport() : \n" +
                "(1) 요청데이터 : liveId=$liveId, externalServiceId=$externalServiceId \n" +
                "(2) 응답데이터 : response:$response"
        )
        // true means this viewer already filed a report for the live, so only a toast is shown;
        // false opens the report form by publishing true to reportResult.
        if (response) {
            viewModel.showToast(
                ToastMessage(
                    message = ResourceUtils.getString(R.string.report_already_submitted),
                    iconResId = R.drawable.toast_icon_already_reported
                )
            )
        } else {
            // LiveData dispatches every set value, even an equal one, so each new check that
            // answers false reopens the form.
            setReportResult(true)
        }
        viewModel.hideLoading()
    }

    /**
     * The report argument is used only for the log line; the server returns no data on success.
     */
    fun onReportResponse(report: LiveReport) {
        Logger.info(
            tag,
            "API 응답(성공) : v1/broadcast/{id}/declaration - $tag > requestReport() : \n" +
                "(1) 요청데이터 : liveId=$liveId, externalServiceId=$externalServiceId, report:$report \n" +
                "(2) 응답데이터 : 없음"
        )
        // false is published after a successful submit so observers close the report form;
        // reportResult true means the form should open.
        setReportResult(false)

        with(viewModel) {
            showToast(
                ToastMessage(
                    message = ResourceUtils.getString(R.string.report_completed),
                    iconResId = R.drawable.toast_icon_report_completed
                )
            )
            hideLoading()
        }
    }

    /**
     * Host contract: requestExistReport and requestReport are expected to answer through the
     * on*Response and on*Failed methods of this class.
     */
    interface Listener {
        /**
         * Read once through the lazy fields above; later changes to the host's request info do not
         * reach the log lines.
         */
        val requestInfo: CalreDexViewerRequestInfo
        /**
         * Only asked when the UI config requires login for reporting, because && stops at a false
         * config.
         */
        fun isLoginRequired(): Boolean
        fun hideLoading()
        fun requestReport(report: LiveReport)
        fun showErrorWithRetry(error: RetrofitError, retry: () -> Unit)
        fun requestExistReport()
        fun openWebView(request: ChannelOpenRequest)
        fun showWebView(request: ModalWebViewRequestInfo)
        fun showToast(toastMessage: ToastMessage)
    }
}
