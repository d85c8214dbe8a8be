/*
 * Holds the state of one short-clip page behind LiveData fields that the page's views observe.
 * Selecting a page starts the starting check, and both the ready and retry callbacks lead to
 * requestShortClip. Every loaded clip goes through applyShortClipResult, which publishes it, feeds
 * the data source and polling, and then fetches the video URL, the related live and the like
 * count. Polling calls back into refreshShortClip for INFO and requestDurationTime for DT.
 * Releasing the page or clearing the view model stops polling and removes the network listener.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.live.api.BeforeStartingRepository
import app.replay.view.ReplayProductViewModel
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ErrorInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WebDataResult
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WebMessageInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.RequestLcsLogger
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonRequestBody
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkCallbackHelper
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingController
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingListener2
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingType
import com.navercorp.android.selective.livecommerceviewer.tools.startingpoint.BeforeStartingCallback
import com.navercorp.android.selective.livecommerceviewer.tools.startingpoint.CalreDexViewerBeforeStartingShortClip
import error.RetrofitError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import like.LikeRequest
import logging.Logger
import shortclip.ClipStatus
import shortclip.DurationTimeRequest
import shortclip.ShortClipResult
import app.url.ServiceUrls
import androidx.lifecycle.map
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import externalproduct.ExternalProductResult

/**
 * State of one short-clip page, shared by the page fragment and the controllers over its views
 * (player, standby image, overlay, dialogs). When the page is selected it runs the viewer's
 * starting check, then loads the clip (`v1/shortclip/{id}`) and, for a playable clip, its video
 * URL, which the player plays. While the page is selected it polls the clip and reports the
 * viewing time at the intervals the clip gives. The request comes from the page fragment's
 * arguments, or from the SDK's current request when the owner has none. On the short clip's base
 * view model, the page's shared state (ready, ended, messages, web views) is its data store.
 */
internal class CalreDexViewerShortClipViewModel(savedStateHandle: SavedStateHandle) : ShortClipBaseViewModel(),
    BeforeStartingCallback, PollingListener2 {

    /**
     * The request is looked up in order: the page's saved-state argument, then the SDK's current
     * request, then a request built from an empty string. This way the property is never null.
     */
    private val pageRequestInfo: CalreDexViewerRequestInfo =
        savedStateHandle.get<CalreDexViewerRequestInfo>(ViewerConstants.LIVE_VIEWER_REQUEST_INFO)
            ?: ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo
            ?: CalreDexViewerRequestInfo("")

    /** The page's short-clip state, which the page's other view models read and are told of. */
    public override val dataSource: ReplayProductViewModel by lazy { ReplayProductViewModel(pageRequestInfo) }
    /**
     * This is created on first use, which is the first page selection. It polls only INFO and DT,
     * and reports back through onPollingTypeTriggered on this object.
     */
    private val pollingController by lazy {
        PollingController(listOf(PollingType.INFO, PollingType.DT), requestInfo, this)
    }

    private val _shortClipResult = MutableLiveData<ShortClipResult>()
    val shortClipResult: LiveData<ShortClipResult> get() = _shortClipResult

    private val _shortClipState = MutableLiveData<ClipStatus>()
    val shortClipState: LiveData<ClipStatus> get() = _shortClipState

    private val _playbackInfo = MutableLiveData<PlaybackInfo>()
    val playbackInfo: LiveData<PlaybackInfo> get() = _playbackInfo

    /** The error dialog of a clip that could not be loaded. */
    private val _errorLiveData = MutableLiveData<ErrorInfo>()
    val errorLiveData: LiveData<ErrorInfo> get() = _errorLiveData

    /** Stops the player when the clip could not be loaded. */
    private val _errorEvent = MutableLiveData<Unit>()
    val errorEvent: LiveData<Unit> get() = _errorEvent

    /** The clip's like count, as the server last told it. */
    private val _likeCount = MutableLiveData<Int>()
    val likeCount: LiveData<Int> get() = _likeCount

    /**
     * The standby image over the clip: the link's (the clip's answer has none), shown while the clip
     * is not on air; a clip is portrait, so its image has the portrait shadow.
     */
    val thumbnailUrl: LiveData<String> = MutableLiveData(pageRequestInfo.standbyImageUrl?.toThumbnailUrl().orEmpty())
    /**
     * This is true while the latest clip status reports isUnavailable. It stays unset until some
     * status arrives.
     */
    val showStandbyImage: LiveData<Boolean> = shortClipState.map { it.isUnavailable() }
    val topAndBottomImageShadowVisible: LiveData<Boolean> = MutableLiveData(true)

    /** A tap on the standby image: the clip's page has no top bar to show or hide. */
    fun toggleGnb() = Unit

    /** Logs the outcome of the page's LCS (statistics) requests with the page's ids. */
    private val lcsUrlHandler = RequestLcsLogger(TAG, requestInfo)

    /**
     * The logger is built once, so every caller shares the same instance.
     */
    fun getLcsUrlHandler(): RequestLcsLogger = lcsUrlHandler

    fun getShortClipResult(): ShortClipResult? = shortClipResult.value

    /** The live of the clip's channel while it is on air, which the page offers; null when none. */
    private val _relatedLiveId = MutableLiveData<Long?>()
    /**
     * This is true whenever a live id is stored. requestRelateLiveBroadcastInfoIfNeeds stores null
     * to hide the live.
     */
    val relatedLiveVisible: LiveData<Boolean> = _relatedLiveId.map { it != null }

    /** The external services the related live is shown in. */
    private var relatedLiveServiceIds: List<String> = emptyList()

    /** The clip's external products, the first of which the related live opens on. */
    private var relatedLiveProducts: List<ExternalProductResult>? = null

    fun setExternalServiceIds(ids: List<String>) {
        relatedLiveServiceIds = ids
    }

    fun setExternalProducts(products: List<ExternalProductResult>?) {
        relatedLiveProducts = products
    }

    /** Asks for the live of the clip's channel (`v1/broadcast/{id}`) when the clip names one. */
    fun requestRelateLiveBroadcastInfoIfNeeds() {
        // A clip without a related broadcast clears any live shown for an earlier result.
        val liveId = getShortClipResult()?.relatedBroadcastId
        if (liveId == null) {
            _relatedLiveId.value = null
            return
        }
        requestApi(
            action = { shortClipService.requestLiveInfo(liveId) },
            onResult = { live ->
                RelateBroadcastSuccess(liveId, this).invoke(live)
                // Shown while the live is on air and, for an external viewer, shown in its service.
                val serviceId = requestInfo.externalServiceId
                val isShown = live.status?.isOnAir() == true && (serviceId == null || serviceId in relatedLiveServiceIds)
                _relatedLiveId.value = liveId.takeIf { isShown }
            },
            onError = RelateBroadcastFailure(liveId, this)
        )
    }

    /** The viewer request of the related live (on the clip's first external product), or null. */
    fun getRelatedLiveRequestInfo(): CalreDexViewerRequestInfo? {
        // Without a visible related live there is nothing to open.
        val liveId = _relatedLiveId.value ?: return null
        val productKey = relatedLiveProducts?.firstOrNull()?.getProductKey()
        val url = ServiceUrls.getLiveUrl(liveId)
        // For example, with a live id and a first product whose key is K, the request URL is the
        // live URL for that id followed by `?productId=K`. With no products it is the bare live
        // URL.
        return CalreDexViewerRequestInfo(if (productKey == null) url else "$url?productId=$productKey")
    }

    /** The page was selected: the starting check runs, then the clip loads (after a failed check too). */
    fun onPageSelected() {
        // The page view is logged before anything loads. The starting check then reports back
        // through onStartingReady or onRetry, and both of those load the clip.
        ClickLogger.sendPageView(requestInfo)
        CalreDexViewerBeforeStartingShortClip(requestInfo, disposables, BeforeStartingRepository(), this).start()
        // The network listener is added before polling is switched on. onPageReleased undoes these
        // two steps in reverse order.
        NetworkCallbackHelper.addListener(pollingController)
        pollingController.setPageSelected(true)
    }

    /** The page is no longer shown: polling stops. */
    fun onPageReleased() {
        // This can be called again from onCleared. It only turns off selection and removes the
        // listener.
        pollingController.setPageSelected(false)
        NetworkCallbackHelper.removeListener(pollingController)
    }

    /**
     * Only the two types given to the controller cause work. Any other type is ignored.
     */
    override fun onPollingTypeTriggered(pollingType: PollingType) {
        when (pollingType) {
            PollingType.INFO -> refreshShortClip()
            PollingType.DT -> requestDurationTime()
            else -> Unit
        }
    }

    override fun onStartingReady() {
        requestShortClip()
    }

    override fun onRetry() {
        requestShortClip()
    }

    /** Loads the clip; a playable clip's video URL follows. */
    fun requestShortClip() {
        // Without a clip id no request is made, so nothing loads and no error shows.
        val shortClipId = requestInfo.shortClipId ?: return
        requestApi(
            action = { shortClipService.requestShortClipInfo(shortClipId, requestInfo.trCode.orEmpty()) },
            onResult = { result ->
                Logger.info(TAG, "$TAG > requestShortClip 성공 > shortClipId:$shortClipId > response:$result")
                result?.let(::applyShortClipResult)
            },
            onError = { error ->
                Logger.error(TAG, "$TAG > requestShortClip 실패 > shortClipId:$shortClipId > errorCode=${error.errorCode}, message=${error.message}", error.throwable)
                // A clip already shown stays when a refresh fails; only a first load shows the error.
                if (_shortClipResult.value == null) onApiError(error)
            }
        )
    }

    /** Loads the clip again; the player gets a new video URL only when the clip's video changed. */
    fun refreshShortClip() = requestShortClip()

    /**
     * The previous vid is read before the new result replaces it, because the video check below
     * compares against it.
     */
    private fun applyShortClipResult(result: ShortClipResult) {
        val previousVid = _shortClipResult.value?.vid
        _shortClipResult.value = result
        // A result without a status keeps the last known state, so the standby image does not
        // flicker.
        result.clipStatus?.let { _shortClipState.value = it }
        dataSource.setShortClipResult(result)
        pollingController.onUpdateShortClipResult(result)
        // For example, on a first load with vid "a", there is no previous vid and no playback, so
        // the URL is fetched. A refresh that still has vid "a" and a playback does not fetch. A
        // refresh with vid "b" fetches again.
        if (result.isVideoAvailable && (result.vid != previousVid || _playbackInfo.value == null)) {
            requestVideoHlsUrl(result.vid.orEmpty())
        }
        // These both run after the new result is stored, because the related live reads it through
        // getShortClipResult.
        requestRelateLiveBroadcastInfoIfNeeds()
        requestShortClipCount()
    }

    /** The clip's like count as the server counts it (`v1/shortclip/{id}/counts`). */
    private fun requestShortClipCount() {
        // Only a count that the server actually returns replaces the current value. A failure is
        // only logged.
        val shortClipId = requestInfo.shortClipId ?: return
        requestApi(
            action = { shortClipService.requestShortClipCount(shortClipId) },
            onResult = { counts -> counts?.likeCount?.let { setLikeCount(it.toInt()) } },
            onError = { error -> Logger.error(TAG, "$TAG > requestShortClipCount 실패 > shortClipId:$shortClipId > message=${error.message}", error.throwable) }
        )
    }

    /**
     * The clip id is only used for logging and for the playback id. Without it no URL is
     * requested.
     */
    private fun requestVideoHlsUrl(vid: String) {
        val shortClipId = requestInfo.shortClipId ?: return
        requestApi(
            action = { shortClipService.requestVideoHlsUrl(vid) },
            onResult = { response ->
                val playback = response?.playback
                Logger.info(TAG, "API 응답(성공) : v2/video/hls-url - $TAG > requestVideoHlsUrl() > shortClipId:$shortClipId > vid:$vid > playback == null:${playback == null}")
                // A clip whose video changed while the URL was on its way keeps waiting for its own.
                if (playback != null && _shortClipResult.value?.vid == vid) {
                    // The playback is keyed by the clip id as a string, so the player can tell
                    // which clip it belongs to.
                    _playbackInfo.value = PlaybackInfo(id = shortClipId.toString(), playback = playback)
                }
            },
            onError = { error ->
                Logger.error(TAG, "API 응답(실패) : v2/video/hls-url - $TAG > requestVideoHlsUrl() > shortClipId:$shortClipId > vid:$vid > errorCode=${error.errorCode}, message=${error.message}", error.throwable)
                onApiError(error)
            }
        )
    }

    /** Reports the viewing time of a logged-in user, once the clip has told its status and stat id. */
    fun requestDurationTime() {
        // Reports are skipped entirely when the user is not logged in.
        if (!ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()) return
        val result = getShortClipResult()
        val status = result?.clipStatus
        val statUniqueId = result?.statUniqueId
        val dtPollingInterval = result?.dtPollingInterval
        // If any of the three values is missing, the skip is logged and nothing is sent until a
        // later poll finds them all.
        if (status == null || statUniqueId == null || dtPollingInterval == null) {
            Logger.warn(TAG, "$TAG > requestDt 요청안함 > shortClipStatus:$status dtPollingInterval:$dtPollingInterval statUniqueId:$statUniqueId > ${requestInfo.toLogString()}")
            return
        }
        val request = DurationTimeRequest(requestInfo.shortClipId, status, statUniqueId, dtPollingInterval)
        // A request that cannot be turned into a JSON body is dropped without any log.
        val body = request.toJsonRequestBody() ?: return
        requestApi(
            action = { shortClipService.requestDt(body) },
            onResult = DurationTimeSuccess(request, this),
            onError = DurationTimeFailure(request, this)
        )
    }

    /**
     * The value is set directly, so this must be called on the main thread, like the other setters
     * here.
     */
    fun setLikeCount(count: Int) {
        _likeCount.value = count
    }

    /** Sends the likes tapped since the last request (`v1/shortclip/{id}/like`); the server's count and the clip follow. */
    fun requestLike(likeCount: Int, status: String) {
        // As with the clip itself, no clip id or no body means nothing is sent. A failed like is
        // only logged, and the count is left unchanged.
        val shortClipId = requestInfo.shortClipId ?: return
        val body = LikeRequest(likeCount, status).toJsonRequestBody() ?: return
        requestApi(
            action = { shortClipService.requestLike(shortClipId, body) },
            onResult = LikeSuccess(shortClipId, likeCount, status, this),
            onError = { error ->
                Logger.error(TAG, "API 응답(실패) : v1/shortclip/{shortclipId}/like - $TAG > requestLike() > shortClipId:$shortClipId > errorCode=${error.errorCode}, message=${error.message}", error.throwable)
            }
        )
    }

    /** Data a web page of the viewer sends (JSON); a page whose data can't be read is only logged. */
    fun onReceiveWebData(webJsonString: String) {
        // The web data is handled in the view model's scope. A failure while reading it goes to
        // the handler rather than crashing the page.
        viewModelScope.launch(WebDataExceptionHandler(CoroutineExceptionHandler)) {
            onReceiveDataFromWebCoroutine(webJsonString)
        }
    }

    fun handleWebData(webDataResult: WebDataResult) {
        // Data without a message does nothing here.
        webDataResult.message?.let { showWebMessageCoroutine(it) }
    }

    /** A web page's message shows as the page's toast. */
    fun handleWebMessage(message: WebMessageInfo) {
        // A message without a value shows no toast.
        message.value?.let { applyCommand(ToastMessage(message = it)) }
    }

    /** A refused external token is renewed through the host, and the report goes again with the new one. */
    fun handleDurationFailure(error: RetrofitError, retry: () -> Unit) {
        // The handler is given the failed error and the retry action, and it is invoked once.
        ExternalTokenErrorHandler(error, retry).invoke(Unit)
    }

    private fun onApiError(error: RetrofitError) {
        // The error dialog appears only when the error maps to an ErrorInfo. The stop event fires
        // for every error.
        ErrorInfo.from(error)?.let { _errorLiveData.value = it }
        _errorEvent.value = Unit
    }

    /**
     * Polling and the network listener are stopped before the disposables are disposed, which ends
     * the starting check started in onPageSelected.
     */
    override fun onCleared() {
        onPageReleased()
        disposables.dispose()
        super.onCleared()
    }

    companion object {
        /**
         * The class's simple name, used both as the log tag and as the prefix of every log line
         * here.
         */
        val TAG: String = CalreDexViewerShortClipViewModel::class.java.simpleName
    }
}
