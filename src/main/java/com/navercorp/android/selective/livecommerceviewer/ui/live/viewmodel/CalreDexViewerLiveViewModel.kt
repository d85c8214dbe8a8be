/*
 * Drives one live page. At creation it loads the live's info into `dataStore`, then its extras,
 * stream and standby video, and it derives the header, user-action and standby-image `LiveData`
 * from that info and from clicks. An extras result starts session polling. Polling runs coroutine
 * loops only while `onReadyChanged` reports the page selected, and while the live stands by it
 * re-reads the info until the live goes on air. The player is attached through `setPlayer`, and
 * its state events set the store's broadcast, seek and speed flags. One-shot requests travel as
 * `SingleEvent` values, and every close path ends in `closeRequested`.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import app.live.api.BeforeStartingRepository
import com.navercorp.android.selective.livecommerceviewer.tools.startingpoint.BeforeStartingCallback
import com.navercorp.android.selective.livecommerceviewer.tools.startingpoint.CalreDexViewerBeforeStartingLive
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.naver.prismplayer.player.Player
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.solution.ShoppingLiveViewerSolutionAgreementRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.live.model.BroadcastInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.RequestLcsLogger
import com.navercorp.android.selective.livecommerceviewer.tools.SingleEvent
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import fenviria.viewer.liveinfo.LiveInfoResult
import io.reactivex.disposables.Disposable
import fenviria.viewer.ViewerUpdateListener
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingListener
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingType
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import shopping.live.result.CalreDexExtraResult
import shopping.live.result.LiveRequestParams
import shopping.live.result.RequestParamsType
import app.url.ServiceUrls
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WebDataResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import logging.Logger

/**
 * The log tag, also handed to `RequestLcsLogger` and `agreementManager.refreshAgreement`.
 */
internal const val TAG = "CalreDexViewerLiveViewModel"

/**
 * State and intents of one live page, shared by the live fragment and the controllers that the
 * page builds over its views (header, user actions, standby image, player). It is made over the
 * page's store, which gives it the page's request and takes the live's info from it.
 */
internal class CalreDexViewerLiveViewModel(
    override val dataStore: ViewerUpdateListener
) : CalreDexViewerLiveBaseViewModel(), BeforeStartingCallback {

    /**
     * The one-shot outputs wrap their values in `SingleEvent`, so the page can act on each one
     * once.
     */
    private val _showToastMessage = MutableLiveData<SingleEvent<String>>()
    val showToastMessage: LiveData<SingleEvent<String>> = _showToastMessage

    private val _pipRequest = MutableLiveData<SingleEvent<Unit>>()
    val pipRequest: LiveData<SingleEvent<Unit>> = _pipRequest

    /**
     * Holds the login prompt's message, set only through `showLoginDialog`.
     */
    private val _showLoginDialog = MutableLiveData<SingleEvent<String>>()
    val showLoginDialog: LiveData<SingleEvent<String>> = _showLoginDialog

    /** A failed live-info call's message; the page answers with [onAlertButtonClicked]. */
    private val _showAPIAlert = MutableLiveData<SingleEvent<String>>()
    val showAPIAlert: LiveData<SingleEvent<String>> = _showAPIAlert

    /** The live's stream (`v1/broadcast/{id}/playback`), which the page's player plays. */
    private val _playbackInfo = MutableLiveData<PlaybackInfo>()
    val playbackInfo: LiveData<PlaybackInfo> = _playbackInfo
    /**
     * The running stream request. `requestPlayback` disposes it before starting another, so only
     * the latest result sets `playbackInfo`; `onCleared` also disposes it.
     */
    private var playbackRequest: Disposable? = null

    // ***************************** header *****************************
    private val titleText = MutableLiveData("")
    private val titleSelected = MutableLiveData(false)
    private val chatTitle = MutableLiveData<String?>()
    private val serviceLogoUrl = MutableLiveData("")
    private val serviceLogoVisible = MutableLiveData(false)
    private val recommendVisible = MutableLiveData(false)
    private val rotationVisible = MutableLiveData(false)
    private val landscapeMode = MutableLiveData(false)
    /**
     * Starts from `requestInfo.isFromShortClip`, so the back-to-short-clip button shows only on
     * pages opened from a short clip.
     */
    private val backShortClipVisible = MutableLiveData(requestInfo.isFromShortClip)

    /** The header's controls take no clicks while the page is closing or its playback failed. */
    private val controlsDisabled = MutableLiveData(false)

    // ***************************** user actions *****************************
    private val profileImageUrl = MutableLiveData("")
    private val faqVisible = MutableLiveData(false)
    private val faqDotVisible = MutableLiveData(false)

    /** The channel profile shows only when the host allows it and the live has a profile image. */
    private val profileVisible: LiveData<Boolean> = profileImageUrl.map {
        // Recomputed only when `profileImageUrl` changes, so the host setting is read at that
        // moment. An empty URL, whether the live has no profile or its info has not loaded yet,
        // hides the profile regardless of the setting.
        ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileShow() && it.isNotEmpty()
    }

    // ***************************** screen *****************************
    private val _controlsVisible = MutableLiveData(true)

    /**
     * Becomes true only in `closeRequested`, and nothing in this class sets it back to false.
     */
    private val _isAppClosable = MutableLiveData(false)
    val isAppClosable: LiveData<Boolean> = _isAppClosable

    /**
     * Set by `setPlaybackError`; the `PLAYING` state also calls that method with false.
     */
    private val _isPlaybackError = MutableLiveData(false)
    val isPlaybackError: LiveData<Boolean> = _isPlaybackError

    /** A live not on air yet shows its standby image: fitted for a landscape live, else with the portrait shadow. */
    val broadcastStartImageUrl: LiveData<String> = liveInfoData.map { it?.standByImage?.toThumbnailUrl().orEmpty() }
    /**
     * True only when the info and its status are both present and the status reports standby; a
     * null info gives false.
     */
    val showStandbyImage: LiveData<Boolean> = liveInfoData.map { it?.status?.isStandby() == true }
    /**
     * Reads the broadcast's own landscape flag from the info, not the user's rotation toggle;
     * `isLandscapeBgVisible` uses the same rule.
     */
    val isThumbnailScaleType: LiveData<Boolean> = liveInfoData.map { it?.landscapeMode == true }
    /**
     * Follows the user's rotation toggle rather than the info: the shadows show in portrait mode
     * and hide once the user turns to landscape.
     */
    val topAndBottomImageShadowVisible: LiveData<Boolean> = landscapeMode.map { !it }

    /** A landscape live's background image (its info's `backgroundImageUrl`), shown by the binding controller. */
    val landscapeThumbnailUrl: LiveData<String?> = liveInfoData.map { it?.backgroundImageUrl }
    val isLandscapeBgVisible: LiveData<Boolean> = liveInfoData.map { it?.landscapeMode == true }

    /** The standby video (looping) of a live not on air yet; null once it is on air, or when it has none. */
    private val _standbyPlaybackInfo = MutableLiveData<PlaybackInfo?>()
    val standbyPlaybackInfo: LiveData<PlaybackInfo?> = _standbyPlaybackInfo

    /** The rolling banner of the page's products: the live's broadcast banner. */
    val zaltaNiaUnboxingInfo: LiveData<BroadcastInfo?> = liveInfoData.map { it?.broadcastBanner }

    /** An external product's page that waits for the viewer's consent (the page asks). */
    private val _viewerSolutionAgreementRequestInfo = MutableLiveData<SingleEvent<ShoppingLiveViewerSolutionAgreementRequestInfo>>()
    val viewerSolutionAgreementRequestInfo: LiveData<SingleEvent<ShoppingLiveViewerSolutionAgreementRequestInfo>> =
        _viewerSolutionAgreementRequestInfo
    /**
     * Holds the latest consent request until an agree or disagree clears it; a second request
     * before any answer replaces the first.
     */
    private var pendingSolution: ShoppingLiveViewerSolutionAgreementRequestInfo? = null

    /**
     * The request is stored before the event is emitted, so the answer methods act on the request
     * the page was shown.
     */
    fun requestExternalSolutionAgreement(info: ShoppingLiveViewerSolutionAgreementRequestInfo) {
        pendingSolution = info
        _viewerSolutionAgreementRequestInfo.value = SingleEvent(info)
    }

    /** Consent opens the external page; a refusal drops it. */
    fun agreeExternalSolution() {
        // `primaryAction` may be null, in which case agreeing only clears the request; a second
        // agree afterwards does nothing because nothing is pending.
        pendingSolution?.primaryAction?.invoke()
        pendingSolution = null
    }

    fun disagreeExternalSolution() {
        pendingSolution = null
    }

    /** Logs the outcome of the page's LCS (statistics) requests with the page's ids. */
    val lcsHandler = RequestLcsLogger(TAG, requestInfo)

    /**
     * Kept so that `setPlayer` can remove the listeners from it and so that `stateListener` can
     * read `isSeekable` and `isLive`.
     */
    private var player: Player? = null
    /**
     * Added and removed together with `stateListener` in `setPlayer`.
     */
    private val playerListener = onError_Tags(this)

    /** The player's state events tell the store whether the broadcast is on it, may be sought and plays at its own pace; playing again ends an error. */
    private val stateListener = object : PlayerListener {
        override fun onStateChanged(state: PrismPlayerApi.PlayerState) {
            // Only `PLAYING` clears the error; every other state leaves the flag as it is.
            if (state == PrismPlayerApi.PlayerState.PLAYING) setPlaybackError(false)
            // A state outside `loadedStates()` sets broadcast, seekable and fixed speed all to
            // false. A loaded state on a live stream gives broadcast true and fixed speed true,
            // with seekable as the player reports it.
            val loaded = state in CalreDexPrismPlayerManager.loadedStates()
            dataStore.setBroadcast(loaded)
            dataStore.setSeekable(loaded && player?.isSeekable == true)
            dataStore.setFixedSpeed(loaded && player?.isLive == true)
        }
    }

    init {
        bindView()
        // The viewer's pre-start check (sl context, the viewer's user) runs beside the live's loads.
        CalreDexViewerBeforeStartingLive(requestInfo, disposables, BeforeStartingRepository(), this).start()
        // The info request starts last; its result chains the extras, stream and standby-video
        // requests.
        requestLiveInfo()
    }

    override fun onStartingReady() {}

    /** The viewer's user known: the agreements they accepted, which the agreement checks read. */
    override fun onStartingResponse(response: UserResult) {
        // The response itself is not read; the only effect is refreshing the accepted agreements.
        agreementManager.refreshAgreement(TAG)
    }

    override fun onRetry() {}

    /** Loads the live's info into the page's store; the title, profile image and rotation button follow it. */
    fun requestLiveInfo() {
        // On a result, the store gets the info before the extras request starts, so it already
        // holds the live when the extras arrive. A null info still goes to the store, empties the
        // title and profile URL, and hides rotation. On an error nothing is stored and the message
        // goes to `showAPIAlert`; the alert's retry calls this again through
        // `onAlertButtonClicked`.
        requestApi(
            action = { repository.getLiveInfo(requestInfo.liveId, requestInfo.trCode.orEmpty()) },
            onResult = { info ->
                Logger.debug(TAG, "$TAG > requestLiveInfo > liveId=${requestInfo.liveId}, title=${info?.title}")
                dataStore.setLiveInfo(info)
                requestExtras(RequestParamsType.DEFAULT)
                titleText.value = info?.title.orEmpty()
                profileImageUrl.value = info?.profileUrl.orEmpty()
                rotationVisible.value = info?.landscapeMode == true
                requestPlayback()
                requestStandbyVideo(info)
            },
            onError = { error ->
                Logger.error(TAG, "$TAG > requestLiveInfo > liveId=${requestInfo.liveId}, error=${error.message}", error.throwable)
                _showAPIAlert.value = SingleEvent(error.message)
            }
        )
    }

    /**
     * Loads the live's extras of [type] into the store, which hands them to the page's view
     * models: all of them with the live's info or when the page comes back, the coupons after a
     * coupon's download, and at each poll the counts, notices, coupons and the polling itself.
     */
    private fun requestExtras(type: RequestParamsType) {
        // Chooses which parts to fetch. `POLLING` asks for coupons, coupon config, counts, the
        // recent notice and the polling settings. Both coupon types ask only for coupons and
        // coupon config. Every other type, such as `DEFAULT` or `RESUME`, sets all the positional
        // flags to true.
        val params = when (type) {
            RequestParamsType.POLLING -> LiveRequestParams(type, coupons = true, couponConfig = true, extraCount = true, recentNotice = true, polling = true)
            RequestParamsType.COUPON, RequestParamsType.COUPON_AFTER_ALARM_ON -> LiveRequestParams(type, coupons = true, couponConfig = true)
            else -> LiveRequestParams(
                type, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
            )
        }
        // A null result is ignored, and the store gets `pollingStartTime` only for a poll. A poll
        // made while the live stands by also re-reads its status. Any non-polling result tries to
        // start polling from the store's `extraResultData` when that is set, else from this
        // response. Errors are only logged.
        requestApi(
            action = { repository.getLiveExtras(liveId, params) },
            onResult = { extras ->
                extras ?: return@requestApi
                val isPolling = type == RequestParamsType.POLLING
                dataStore.updateProduct(extras, params, isPolling, pollingStartTime.takeIf { isPolling })
                if (isPolling && liveInfoData.value?.status?.isStandby() == true) refreshStandbyStatus()
                if (!isPolling) startPolling(dataStore.extraResultData.value ?: extras)
            },
            onError = { error ->
                Logger.error(TAG, "$TAG > requestExtras > liveId=$liveId, type=$type, error=${error.message}", error.throwable)
            }
        )
    }

    /** A view model asks for extras of its kind (a coupon's download). */
    override fun onRequestParamsRequested(requestParamsType: RequestParamsType) {
        // A `COUPON` result is not a poll, so it also calls `startPolling`, which returns at once
        // while polling is already running.
        requestExtras(requestParamsType)
    }

    /** When polling began; the polled extras' notices made before it are not new. */
    private var pollingStartTime: Long? = null
    /**
     * The jobs of the running poll loops, replaced at each start and emptied when the page is
     * deselected.
     */
    private var pollingJobs: List<Job> = emptyList()

    /**
     * The live's session poll, while the page is selected and the extras ask for it: the extras,
     * the chat and the group live at the intervals the extras give, each due poll told to the
     * page's view models.
     */
    private fun startPolling(extras: CalreDexExtraResult) {
        // Returns when any loop is still active, when the extras do not enable polling, or when
        // the page is not selected. `readyState` starts null, so no polling begins before the
        // first `onReadyChanged(true)`.
        if (pollingJobs.any { it.isActive } || extras.polling != true || readyState != true) return
        // Reset at every start, including a restart after deselection and `RESUME`.
        pollingStartTime = System.currentTimeMillis()
        // One loop is made for each interval that is present and positive. A missing interval adds
        // nothing, and a zero or negative one makes `poll` return null, which `listOfNotNull`
        // drops.
        pollingJobs = listOfNotNull(
            extras.extraPollingInterval?.let { poll(it.toLong()) { requestExtras(RequestParamsType.POLLING) } },
            extras.commentPollingInterval?.let { poll(it.toLong()) { notifyPolling(PollingType.LIVE_CHAT) } },
            extras.groupLivePollingIntervalInMillis?.let { poll(it.toLong()) { notifyPolling(PollingType.LIVE_GROUP_INFO) } },
            extras.groupLiveCountPollingIntervalInMillis?.let { poll(it.toLong()) { notifyPolling(PollingType.LIVE_GROUP_COUNT) } },
        )
    }

    /**
     * Waits one period before the first action, so nothing fires at once. The period is passed to
     * `delay`, which counts milliseconds; 3000 runs the action at about 3 s, 6 s and 9 s. The loop
     * lasts until its job is cancelled or `viewModelScope` ends.
     */
    private fun poll(periodMillis: Long, action: () -> Unit): Job? =
        periodMillis.takeIf { it > 0 }?.let { viewModelScope.launch { while (true) { delay(periodMillis); action() } } }

    private fun notifyPolling(type: PollingType) {
        // Only the store's comment states that implement `PollingListener` hear the poll; the
        // others are skipped.
        dataStore.commentStates.filterIsInstance<PollingListener>().forEach { it.onPollingType(type) }
    }

    /** The page's selection (the store's ready state): polling runs only while it is selected. */
    private var readyState: Boolean? = null

    /**
     * The result depends on the previous and new values. Deselection cancels and drops every loop.
     * A return after a deselection (false to true) refetches everything with `RESUME`, and that
     * result restarts polling. A first selection (null to true), or a repeated true, starts
     * polling from the extras already in the store, if there are any.
     */
    override fun onReadyChanged(playWhenReady: Boolean) {
        super.onReadyChanged(playWhenReady)
        // Saved before the overwrite, so the branch below can tell a first selection (null) from a
        // return after deselection (false).
        val wasReady = readyState
        readyState = playWhenReady
        // Sent only on selection, with a lambda that gives `broadcastState`, or `NONE` when it is
        // null.
        if (playWhenReady) ClickLogger.sendPageView(requestInfo) { broadcastState ?: BroadcastState.NONE }
        if (!playWhenReady) {
            pollingJobs.forEach { it.cancel() }
            pollingJobs = emptyList()
        } else if (wasReady == false) {
            requestExtras(RequestParamsType.RESUME)
        } else {
            dataStore.extraResultData.value?.let(::startPolling)
        }
    }

    /** Loads the live's stream address; a live without one plays nothing. */
    private fun requestPlayback() {
        // A result with a null or empty playback URL leaves `playbackInfo` unchanged; errors are
        // only logged.
        playbackRequest?.dispose()
        playbackRequest = repository.getPlaybackRx(requestInfo.liveId).subscribe({ result ->
            val url = result.playback
            Logger.debug(TAG, "$TAG > requestPlayback > liveId=${requestInfo.liveId}, url=$url")
            // For example, live id 123 with a non-empty URL gives a `PlaybackInfo` whose id is
            // "123".
            if (!url.isNullOrEmpty()) _playbackInfo.value = PlaybackInfo(requestInfo.liveId.toString(), liveUrl = url)
        }, { error ->
            Logger.error(TAG, "$TAG > requestPlayback > liveId=${requestInfo.liveId}, error=${error.message}", error)
        })
    }

    /** A live standing by with a standby video (`v2/video/hls-url` of its `standByVid`) plays it until it is on air. */
    private fun requestStandbyVideo(info: LiveInfoResult?) {
        // `vid` is null when the info is null, when it has no `standByVid`, or when
        // `hasStandByVideo()` returns false.
        val vid = info?.standByVid?.takeIf { info.hasStandByVideo() }
        if (vid == null) {
            // Clears only when a value is set, so observers do not get repeated nulls.
            if (_standbyPlaybackInfo.value != null) _standbyPlaybackInfo.value = null
            return
        }
        // A repeated call with an unchanged `standByVid` returns here without fetching it again.
        if (_standbyPlaybackInfo.value?.id == vid) return
        // Only a non-empty playback URL sets the standby video; an empty result or an error leaves
        // the previous value.
        requestApi(
            action = { repository.getVideoHlsUrl(vid) },
            onResult = { result ->
                result?.playback?.takeIf { it.isNotEmpty() }?.let { _standbyPlaybackInfo.value = PlaybackInfo(vid, playback = it) }
            },
            onError = { error ->
                Logger.error(TAG, "$TAG > requestStandbyVideo > liveId=$liveId, vid=$vid, error=${error.message}", error.throwable)
            }
        )
    }

    /**
     * While the live stands by, each poll reads its info again (the live's status has no other way
     * here): once it is on air, the store has its new state, the standby goes and its stream plays.
     */
    private fun refreshStandbyStatus() {
        // Acts only when the re-read info has a status that is not standby; a null info or a null
        // status waits for the next poll. It then stores the new info, passes it to
        // `requestStandbyVideo`, and requests the stream again.
        requestApi(
            action = { repository.getLiveInfo(requestInfo.liveId, requestInfo.trCode.orEmpty()) },
            onResult = { info ->
                if (info == null || info.status?.isStandby() != false) return@requestApi
                dataStore.setLiveInfo(info)
                requestStandbyVideo(info)
                requestPlayback()
            },
            onError = { error ->
                Logger.error(TAG, "$TAG > refreshStandbyStatus > liveId=$liveId, error=${error.message}", error.throwable)
            }
        )
    }

    /** The API alert's buttons: retry loads the live's info again, close lets the page close. */
    fun onAlertButtonClicked(isRetry: Boolean) {
        if (isRetry) requestLiveInfo() else closeRequested()
    }

    fun getViewerRequestInfo(): CalreDexViewerRequestInfo = requestInfo

    fun getBroadcastNo(): Long = requestInfo.liveId

    fun getTitleTextLive(): LiveData<String> = titleText
    fun getTitleSelectedLive(): LiveData<Boolean> = titleSelected
    fun getChatTitleLive(): LiveData<String?> = chatTitle
    fun getServiceLogoUrlLive(): LiveData<String> = serviceLogoUrl
    fun getServiceLogoVisibleLive(): LiveData<Boolean> = serviceLogoVisible
    fun getRecommendVisibleLive(): LiveData<Boolean> = recommendVisible
    fun getRotationVisibleLive(): LiveData<Boolean> = rotationVisible
    fun getLandscapeModeLive(): LiveData<Boolean> = landscapeMode
    fun getBackShortClipVisibleLive(): LiveData<Boolean> = backShortClipVisible
    fun getControlsDisabledLive(): LiveData<Boolean> = controlsDisabled

    fun isProfileVisible(): LiveData<Boolean> = profileVisible
    fun profileImageUrl(): LiveData<String> = profileImageUrl
    fun isLandscape(): LiveData<Boolean> = landscapeMode
    fun isFaqVisible(): LiveData<Boolean> = faqVisible
    fun isFaqDotVisible(): LiveData<Boolean> = faqDotVisible

    /** The user-action rail hides with the controls and in landscape mode. */
    fun isUserActionVisible(): LiveData<Boolean> = userActionVisible

    /**
     * Recomputed from both sources' current values whenever either one emits; the lambda's own
     * argument is ignored. Controls shown in portrait give true, and hiding the controls or
     * rotating to landscape gives false. Like any `MediatorLiveData`, it listens to its sources
     * only while it is observed.
     */
    private val userActionVisible = MediatorLiveData<Boolean>().apply {
        val update = { _: Boolean -> value = _controlsVisible.value == true && landscapeMode.value != true }
        addSource(_controlsVisible, update)
        addSource(landscapeMode, update)
    }

    fun onTitleClicked() {
        // A null value counts as false, so the first click selects the title.
        titleSelected.value = titleSelected.value != true
    }

    /** Turns the page between portrait and landscape; only a landscape broadcast offers it. */
    fun onRotationClicked() {
        // `rotationVisible` mirrors the info's landscape flag, so a portrait broadcast ignores the
        // click.
        if (rotationVisible.value != true) return
        landscapeMode.value = landscapeMode.value != true
    }

    fun onServiceLogoClicked() {
        ShoppingLiveViewerSdkUiConfigsManager.onServiceLogClicked(requestInfo.url)
    }

    /** The page's PiP manager observes [pipRequest] and moves the player into the PiP window. */
    fun onPipClicked() {
        Logger.debug(TAG, "$TAG > onPipClicked > liveId=${requestInfo.liveId}")
        _pipRequest.value = SingleEvent(Unit)
    }

    fun onBackShortClipClicked() {
        // Closing from the short-clip button takes the same path as every other close.
        closeRequested()
    }

    fun onCloseRequested() {
        closeRequested()
    }

    /** The FAQ dot marks unread answers: opening the FAQ clears it. */
    fun onFaqClick() {
        faqDotVisible.value = false
    }

    fun toggleControls() {
        // Flips the value that `userActionVisible` reads; a null value counts as false.
        _controlsVisible.value = _controlsVisible.value != true
    }

    /**
     * `toggleGnb` also flips the controls, while `clearToClose` and `moveBackward` both close the
     * page through `closeRequested`.
     */
    fun toggleGnb() = toggleControls()

    fun clearToClose() = closeRequested()

    fun moveBackward() = closeRequested()

    /** The host's answers to the viewer's chats: the live's real-time Q&A page. */
    fun showReplyPopup() {
        // Passes the live's realtime Q&A URL to `showWebView` as a `HalfViewType` modal.
        showWebView(ModalWebViewRequestInfo(ModalWebViewType.HalfViewType, url = ServiceUrls.getLiveRealtimeQnaUrl(liveId)))
    }

    /** A web page's message shows as the page's toast. */
    fun handleMessageResult(result: WebDataResult) {
        // A result with no message, or a message with a null value, shows nothing.
        result.message?.value?.let(::showToastMessage)
    }

    /** A web page's link opens in the host's web view. */
    fun handleNavigateResult(result: WebDataResult) {
        // A result without a navigate link does nothing; otherwise the link goes to `handleEvent`
        // as a `ChannelOpenRequest`.
        result.navigate?.link?.let { handleEvent(ChannelOpenRequest(it)) }
    }

    fun showLoginDialog(message: String) {
        _showLoginDialog.value = SingleEvent(message)
    }

    fun showToastMessage(message: String) {
        _showToastMessage.value = SingleEvent(message)
    }

    fun setPlaybackError(isError: Boolean) {
        // The controls follow the error flag: true disables them and false enables them again.
        _isPlaybackError.value = isError
        controlsDisabled.value = isError
    }

    /** Listens for the errors of the page's player; a failed player is let go. */
    fun setPlayer(player: Player?) {
        // Both listeners come off the old player before the swap and go onto the new one, so a
        // replaced player keeps neither; passing null only detaches.
        this.player?.removePlayerListener(playerListener)
        this.player?.removePlayerListener(stateListener)
        this.player = player
        player?.addPlayerListener(playerListener)
        player?.addPlayerListener(stateListener)
    }

    /**
     * Detaches the player's listeners through `setPlayer(null)`.
     */
    override fun release() {
        setPlayer(null)
    }

    private fun closeRequested() {
        controlsDisabled.value = true
        _isAppClosable.value = true
    }

    override fun onCleared() {
        // Disposes the stream request and detaches the player before the base class clears; the
        // poll loops end with `viewModelScope`.
        playbackRequest?.dispose()
        release()
        super.onCleared()
    }
}
