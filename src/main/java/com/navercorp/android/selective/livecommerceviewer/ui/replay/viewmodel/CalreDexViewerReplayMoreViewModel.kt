/*
 * ViewModel behind the replay "more" menu. It exposes read-only LiveData for the menu's
 * visibility, the share URL, the chosen caption, the quality label, the playback speed and whether
 * captions are available, and updates them through private setters. onItemSelected routes each
 * picked option by the type of its payload. Reporting is handed to a ReportDelegate, which calls
 * back into requestExistReport and requestReport; those send the calls through
 * agreementRepository. Caption availability follows the blind state on each live-info change and
 * is switched off whenever the player stops being ready.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import analytics.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.player.quality.VideoTrack
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveReport
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexViewerExternalTokenManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.PlaybackSpeed
import com.navercorp.android.selective.livecommerceviewer.tools.OneShotAction
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.appendQueryParameter
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.ui.common.ReportDelegate
import com.navercorp.android.selective.livecommerceviewer.ui.common.ReportDelegate.Listener as ReportViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerOptionItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.report.ShoppingLiveViewerReportDialog.ReportDialogListener
import com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel.CalreDexViewerLiveMoreViewModel
import app.live.viewer.DataStore
import error.RetrofitError
import fenviria.viewer.liveinfo.LiveInfoResult

internal class CalreDexViewerReplayMoreViewModel(override val dataStore: DataStore) :
    CalreDexViewerReplayBaseViewModel(), ReportDialogListener, ReportViewModel {

    companion object {
        private val TAG: String = CalreDexViewerReplayMoreViewModel::class.java.simpleName
    }

    /**
     * Kept until hideLoading clears it. While it is set, any later showErrorWithRetry call reuses
     * this action, so the error and callback from the first call are the ones it holds.
     */
    private var retryErrorAction: OneShotAction<Unit>? = null

    /**
     * 신고를 위한 변수
     * */
    private val repository: ReportDelegate by lazy {
        // The delegate gets this ViewModel as its listener, which is how its report requests reach
        // requestExistReport and requestReport below.
        ReportDelegate(
            TAG,
            this
        )
    }

    /**
     * Reading repository here forces the lazy delegate to be built during construction, before the
     * init block runs.
     */
    private val replayEnabled = repository.reportResult

    private val _shareUrl = MutableLiveData<String>()
    private val shareUrl: LiveData<String> = _shareUrl

    private val _optionVisible = MutableLiveData<Boolean>()
    private val optionVisible: LiveData<Boolean> = _optionVisible

    private val _selectedQuality = MutableLiveData<MediaText>()
    private val selectedQuality: LiveData<MediaText> = _selectedQuality

    private val _qualityName = MutableLiveData<String>()
    private val qualityName: LiveData<String> = _qualityName

    private val _selectedOption = MutableLiveData<PlaybackSpeed>()
    private val selectedOption: LiveData<PlaybackSpeed> = _selectedOption

    private val _captionEnabled = MutableLiveData<Boolean>()
    /**
     * Observers are only told when the value actually flips, not each time onLiveInfoChanged or
     * onReadyChanged writes the same value again.
     */
    private val captionEnabled: LiveData<Boolean> = _captionEnabled.distinctUntilChanged()

    fun getSelectedOptionData(): LiveData<PlaybackSpeed> {
        return selectedOption
    }

    fun getQualityName(): LiveData<String> {
        return qualityName
    }

    fun getSelectedQuality(): LiveData<MediaText> {
        return selectedQuality
    }

    fun getOptionVisible(): LiveData<Boolean> {
        return optionVisible
    }

    fun getReplayEnabled(): LiveData<Boolean> {
        return replayEnabled
    }

    fun getShareUrl(): LiveData<String> {
        return shareUrl
    }

    fun getCaptionEnabled(): LiveData<Boolean> {
        return captionEnabled
    }

    private fun setSelectedOption(selectedOption: PlaybackSpeed) {
        _selectedOption.value = selectedOption
    }

    private fun setQualityName(qualityName: String?) {
        _qualityName.value = qualityName
    }

    private fun setSelectedQuality(mediaText: MediaText?) {
        _selectedQuality.value = mediaText
    }

    private fun setCaptionEnabled(captionEnabled: Boolean) {
        _captionEnabled.value = captionEnabled
    }

    init {
        bindView()
    }

    override fun onLiveInfoChanged(value: LiveInfoResult) {
        // With isBlind = false the value is true; with isBlind = true, or no visibilityState at
        // all, it is false.
        setCaptionEnabled(visibilityState?.isBlind?.not() ?: false)
    }

    val requestInfoOfReportViewModel: CalreDexViewerRequestInfo
        get() = requestInfo

    override fun showErrorWithRetry(error: RetrofitError, onRetrySuccessAction: () -> Unit) {
        // Only the external viewer retries; in every other viewer the error is dropped here.
        if (ShoppingLiveViewerSdkConfigsManager.isExternalViewer().not()) {
            return
        }
        // On the first error a new action is built that wraps the token refresh for this error and
        // callback, and it is invoked straight away. Later errors go back to the stored action
        // until hideLoading resets it.
        val action = retryErrorAction
        if (action != null) {
            action.invokeOnce(Unit)
        } else {
            retryErrorAction = OneShotAction<Unit> {
                CalreDexViewerExternalTokenManager.requestExternalTokenIfExternalTokenError(error) {
                    onRetrySuccessAction()
                }
            }.also { it.invokeOnce(Unit) }
        }
    }

    override fun hideLoading() {
        // Clearing the action lets the next error build a fresh one with its own error and retry
        // callback.
        retryErrorAction = null
    }

    override fun onReportSubmitted(report: LiveReport) {
        repository.report(report)
    }

    override fun onLinkClicked(url: String) {
        repository.openReportUrl(url)
    }

    override fun requestExistReport() {
        // The three lambdas are the API call, the success handler and the failure handler, and
        // both results go back to the delegate.
        requestApi(
            { agreementRepository.checkExistReport(liveId) },
            { repository.onExistReportResponse(it) },
            { repository.onExistReportFailed(it) }
        )
    }

    override fun requestReport(report: LiveReport) {
        // The call returns Unit, so on success the delegate is given the report that was sent
        // rather than a response body.
        requestApi(
            { agreementRepository.sendReport(liveId, report) },
            { _: Unit -> repository.onReportResponse(report) },
            { repository.onReportFailed(report, it) }
        )
    }

    fun isBroadcastReportEnabled(): Boolean {
        // Unlike caption availability, an unknown visibilityState counts as blind here. Example:
        // with reporting enabled and visibilityState null, (true).not() gives false, so reporting
        // is hidden.
        return ShoppingLiveViewerSdkUiConfigsManager.isBroadcastReportEnable() && (visibilityState?.isBlind ?: true).not()
    }

    fun clearShareUrlIfPresent(): Boolean {
        // Returns true only when a URL, even an empty one, was present and has now been reset to
        // null.
        _shareUrl.value?.let {
            setShareUrl(null)
            return true
        }
        return false
    }

    fun setOptionVisible(isVisible: Boolean) {
        _optionVisible.value = isVisible
    }

    private fun setShareUrl(shareUrl: String?) {
        _shareUrl.value = shareUrl
    }

    fun showOptions() {
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_OPTION)
        setOptionVisible(true)
    }

    fun closeOptions() {
        setOptionVisible(false)
        // Every closing of the options also starts the report flow on the delegate.
        repository.startReport()
    }

    fun shareReplay() {
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_SHARE)
        setOptionVisible(false)
        // When no link can be built the value is the empty string, which is not null, so
        // clearShareUrlIfPresent will still return true afterwards.
        setShareUrl(buildShareUrl())
    }

    fun onItemSelected(item: CalreDexViewerOptionItem) {
        setOptionVisible(false)

        when (val payload = item.data) {
            is MediaText -> {
                // 자막 끄기 항목이 선택되면 선택된 자막을 비운다
                val mediaText = payload
                    .takeIf { it.uri != CalreDexViewerLiveMoreViewModel.defaultMediaUrl() }
                setSelectedQuality(mediaText = mediaText)
                // A null caption logs the caption-off event and any other caption logs caption-on.
                logCaptionState(enabled = mediaText != null)
            }
            is VideoTrack -> {
                // The quality is applied through the item first, and only then is the track's
                // display name published.
                item.applyQualityOptions()
                setQualityName(payload.displayName)
            }
            is PlaybackSpeed -> setSelectedOption(payload)
        }
    }

    override fun onReadyChanged(isPlayerReady: Boolean) {
        super.onReadyChanged(isPlayerReady)
        // Becoming ready does not turn captions back on here; only onLiveInfoChanged can set the
        // value to true.
        if (isPlayerReady.not()) {
            setCaptionEnabled(false)
        }
    }

    /**
     * The service-configured replay URL, built from the current elapsed time, wins; otherwise the
     * broadcast replay link gets fm=calredex and sn=share appended. With neither available the
     * result is an empty string, never null.
     */
    private fun buildShareUrl(): String {
        return ShoppingLiveViewerSdkConfigsManager.getServiceReplayShareUrl(liveId)
            ?: liveInfo?.broadcastReplayEndUrl?.appendQueryParameter("fm", "calredex")
                ?.appendQueryParameter("sn", "share") ?: ""
    }

    private fun logCaptionState(enabled: Boolean) {
        // Exactly one click event is logged per caption selection.
        if (enabled) {
            ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_CAPTION_ON)
        } else {
            ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_REPLAY_CAPTION_OFF)
        }
    }

}
