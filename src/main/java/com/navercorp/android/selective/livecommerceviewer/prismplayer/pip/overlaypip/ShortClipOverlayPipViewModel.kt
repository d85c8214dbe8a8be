package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import state.OverlayStateInfo
import eventbus.BusEvent
import eventbus.EventBus
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PlaybackInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPrismPlayerManager
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.BasePipManager
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.networkcallback.NetworkCallbackHelperInstance
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingController
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingListener2
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingType
import com.navercorp.android.selective.livecommerceviewer.tools.retrofit.ApiErrorConverter
import analytics.AnalyticsEvent
import logging.Logger
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonRequestBody
import service.ShortClipService
import shortclip.ClipStatus
import shortclip.DurationTimeRequest
import shortclip.ShortClipResult

/**
 * Turns player callbacks and polling ticks into LiveData for an overlay PiP view. A player state
 * change starts polling and fetches clip info. The info decides the overlay text and whether an
 * HLS playback is requested, and each outcome is posted to a LiveData for observers.
 */
class ShortClipOverlayPipViewModel(
    viewerRequestInfo: CalreDexViewerRequestInfo,
) : PollingListener2 , OverlayPipListener {

    companion object {
        private val TAG = ShortClipOverlayPipViewModel::class.java.simpleName
    }
    /**
     * Shared with the polling controller and every log line; shortClipId below is read from it
     * again on each access.
     */
    val requestInfo: CalreDexViewerRequestInfo = viewerRequestInfo

    private val apiRepository: ShortClipService by lazy { ShortClipService() }
    private val networkCallbackManager by lazy { NetworkCallbackHelperInstance() }

    /**
     * Built on first access with this view model as listener, so INFO and DT ticks come back
     * through onPollingTypeTriggered.
     */
    private val pollingManager by lazy {
        PollingController(
            pollingTypes = listOf(
                PollingType.INFO,
                PollingType.DT,
            ),
            requestInfo,
            listener = this,
        )
    }

    private val _videoId = MutableLiveData<String>()
    val videoId: LiveData<String> get() = _videoId

    private val _playbackInfo = MutableLiveData<PlaybackInfo>()
    val playbackInfo: LiveData<PlaybackInfo> get() = _playbackInfo

    private val _playerFinishedEvent = MutableLiveData<Unit>()
    val finishedEvent: LiveData<Unit> get() = _playerFinishedEvent

    private val _bufferingState = MutableLiveData<Boolean>()
    val bufferingState: LiveData<Boolean> get() = _bufferingState

    private val _playbackEnded = MutableLiveData<Boolean>()
    val endedState: LiveData<Boolean> get() = _playbackEnded

    private val _thumbnailInfo = MutableLiveData<OverlayStateInfo>()
    val thumbnailInfo: LiveData<OverlayStateInfo> get() = _thumbnailInfo

    private val _pipSizeChangeEvent = MutableLiveData<Unit>()
    val sizeChangeEvent: LiveData<Unit> get() = _pipSizeChangeEvent

    /**
     * Written by both player callbacks and read by canRequestHlsUrl, so a new HLS URL is not
     * fetched while the player already sits in a loaded state.
     */
    private var currentState: PlayerState = PlayerState.IDLE
    /**
     * Latest clip info; null until the first successful info request, and requestDurationTime does
     * nothing while it is null.
     */
    private var shortClipResult: ShortClipResult? = null
    private val disposable = CompositeDisposable()

    private val shortClipId get() = requestInfo.shortClipId

    /**
     * Runs at construction, so the network callback and the bus subscription are live before any
     * player callback arrives.
     */
    init {
        networkCallbackManager.register()
        subscribeEvent()
    }

    private fun subscribeEvent() {
        // Clearing first disposes any earlier subscription, so calling this again never leaves two
        // bus listeners that would each post a refresh.
        disposable.clear()
        // Each ShortClipRefresh or ShortClipRefreshAll event is answered by posting a
        // RefreshRequest on the same bus; every other event type is dropped by the filter.
        disposable.add(
            EventBus.observe()
                .filter { event -> event is BusEvent.ShortClipRefresh || event is BusEvent.ShortClipRefreshAll }
                .subscribe { postRefreshEvent() }
        )
    }

    override fun onPipMoved() {
        LayerLogger.sendEvent(AnalyticsEvent.LIVE_SHORT_CLIP_PIP_MOVE)
    }

    override fun onPipSizeChanged() {
        LayerLogger.sendEvent(AnalyticsEvent.LIVE_SHORT_CLIP_PIP_SIZE_CHANGE)
    }

    /**
     * Deselects the page for polling, releases the network callback and disposes the bus
     * subscription; after dispose, the CompositeDisposable disposes anything added to it instead
     * of holding it.
     */
    override fun onCleared() {
        pollingManager.setPageSelected(false)
        networkCallbackManager.release()
        disposable.dispose()
    }

    /**
     * Every state change re-selects the page for polling, adds the polling controller as a network
     * listener and fetches clip info again, so clip info is refreshed on each change, not only the
     * first.
     */
    override fun onPlayerStateChanged(playerState: PlayerState, isLive: Boolean) {
        currentState = playerState
        // setValue delivers synchronously and must run on the main thread, unlike the postValue
        // calls used elsewhere.
        _pipSizeChangeEvent.value = Unit

        pollingManager.setPageSelected(true)
        networkCallbackManager.addListener(pollingManager)

        // For example, FINISHED posts true and IDLE or BUFFERING posts false.
        postEnded(playerState == PlayerState.FINISHED)
        requestShortClipInfo()
    }

    override fun resumePolling() {
        pollingManager.onStart()
    }

    /**
     * An empty message with isEnded false replaces any ended overlay that updateOverlayStatus
     * posted earlier.
     */
    override fun onPlayStarted() {
        postEnded(false)
        postThumbnailInfo(OverlayStateInfo("", false))
    }

    override fun onPlaybackStateUpdated(state: PlayerState, isInitialState: Boolean) {
        currentState = state
        when (state) {
            PlayerState.INITIAL_BUFFERING,
            PlayerState.BUFFERING -> postBuffering(true)

            // Besides clearing the buffering flag, FINISHED posts a finishedEvent on each such
            // callback.
            PlayerState.FINISHED -> {
                _playerFinishedEvent.postValue(Unit)
                postBuffering(false)
            }

            else -> postBuffering(false)
        }
    }

    override fun onStop() {
        pollingManager.onStop()
    }

    /**
     * Ticks of any polling type other than INFO and DT are ignored.
     */
    override fun onPollingTypeTriggered(pollingType: PollingType) {
        when (pollingType) {
            PollingType.INFO -> requestShortClipInfo()
            PollingType.DT -> requestDurationTime()

            else -> {}
        }
    }

    /**
     * RESTRICT and NOT_OPENED share the not-opened message and READY uses the ready message, all
     * marked ended. Any other status, null included, posts nothing, so the last overlay stays on
     * screen.
     */
    private fun updateOverlayStatus(clipStatus: ClipStatus?) {
        val thumbnailInfo = when (clipStatus) {
            ClipStatus.RESTRICT, ClipStatus.NOT_OPENED ->
                OverlayStateInfo(
                    message = BasePipManager.notOpenedMessage(),
                    isEnded = true,
                )

            ClipStatus.READY ->
                OverlayStateInfo(
                    message = BasePipManager.readyMessage(),
                    isEnded = true,
                )

            else -> null
        }

        thumbnailInfo?.let(::postThumbnailInfo)
    }

    /**
     * The result is stored before anything else so the next DT tick reads the newest status,
     * interval and id. The polling controller gets it next, then the overlay and the possible HLS
     * request follow.
     */
    private fun applyShortClipInfo(shortClipResult: ShortClipResult) {
        this.shortClipResult = shortClipResult

        pollingManager.onUpdateShortClipResult(shortClipResult)

        // videoId carries the overlay text, not the vid; a null text posts nothing and observers
        // keep the previous value.
        shortClipResult.overlayText?.let { _videoId.postValue(it) }

        updateOverlayStatus(shortClipResult.clipStatus)
        requestVideoHlsUrl3(shortClipResult)
    }

    private fun requestDurationTime() {
        // Duration time is reported only for a logged-in user; otherwise the DT tick does nothing.
        if (!ShoppingLiveViewerSdkConfigsManager.isNaverLoggedIn()) return

        val shortClipStatus = this.shortClipResult?.clipStatus
        val dtPollingInterval = this.shortClipResult?.dtPollingInterval
        val statUniqueId = this.shortClipResult?.statUniqueId

        // All three values come from the latest clip info; if any is missing, this tick is skipped
        // with a warning, and the next INFO response may fill them.
        if (shortClipStatus == null || dtPollingInterval == null || statUniqueId == null) {
            Logger.warn(TAG, "$TAG > requestDt 요청안함 > shortClipStatus:$shortClipStatus dtPollingInterval:$dtPollingInterval statUniqueId:$statUniqueId >  ${requestInfo.toLogString()}")
            return
        }

        val requestData = DurationTimeRequest(
            shortClipId = shortClipId,
            shortClipStatus = shortClipStatus,
            statUniqueId = statUniqueId,
            dtPollingInterval = dtPollingInterval,
        )

        // The outcome is only logged. runCatching also catches the requireNotNull failure when the
        // body converts to null, so that case is logged instead of thrown.
        CoroutineScope(Dispatchers.Main).launch {
            val result = runCatching { apiRepository.requestDt(requireNotNull(requestData.toJsonRequestBody())) }
            result.onSuccess {
                Logger.info(TAG, "API 응답(성공) : API = v1/shortclip/events/duration-time 데이터확인 - $TAG > requestDt :(1) 요청데이터 : request:${requestData} > ${requestInfo.toLogString()}")
            }.onFailure { throwable ->
                Logger.error(TAG, "API 응답(실패) : API = v1/shortclip/events/duration-time 데이터확인 - $TAG > requestDt :(1) 요청데이터 : request:${requestData} > ${requestInfo.toLogString()}" + "message:${throwable.message}", throwable)
            }
        }
    }

    private fun requestVideoHlsUrl3(
        shortClipResult: ShortClipResult,
    ) {
        // Checked here before the request and again when the response arrives, because
        // currentState can change while the call is in flight. If the player reaches a loaded
        // state in between, no playback is posted.
        if (!canRequestHlsUrl(shortClipResult)) {
            Logger.info(TAG,"$TAG > requestVideoHlsUrl > isInitPlayer 요청안함 > playerState:$currentState > shortClipStatus:${shortClipResult.clipStatus}  > ${requestInfo.toLogString()}")
            return
        }

        val videoId = shortClipResult.vid
        // Without a vid there is nothing to resolve, so no request is made.
        if (videoId == null) {
            Logger.warn(TAG, "$TAG > requestVideoHlsUrl > vid=null > ${requestInfo.toLogString()}")
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            val result = runCatching { apiRepository.requestVideoHlsUrl(videoId) }
            // Playback info is posted only when the call succeeded, the response has a playback
            // and the check still passes.
            result.getOrNull()?.let { response ->
                val playbackVideo = response.playback
                Logger.info( TAG, "API 응답(성공) : v2/video/hls-url - $TAG > requestVideoHlsUrl() : \n(1) 요청데이터 : shortClipId:$shortClipId > vid:$videoId \n(2) 응답데이터 : playback == null:${playbackVideo == null}")

                if (canRequestHlsUrl(shortClipResult) && playbackVideo != null) {
                    // The channel sequence becomes the id, there is no live URL, and the playback is
                    // always marked as device limited.
                    _playbackInfo.postValue(
                        PlaybackInfo(
                            id = shortClipId.toString(),
                            liveUrl = "",
                            playback = playbackVideo,
                            deviceLimited = true,
                        )
                    )
                }
            }

            // ApiErrorConverter turns the raw throwable into an error code and message for the
            // log.
            result.onFailure { throwable ->
                val errorInfo = ApiErrorConverter.convert(throwable)
                Logger.error(TAG, "API 응답(실패) : v2/video/hls-url - $TAG > requestVideoHlsUrl() : \n(1) 요청데이터 : shortClipId:$shortClipId > vid:$videoId \n(2) 응답에러 : errorCode=${errorInfo.errorCode}, message=${errorInfo.message}", errorInfo.throwable)
            }
        }
    }

    /**
     * A null shortClipId fails inside runCatching and is logged instead of crashing. A null trCode
     * is sent as an empty string.
     */
    private fun requestShortClipInfo() {
        CoroutineScope(Dispatchers.Main).launch {
            val result = runCatching { apiRepository.requestShortClipInfo(requireNotNull(shortClipId), requestInfo.trCode.orEmpty()) }
            result.getOrNull()?.let { shortClipResult ->
                Logger.info(TAG, "$TAG > requestShortClipInfo 성공 > shortClipId:$shortClipId > response:$shortClipResult > ${requestInfo.toLogString()}")
                applyShortClipInfo(shortClipResult = shortClipResult)
            }

            result.onFailure { throwable ->
                Logger.error(TAG, "$TAG > requestShortClipInfo 실패 > shortClipId:$shortClipId > ${requestInfo.toLogString()}", throwable)
            }
        }
    }

    /**
     * Both parts must hold. An unavailable video gives false, and so does any currentState listed
     * in loadedStates(), even for an available video.
     */
    private fun canRequestHlsUrl(shortClipResult: ShortClipResult): Boolean {
        return shortClipResult.isVideoAvailable && !CalreDexPrismPlayerManager.loadedStates().contains(currentState)
    }

    /**
     * postValue may be called from any thread and is delivered on the main thread; several posts
     * before delivery can collapse into the last one.
     */
    private fun postBuffering(isBuffering: Boolean) {
        _bufferingState.postValue(isBuffering)
    }


    private fun postEnded(isEnded: Boolean) {
        _playbackEnded.postValue(isEnded)
    }

    private fun postThumbnailInfo(thumbnailInfo: OverlayStateInfo) {
        _thumbnailInfo.postValue(thumbnailInfo)
    }

    /**
     * Requests a refresh on the shared bus rather than refetching here; this instance does nothing
     * more with it itself.
     */
    private fun postRefreshEvent() {
        EventBus.post(BusEvent.RefreshRequest())
    }
}
