/*
 * Decides whether the lounge banner is shown and handles the viewer's taps on it, on top of a
 * delegated LoungeViewModel. Ten LiveData sources feed one MediatorLiveData: the delegate's alarm,
 * lounge, mute, ready, hidden and loading states, plus this helper's own enabled, lounge-info and
 * loading states. Any change in a source recomputes the visibility flag. The lounge info comes
 * from requestLounge, which onLoungeInfoChanged triggers when the lounge is enabled. The home and
 * join taps log a click, mark loading and then open either a web view or a channel request, and
 * hiding the view resets the local state.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.lounge

import analytics.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.DialogHelper
import com.navercorp.android.selective.livecommerceviewer.tools.extension.addSourceIfNotNull
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrueOrNull
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrueValue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import logging.Logger
import resources.ChatStrings

internal class CalreDexViewerLoungeViewModelHelper(
    private val viewModel: LoungeViewModel,
) : LoungeViewModel by viewModel {

    /**
     * Recomputed in full on every source change; the distinctUntilChanged view below passes only
     * real flips to observers.
     */
    private val mediator: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()
    val isLoungeShown: LiveData<Boolean> =
        mediator.distinctUntilChanged()

    // 라운지 로딩 여부 데이터
    private val isLoadingState = MutableLiveData<Boolean>()

    // 라운지 활성화 여부 데이터
    private val isEnabledState = MutableLiveData<Boolean>()

    // 라운지 정보 데이터
    private val loungeInfoState = MutableLiveData<Lounge?>()
    val loungeInfoLive: LiveData<Lounge?> =
        loungeInfoState

    // 라운지 이름 데이터
    private val loungeNameState = MutableLiveData<String>()
    val loungeNameLive: LiveData<String> =
        loungeNameState

    /**
     * Sources must be attached at construction, so the mediator is live before any observer
     * subscribes.
     */
    init {
        observeSources()
    }

    private fun observeSources() {
        with(mediator) {
            // The first four sources are nullable on the delegate, so they are attached only when
            // present; updateLoungeShown reads them with safe calls to match.
            addSourceIfNotNull(alarmInfoLive) { updateLoungeShown() }
            addSourceIfNotNull(loungeLive) { updateLoungeShown() }
            addSourceIfNotNull(mutedLive) { updateLoungeShown() }
            addSourceIfNotNull(enabledLive) { updateLoungeShown() }
            addSource(readyLive) { updateLoungeShown() }
            addSource(hiddenLive) { updateLoungeShown() }
            addSource(loadingLive) { updateLoungeShown() }
            addSource(isEnabledState) { updateLoungeShown() }
            addSource(loungeInfoState) { updateLoungeShown() }
            addSource(isLoadingState) { updateLoungeShown() }
        }
    }

    private fun updateLoungeShown() {
        var isLoungeShown = isTrueValue(viewModel.alarmInfoLive?.value?.isLoungeEnabled) ||
            isTrueValue(viewModel.loungeLive?.value?.isLoungeEnabled)

        // The banner shows only when alarm or lounge is active and every other gate holds; a
        // missing joinable flag counts as true, while a null enabled state counts as false. It
        // hides while the viewer is on the way into the lounge (its home or join page).
        isLoungeShown = isLoungeShown
            && isTrueValue(viewModel.mutedLive?.value)
            && isTrueValue(viewModel.enabledLive?.value)
            && isTrueValue(viewModel.readyLive.value)
            && isTrueValue(viewModel.hiddenLive.value)
            && isTrueValue(viewModel.loadingLive.value)
            && (isEnabledState.value == true)
            && isTrueOrNull(loungeInfoState.value?.isJoinable)
            && !isTrueValue(isLoadingState.value)

        // On the external (web) viewer the banner also needs the coupon UI config to be on; for
        // example, coupon hidden with every other gate true still yields false.
        mediator.value = if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            ShoppingLiveViewerSdkUiConfigsManager.isCouponShow() && isLoungeShown
        } else {
            isLoungeShown
        }
    }

    fun onCancelClicked() {
        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_LOUNGE_CANCEL,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_LOUNGE_CANCEL,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_LOUNGE_CANCEL,
        )
    }

    fun onHomeClicked() {
        // Returns without logging or loading if no lounge info is loaded yet or it has no home id.
        val home = loungeInfoState.value ?: return
        val homeId = home.homeId ?: return
        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_LOUNGE_HOME,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_LOUNGE_HOME,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_LOUNGE_HOME,
        )
        // Loading is set before the dialog check, so the banner hides even when the check stops
        // navigation; isLoadingState is cleared again only by onVisibilityChanged(false).
        setLoading(true)

        // When the dialog check reports true, the alert was routed through showMessage and no
        // navigation happens.
        if (checkAndShowMessage()) {
            return
        }

        // The id is used as a URL for the web viewer and as a channel id for the app viewer.
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) { // 웹 뷰어
            showWebView(ModalWebViewRequestInfo(url = homeId))
        } else { // 앱 뷰어
            handleEvent(ChannelOpenRequest(homeId))
        }
    }

    fun onJoinClicked() {
        // Same flow as onHomeClicked, but it uses joinId and logs the join events.
        val home = loungeInfoState.value ?: return
        val joinId = home.joinId ?: return
        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_LOUNGE_JOIN,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_LOUNGE_JOIN,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_LOUNGE_JOIN,
        )
        setLoading(true)

        if (checkAndShowMessage()) {
            return
        }

        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) { // 웹 뷰어
            showWebView(ModalWebViewRequestInfo(url = joinId))
        } else { // 앱 뷰어
            handleEvent(ChannelOpenRequest(joinId))
        }
    }

    /**
     * Only hiding acts: enabled false alone forces the visibility flag to false, and clearing info
     * and loading leaves a fresh state for the next enable.
     */
    fun onVisibilityChanged(isVisible: Boolean) {
        if (isVisible.not()) {
            setEnabled(false)
            updateLoungeResult(null)
            setLoading(false)
        }
    }

    /**
     * Errors are only logged, so a failed request keeps the previous lounge info; on success the
     * default callback stores the result, which may be null.
     */
    fun requestLounge(
        doOnSuccess: (result: Lounge?) -> Unit = ::updateLoungeResult,
    ) {
        viewModel.viewLifecycle.requestApi(
            action = {
                viewModel.requestLounge(viewModel.timestamp)
            },
            onResult = { data ->
                Logger.d(
                    TAG,
                    "API 응답(성공) : ${viewModel.title} - $TAG > requestLounge() : \n" +
                            "(1) 요청데이터 : viewerId=${viewModel.timestamp} \n" +
                            "(2) 응답데이터 : response:$data > ${viewModel.loungeName}",
                )
                doOnSuccess(data)
            },
            onError = { error ->
                Logger.e(
                    TAG,
                    "API 응답(실패) : ${viewModel.title} - $TAG > requestLounge() : \n" +
                            "(1) 요청데이터 : viewerId=${viewModel.timestamp} \n" +
                            "(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message} > ${viewModel.loungeName}",
                    error.throwable,
                )
            },
        )
    }

    /**
     * A disabled lounge only turns the gate off and sends no request; an enabled one turns the
     * gate on and fetches fresh info each time.
     */
    fun onLoungeInfoChanged(value: LoungeInfo) {
        // 라운지 정보에 따라 API 호출
        setEnabled(value.isEnabled)
        if (value.isEnabled) {
            requestLounge()
        }
    }

    fun onLoungeNameClicked(loungeName: String) {
        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_LOUNGE_BT,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_LOUNGE_BT,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_LOUNGE_BT,
        )
        // Only this click writes loungeNameLive in this helper.
        loungeNameState.value = loungeName
    }

    private fun updateLoungeResult(result: Lounge?) { // 라운지 정보 API 완료 후 처리
        loungeInfoState.value = result
    }

    private fun checkAndShowMessage(): Boolean {
        // Returns the helper's result unchanged, so callers abort whenever it is true.
        return DialogHelper.runWithDialogCheck {
            viewModel.showMessage(
                ResourceUtils.getString(ChatStrings.StringResIds.alertMessage),
            )
        }
    }

    private fun setEnabled(value: Boolean) {
        isEnabledState.value = value
    }

    private fun setLoading(value: Boolean) {
        isLoadingState.value = value
    }

    companion object {
        /**
         * Tags both the success and the failure log lines of requestLounge.
         */
        private val TAG = CalreDexViewerLoungeViewModelHelper::class.java.simpleName
    }
}
