package com.navercorp.android.selective.livecommerceviewer.ui.common.agreement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AgreementType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAgreementLocalInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WebDataResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.getPolicyUrl
import com.navercorp.android.selective.livecommerceviewer.data.common.model.isAgreementDialogNeeded
import com.navercorp.android.selective.livecommerceviewer.data.common.model.isPolicyAccepted
import com.navercorp.android.selective.livecommerceviewer.data.common.model.isPolicyExpired
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexViewerExternalTokenManager
import com.navercorp.android.selective.livecommerceviewer.tools.OneShotAction
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonText
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.preference.ViewerPreferenceKeys
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.ModalWebViewProvider
import error.RetrofitError
import logging.Logger
import com.navercorp.android.selective.livecommerceviewer.data.common.model.solution.ShoppingLiveViewerSolutionAgreementRequestInfo
import app.url.ServiceUrls

/**
 * AgreementViewModel의 약관 정책 관련 요청 및 처리를 전담하는 관리자 클래스입니다.
 */
class AgreementManager(
    val viewModel: AgreementViewModel,
) {
    /**
     * 약관 로직 처리를 위해 AgreementViewModel 클래스에서 필요로 하는 멤버나, ViewModel을 확장하는 함수들을 정의합니다.
     */
    interface AgreementViewModel {
        val requestInfo: CalreDexViewerRequestInfo
        val isExpandedViewType: Boolean

        fun showWebView(requestInfo: ModalWebViewRequestInfo)
        fun dismissDialog(toast: ToastMessage)
        fun launchLogin()

        fun requestAgreementIsAccepted(tag: String)
        fun requestNoneNaverAuthTypeAgreementUpdate(
            tag: String,
            types: Array<String>,
            onAccepted: (() -> Unit)?,
        )
    }

    /**
     * Holds at most one retry at a time until clearRequestState drops it. While it is set, later
     * errors reuse the first stored block and its captured error and callback.
     */
    private var pendingRetry: OneShotAction<Unit>? = null
    /**
     * A toast held back until the agreement flow completes. It is shown only on a successful web
     * result, through clearPendingDialog.
     */
    private var pendingDialog: ToastMessage? = null

    private val _agreementState =
        MutableLiveData<ShoppingLiveViewerSolutionAgreementRequestInfo?>()
    val agreementState: LiveData<ShoppingLiveViewerSolutionAgreementRequestInfo?> =
        _agreementState

    private var onAcceptedAction: (() -> Unit)? = null

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    /**
     * 보류된 메시지를 ViewModel에 전달하고 제거합니다.
     */
    private fun clearPendingDialog() {
        // Dismiss with the pending toast before clearing it, so the message is delivered exactly
        // once.
        pendingDialog?.also(viewModel::dismissDialog)
        pendingDialog = null
    }

    /**
     * 수신 데이터에 따른 약관 업데이트를 처리합니다.
     *
     * 수신 데이터 내에 포함된 약관 에러나 갱신 플래그들을 확인하며,
     * 조건에 따라 동의 리스너 실행 및 에러 메시지 배출을 제어합니다.
     *
     * @param webDataResult 수신된 웹 약관 동의 데이터
     * @param provider 웹뷰 종료를 위한 프로바이더
     * @param onAccepted 약관 동의 성공 시 실행할 후속 액션 (nullable)
     */
    internal fun handleWebDataResult(
        webDataResult: WebDataResult,
        provider: ModalWebViewProvider,
        onAccepted: (() -> Unit)?,
    ) {
        // Results without an agreement payload are ignored entirely. The web view is not closed in
        // that case.
        val agreementResult = webDataResult.agreement ?: return

        // The stored accepted action runs as soon as acceptance is reported, even when the error
        // or refresh branches below end the flow early.
        if (agreementResult.isAccepted) {
            onAcceptedAction?.invoke()
        }

        // An error code takes priority over the refresh flag. The message is posted only when it
        // is non-null, and the web view is closed without marking products selected.
        if (agreementResult.errorCode != null) {
            postErrorMessage(agreementResult.errorMessage)
            provider.close()
            return
        }

        if (agreementResult.needsRefresh.isTrue()) {
            provider.close()
            return
        }

        // Only a result with no error and no refresh request reaches this point. Here local state
        // is marked as all selected before the caller's callback runs.
        CalreDexViewerPreference.selectAllProducts()

        onAccepted?.invoke()
        provider.close()
        clearPendingDialog()
    }

    /**
     * 외부 뷰어에서 에러가 발생한 경우, 외부 토큰 오류라면 토큰을 다시 요청한 뒤
     * 재시도 액션을 실행합니다. 보류 중인 재시도 액션이 있으면 그것을 실행합니다.
     *
     * @param error API 통신 중 발생한 에러 상세 정보
     * @param onRetrySuccessAction 에러 복구 후 실행할 동작
     */
    fun handleErrorWithRetry(error: RetrofitError, onRetrySuccessAction: () -> Unit) {
        // Retry via token refresh applies only to the external viewer. In any other mode the error
        // is dropped here with no retry.
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer().not()) return

        if (pendingRetry == null) {
            pendingRetry = OneShotAction<Unit>(action = {
                CalreDexViewerExternalTokenManager.requestExternalTokenIfExternalTokenError(error) {
                    onRetrySuccessAction()
                }
            })
        }
        // Only the first invocation runs; repeated errors do nothing until the stored action is
        // cleared.
        pendingRetry?.invokeOnce(Unit)
    }

    /**
     * 약관 업데이트 (외부 인증 타입 약관 제출 API) 호출
     * @param tag 현재 액션을 구분하는 tag
     * @param types 갱신할 약관 종류
     * @param action 적용할 액션
     */
    private fun requestNoneNaverAuthTypeAgreementUpdate(
        tag: String,
        types: Array<String>,
        action: (() -> Unit)?,
    ) {
        val topics = types.toList()
        val externalServiceId = ShoppingLiveViewerSdkConfigsManager.externalServiceId
        Logger.d(
            tag = tag,
            message = "API 요청 - requestNoneNaverAuthTypeAgreementUpdate - $tag > types=$topics , externalServiceId=$externalServiceId"
        )

        viewModel.requestNoneNaverAuthTypeAgreementUpdate(
            tag = tag,
            types = types,
            onAccepted = action,
        )
    }

    /**
     * Expanded mode shows a full web view, and any other mode uses the fixed half-height view.
     */
    private fun showModalWebView(url: String, onAcceptedAction1: (() -> Unit)? = null) {
        val requestInfo = ModalWebViewRequestInfo(
            viewType = when (viewModel.isExpandedViewType) {
                true -> ModalWebViewType.ExpandedViewType
                else -> ModalWebViewType.FixedHalfViewType
            },
            headerType = WebModalHeaderType.EmptyHeader(),
            url = url,
            actionAfterWebDataReceived = onAcceptedAction1
        )
        viewModel.showWebView(requestInfo)
    }

    private fun showAgreementDialog(tag: String, url: String, onAcceptedAction1: (() -> Unit)? = null) {
        postAgreementState(
            ShoppingLiveViewerSolutionAgreementRequestInfo(
                url
            ) {
                // The update request is deferred inside the posted state and is sent only when the
                // observer triggers the accept callback.
                requestNoneNaverAuthTypeAgreementUpdate(
                    tag = tag,
                    types = when (ShoppingLiveViewerSdkConfigsManager.isExternalServiceTypeAdNetwork()) {
                        // The policy topic depends on the external service type: ad-network
                        // services submit their own policy key, and everything else submits the
                        // live-solution key.
                        true -> arrayOf("ADNETWORK_OPERATE_POLICY")
                        else -> arrayOf("LIVESOLUTION_OPERATE_POLICY")
                    },
                    action = onAcceptedAction1
                )
            })
    }

    /**
     * By default onCancel is the same as linkedAction, so closing the agreement UI still performs
     * the action unless the caller passes something else.
     */
    fun checkAgreement(
        startType: AgreementType,
        linkedAction: () -> Unit,
        onCancel: (() -> Unit)? = linkedAction,
        tag: String,
    ) {
        val liveId = viewModel.requestInfo.liveId
        // Only chat can skip the login requirement, and only when the UI config says chat writing
        // does not need login.
        val needToLogin =
            startType != AgreementType.CHAT || ShoppingLiveViewerSdkUiConfigsManager.isChatWriteNeedToLogin()

        val viewerAgreementKey = ViewerPreferenceKeys.viewerAgreementKey()
        val productListData = CalreDexViewerPreference.productListData
        val productListDataJson = productListData?.toJsonText()
        val productListDataStatus = productListData?.let(::isAgreementDialogNeeded)
        val agreementUrl = ServiceUrls.getAgreementUrl(liveId)
        val externalPolicyLinkUrl = productListData?.let(::getPolicyUrl)
        val isAcceptedPolicy = productListData?.let(::isPolicyAccepted)

        Logger.d(
            tag = tag, message = "$tag > checkAgreement() : \n" +
                    "needToLogin=$needToLogin, \n" +
                    "CalreDexViewerPreferenceKey.getViewerAgreementKey()=$viewerAgreementKey, \n" +
                    "CalreDexViewerPreferenceManager.getPolicyUserAgreement()=$productListDataJson, \n" +
                    "CalreDexViewerPreferenceManager.getPolicyUserAgreement()?.isShowDialog()=$productListDataStatus, \n" +
                    "CalreDexViewerPreferenceManager.getPolicyUserAgreement()?.ShoppingLiveViewerUrl.getAgreementUrl(liveId)()=$agreementUrl, \n" +
                    "CalreDexViewerPreferenceManager.getPolicyUserAgreement()?.getExternalPolicyLinkUrl()=$externalPolicyLinkUrl, \n" +
                    "CalreDexViewerPreferenceManager.getPolicyUserAgreement()?.isExternalUserAgreementAccepted()=$isAcceptedPolicy"
        )

        // A logged-out Naver account opens the login screen. Sharing is exempt and proceeds right
        // away.
        if (needToLogin && ShoppingLiveViewerSdkConfigsManager.isNaverAuthAccountType &&
            ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn().not()
        ) {
            when (startType) {
                AgreementType.SHARE -> linkedAction.invoke()
                else -> viewModel.launchLogin()
            }
            return
        }

        // The same login rule applies to external-auth accounts, but only when the account is not
        // Naver-auth.
        if (needToLogin && ShoppingLiveViewerSdkConfigsManager.isNaverAuthAccountType.not() &&
            ShoppingLiveViewerSdkConfigsManager.isExternalAuthAccountType &&
            ShoppingLiveViewerSdkConfigsManager.isExternalLoggedIn().not()
        ) {
            when (startType) {
                AgreementType.SHARE -> linkedAction.invoke()
                else -> viewModel.launchLogin()
            }
            return
        }

        // The two account types test stored data with different checks. For Naver accounts, the
        // action runs directly when no agreement dialog is needed. For external accounts, it runs
        // directly when the policy is accepted.
        if (ShoppingLiveViewerSdkConfigsManager.isNaverAuthAccountType) {
            productListData?.let { localStorage ->
                if (isAgreementDialogNeeded(localStorage).not()) {
                    linkedAction.invoke()
                    return
                }
            }
        } else {
            productListData?.let { localStorage ->
                if (isPolicyAccepted(localStorage)) {
                    linkedAction.invoke()
                    return
                }
            }
        }

        // This point is reached when there is no stored agreement data or when the checks above
        // did not run the action directly.
        if (ShoppingLiveViewerSdkConfigsManager.isNaverAuthAccountType) {
            showModalWebView(agreementUrl, onCancel)
        } else {
            // A missing policy URL is passed as an empty string rather than skipping the dialog.
            showAgreementDialog(tag, externalPolicyLinkUrl ?: "", onCancel)
        }
    }

    /**
     * 약관 동의 여부 조회 에러를 기록하고, 복구 후 조회를 다시 요청합니다.
     *
     * @param tag 현재 액션을 구분하는 tag
     * @param error API 통신 중 발생한 에러 상세 정보
     */
    fun onAgreementIsAcceptedError(
        tag: String,
        error: RetrofitError,
    ) {
        Logger.e(
            tag = tag,
            message = "API 응답(실패) : v2/user/agreement/is-accepted - $tag > requestAgreementIsAccepted() > (1) 요청데이터 : 없음 \n" +
                    "(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
            e = error.throwable
        )

        // The retry re-enters requestAgreementIsAccepted, so its login and expiry checks are
        // applied again.
        handleErrorWithRetry(error, onRetrySuccessAction = {
            requestAgreementIsAccepted(tag)
        })
    }

    /**
     * 약관 동의 여부 응답을 로컬에 저장합니다.
     *
     * @param tag 현재 액션을 구분하는 tag
     * @param response 수신된 약관 결과
     */
    fun onAgreementIsAcceptedSuccess(tag: String, response: List<AgreementResult>) {
        Logger.d(
            tag = tag,
            message = "API 응답(성공) : v2/user/agreement/is-accepted  - $tag > requestAgreementIsAccepted() > (1) 요청데이터 : 없음 \n" +
                    "(2) 응답데이터 : response=$response"
        )

        // Storing the current time with the response sets the baseline that isPolicyExpired
        // measures against.
        CalreDexViewerPreference.saveProductListData(
            CalreDexViewerAgreementLocalInfo(response, System.currentTimeMillis())
        )
    }

    /**
     * 외부 인증 타입 약관 송신 에러를 처리합니다.
     *
     * @param tag 현재 액션을 구분하는 tag
     * @param types 전송 대상 타입 목록
     * @param onAccepted 성공 시 실행할 콜백
     * @param error API 통신 중 발생한 에러 상세 정보
     */
    fun onNoneNaverAuthTypeError(
        tag: String,
        types: Array<String>,
        onAccepted: (() -> Unit)?,
        error: RetrofitError,
    ) {
        val requestSummary = viewModel.requestInfo.toLogString()
        Logger.e(
            tag = tag,
            message = "API 응답(실패) : v2/user/agreement -$tag > requestNoneNaverAuthTypeAgreementUpdate() > \n" +
                    "(1) 요청데이터 : types = $types > $requestSummary \n" +
                    "(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
            e = error.throwable
        )
        // The dialog is dismissed with a fresh toast before any retry, so the user sees the
        // failure even if the token retry later succeeds.
        viewModel.dismissDialog(ToastMessage.create())

        handleErrorWithRetry(error, onRetrySuccessAction = {
            viewModel.requestNoneNaverAuthTypeAgreementUpdate(
                tag = tag,
                types = types,
                onAccepted = onAccepted,
            )
        })
    }

    /**
     * 외부 인증 타입 약관 송신 성공을 처리합니다.
     *
     * @param tag 현재 액션을 구분하는 tag
     * @param types 전송 대상 타입 목록
     * @param onAccepted 성공 시 실행할 콜백
     */
    fun onNoneNaverAuthTypeSuccess(tag: String, types: Array<String>, onAccepted: (() -> Unit)?) {
        val requestSummary = viewModel.requestInfo.toLogString()
        Logger.d(
            tag = tag,
            message = "API 응답(성공) : v2/user/agreement - $tag > requestNoneNaverAuthTypeAgreementUpdate() > \n" +
                    "(1) 요청데이터 : types = $types > $requestSummary"
        )

        CalreDexViewerPreference.selectProductsByTypes(types)

        onAccepted?.invoke()
        // A success ends the retry cycle, so a later error can install a new retry with its own
        // callback.
        clearRequestState()
    }

    /**
     * 약관 동의 여부를 새로 고칩니다.
     *
     * @param tag 현재 액션을 구분하는 tag
     */
    fun refreshAgreement(tag: String) {
        // Dropping the stored retry first keeps an older error's retry from running in place of
        // this new request.
        clearRequestState()
        requestAgreementIsAccepted(tag)
    }

    /**
     * 약관 체크를 위해 약관 API 요청을 보냅니다.
     * @param tag 현재 액션을 구분하는 tag
     */
    private fun requestAgreementIsAccepted(tag: String) {
        val isLoggedIn = ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()
        val isAccessTokenExpired = CalreDexViewerExternalTokenManager.isAccessTokenExpired()
        // The request is skipped only when the user is both not logged in to Naver and holding an
        // expired external token.
        if (isLoggedIn.not() && isAccessTokenExpired) {
            Logger.d(
                tag = tag,
                message = "$tag > requestAgreementIsAccepted, \n" +
                        "isNaverLoggedIn=$isLoggedIn \n" +
                        "isAccessTokenExpired=true"
            )
            return
        }

        val productListData = CalreDexViewerPreference.productListData
        val isExpired = isPolicyExpired(productListData)
        // The network is queried only when the stored agreement data is expired. Fresh cached data
        // is used as it stands.
        if (isExpired.not()) return

        viewModel.requestAgreementIsAccepted(tag)
    }

    fun clearRequestState() {
        pendingRetry = null
    }

    fun setAcceptedAction(onAccepted: (() -> Unit)?) {
        onAcceptedAction = onAccepted
    }

    fun setPendingDialog(toast: ToastMessage?) {
        pendingDialog = toast
    }

    private fun postAgreementState(requestInfo: ShoppingLiveViewerSolutionAgreementRequestInfo) {
        // Assigning value requires the main thread; posting from a background thread would need
        // postValue.
        _agreementState.value = requestInfo
    }

    fun postErrorMessage(errorMessage: String?) {
        // A null message is ignored, so the previous error message stays in the LiveData.
        errorMessage?.let {
            _errorMessage.value = it
        }
    }

    companion object {
        const val DELAY_MILLIS = 500L
    }
}
