/*
 * Drives a recommendation popup for live, replay and short clip viewers. It decides whether the
 * popup may open, fetches its contents from the matching repository, and publishes the link,
 * description and items through LiveData for the view. The shared viewer state passed in is cast
 * to a live, replay or short-clip host. Those hosts' LiveData feed a MediatorLiveData that emits a
 * dismiss event when playback state no longer allows the popup. A valid response records the
 * viewer type as shown in preferences, which makes later requests for that type decline. Item
 * clicks first send a recommend log, then switch the viewer to the item's link whether or not that
 * log call succeeded.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonText
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import calredex.recommend.ReplayRecommendPopup
import com.navercorp.android.selective.livecommerceviewer.data.common.model.contents.RecommendLogRequest
import calredex.recommend.ShortClipRecommendPopup
import app.replay.view.ReplayClipViewModel
import app.live.viewer.DataStore
import app.viewer.network.ViewerRemoteDataSource
import live.viewer.repository.LiveViewerRepository
import fenviria.viewer.ChatDataStoreOwner
import fenviria.viewer.ViewerEventReceiver
import fenviria.viewer.CalreDexViewerAnimDialogData
import logging.Logger
import analytics.AnalyticsEvent
import recommendlog.RecommendLogRepository
import shortclip.ShortClipRecommendRepository

/**
 * Takes the shared viewer state and hands it to the base class through shoppingViewModel. Which
 * host type that state turns out to be decides which observers are attached and which repository
 * is queried.
 */
class RecommendPopupViewModel(private val dataStore: BaseLiveViewerState) :
    CalreDexBaseViewModel(), ViewerEventReceiver {

    /**
     * Each repository is built lazily on first use, so a viewer that only requests one popup kind
     * never creates the others.
     */
    private val liveRecommendUseCase by lazy {
        LiveViewerRepository()
    }

    private val replayRecommendUseCase by lazy {
        ViewerRemoteDataSource()
    }

    private val shortClipRecommendUseCase by lazy {
        ShortClipRecommendRepository()
    }

    private val recommendLogUseCase by lazy {
        RecommendLogRepository()
    }

    /**
     * Set only when a valid response carries a non-null link, so otherwise it keeps whatever value
     * it already had.
     */
    private val mutableLinkUrl = MutableLiveData<String>()
    val linkUrl: LiveData<String> get() = mutableLinkUrl

    /**
     * Like linkUrl, updated only from a valid response with a non-null description.
     */
    private val mutableDescription = MutableLiveData<String>()
    val description: LiveData<String> get() = mutableDescription

    /**
     * Holds the items built from the response; each item already carries its click handler.
     */
    private val mutableRecommendItems = MutableLiveData<List<RecyclerItem<*>>>()
    val recommendItems: LiveData<List<RecyclerItem<*>>> get() = mutableRecommendItems

    /**
     * Emitted by markPopupClosed on every valid response; onNoticeReceived reads a non-null value
     * here as proof that popup content was delivered.
     */
    private val mutableCloseSignal = MutableLiveData<Unit>()
    val closeSignal: LiveData<Unit> get() = mutableCloseSignal

    /**
     * A MediatorLiveData so that player-state LiveData can be attached as sources; as with any
     * MediatorLiveData, those sources are only observed while dismissEvent itself has an active
     * observer.
     */
    private val mutableDismissEvent = MediatorLiveData<Unit>()
    val dismissEvent: LiveData<Unit> get() = mutableDismissEvent

    /**
     * bindView runs before the dismiss sources are wired. Replay viewers get no sources here,
     * because checkInitialPopup only branches for live and short clip.
     */
    init {
        bindView()
        checkInitialPopup()
    }

    private fun changeViewer(url: String?) {
        // A null or blank link stops here, before click logging, so an item without a link
        // produces neither an analytics event nor a viewer switch.
        if (url.isNullOrBlank()) {
            Logger.error(TAG, "$TAG > changeViewer url error > viewerId:${requestInfo.viewerId} > url:$url")
            return
        }

        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_CLOSE_RECOM,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_CLOSE_RECOM,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_CLOSE_RECOM
        )

        // The switch goes through the base requestExternalInfo, using a request info built from
        // the URL alone.
        requestExternalInfo(
            CalreDexViewerRequestInfo(
                url
            )
        )
    }

    private fun checkInitialPopup() {
        val requestInfo = requestInfo
        when {
            requestInfo.isLive -> observeLivePopup()
            requestInfo.isShortClip -> observeShortClipPopup()
            else -> Unit
        }
    }

    private fun observeLivePopup() {
        val playerStateData = getPlayerStateData()
        // With no live or replay host state there is nothing to watch, so no dismiss source is
        // added.
        playerStateData ?: return

        // Sources are added only when the state is a ChatDataStoreOwner exposing the time-machine
        // LiveData. Both sources run the same check, so a change in either one re-evaluates both
        // conditions.
        getLiveHost()?.isLiveTimeMachineFinishViewVisible
            ?.let { isLiveTimeMachineFinishViewVisible ->
                mutableDismissEvent.addSource(playerStateData) {
                    dismissIfLiveFinished(isLiveTimeMachineFinishViewVisible)
                }

                mutableDismissEvent.addSource(isLiveTimeMachineFinishViewVisible) {
                    dismissIfLiveFinished(isLiveTimeMachineFinishViewVisible)
                }
            }
    }

    // Closes the popup once the live state no longer allows it or the time machine finish view shows up
    private fun dismissIfLiveFinished(isLiveTimeMachineFinishViewVisible: LiveData<Boolean>) {
        // Example: the broadcast state changes so that isLoadable() reports false while the finish
        // view is still hidden; the first condition holds and the dismiss event fires.
        if (getLiveRecommendState()?.isLoadable().isFalse() || isLiveTimeMachineFinishViewVisible.value.isTrue()) {
            dismissRecommendPopup()
        }
    }

    /**
     * The live host is checked first, so a state that is both kinds supplies broadcastStateData
     * rather than broadcastState.
     */
    private fun getPlayerStateData() = when {
        getLiveHost() != null -> getLiveHost()?.broadcastStateData
        getReplayHost() != null -> getReplayHost()?.broadcastState
        else -> null
    }

    private fun observeShortClipPopup() {
        getShortClipStateData()?.let { playerState ->
            mutableDismissEvent.addSource(playerState) {
                // Every short-clip result update re-checks visibility, and the popup is dismissed
                // once the clip state no longer reports it as visible.
                if (getShortClipState()?.isRecommendPopupVisible().isFalse()) {
                    dismissRecommendPopup()
                }
            }
        } ?: Unit
    }

    private fun getShortClipStateData() = getShortClipStateHost()?.shortClipResult

    /**
     * Items of any other type are ignored silently. The log identifies the broadcast by videoId
     * and broadcastId, tagged as a click that closes the popup.
     */
    private fun handleBroadcastItemClick(item: RecyclerItem<*>) {
        (item as? CalreDexViewerRecommendPopupItem)?.let { recommendItem ->
            requestRecommendLog(
                recommendLogRequest = RecommendLogRequest(
                    actionType = "CLOSE_POPUP",
                    clickedAtType = "CLICK",
                    videoId = recommendItem.videoId,
                    contentType = "BROADCAST",
                    contentId = recommendItem.broadcastId.toString()
                ),
                onResponse = {
                    val linkUrl = recommendItem.linkUrl
                    Logger.info(
                        TAG,
                        "$TAG > onClickLive > linkUrl:$linkUrl > ${requestInfo.toLogString()}"
                    )
                    changeViewer(linkUrl)
                }
            )
        }
    }

    /**
     * Same flow as the broadcast handler, but for short-clip items, logging shortClipId with
     * content type SHORTCLIP.
     */
    private fun handleShortClipItemClick(item: RecyclerItem<*>) {
        (item as? CalreDexViewerRecommendPopupShortClipItem)?.let { recommendItem ->
            requestRecommendLog(
                recommendLogRequest = RecommendLogRequest(
                    actionType = "CLOSE_POPUP",
                    clickedAtType = "CLICK",
                    videoId = recommendItem.videoId,
                    contentType = "SHORTCLIP",
                    contentId = recommendItem.shortClipId.toString()
                ),
                onResponse = {
                    val linkUrl = recommendItem.linkUrl
                    Logger.info(
                        TAG,
                        "$TAG > onClickShortClip > linkUrl:$linkUrl > ${requestInfo.toLogString()}"
                    )
                    changeViewer(linkUrl)
                }
            )
        }
    }

    private fun handleRecommendResponse(response: ReplayRecommendPopup?) {
        // Trace: a valid response with a link and a description marks this viewer type as shown,
        // emits closeSignal, then sets the link, the description and finally the items. A null or
        // invalid response only triggers postRefresh.
        if (response != null && response.isValid) {
            val requestInfo = requestInfo
            val viewerType = requestInfo.viewerType.viewerType

            // Once stored, isViewerTypeShown returns true for this type, so requestRecommendPopup
            // will decline for it from then on.
            CalreDexViewerPreference.setViewerTypeShown(
                viewerType,
                true
            )

            markPopupClosed()

            response.linkUrl?.let {
                setLinkUrl(it)
            }

            response.description?.let {
                setDescription(it)
            }

            // Each item's click is routed to handleBroadcastItemClick, which logs before
            // navigating.
            setRecommendItems(response.toRecyclerItems { recommendItem -> handleBroadcastItemClick(recommendItem) })
        } else {
            // Nothing is published on this path; postRefresh from the base class is called
            // instead.
            postRefresh()
        }
    }

    /**
     * The response is non-null here. The shown flag is stored under the request info's viewer
     * type, the same way as for live and replay.
     */
    private fun handleShortClipRecommendResponse(response: ShortClipRecommendPopup) {
        if (response.isValid) {
            val requestInfo = requestInfo
            val viewerType = requestInfo.viewerType.viewerType

            CalreDexViewerPreference.setViewerTypeShown(
                viewerType,
                true
            )

            markPopupClosed()

            response.linkUrl?.let {
                setLinkUrl(it)
            }

            response.description?.let {
                setDescription(it)
            }

            // Short-clip items route their clicks to handleShortClipItemClick.
            setRecommendItems(response.toRecyclerItems { recommendItem -> handleShortClipItemClick(recommendItem) })
        } else {
            postRefresh()
        }
    }

    private fun requestRecommendLog(
        recommendLogRequest: RecommendLogRequest,
        onResponse: (() -> Unit)
    ) {
        // This id is used only in the log text: the live id for live or replay, the short clip id
        // otherwise.
        val liveId = when (requestInfo.isLiveOrReplay) {
            true -> requestInfo.liveId
            false -> requestInfo.shortClipId
        }

        // onResponse is invoked on both success and error, so a failed log call never blocks the
        // viewer switch that follows it.
        requestApi(
            action = { recommendLogUseCase.sendRecommendLog(recommendLogRequest) },
            onResult = {
                Logger.info(
                    TAG,
                    "API 응답(성공) : log/recommend - $TAG > requestRecommendLog() : \n" +
                            "(1) 요청데이터 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId}, recommendLogRequest:${
                                recommendLogRequest.toJsonText()
                            }"
                )
                onResponse()
            },
            onError = {
                Logger.reportError(
                    TAG,
                    "API 응답(실패) : log/recommend - $TAG > requestRecommendLog() : \n" +
                            "(1) 요청데이터 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n" +
                            "(2) 응답에러 : errorCode=${it.errorCode}, message=${it.message}",
                    it.throwable
                )
                onResponse()
            }
        )
    }

    /**
     * Returns true once the API request has started, not once the popup is shown. It returns
     * false, with a log of every gate value, when any condition fails.
     */
    fun requestRecommendPopup(): Boolean {
        val requestInfo = requestInfo

        val viewerType = requestInfo.viewerType.viewerType
        val liveId = requestInfo.liveId
        val isRelatedLive = requestInfo.isFromShortClip
        val isRecommendPopupShown =
            CalreDexViewerPreference.isViewerTypeShown(viewerType)
        val isContentLayerCloseEnable =
            ShoppingLiveViewerSdkUiConfigsManager.isContentLayerCloseEnable()
        val isLiveOrReplay = requestInfo.isLiveOrReplay

        // Example: a live viewer whose state is loadable, with controls hidden, not opened from a
        // short clip, never shown before and content-layer close enabled, gets true. The same
        // viewer with the preference already set gets false.
        val isShow = isLiveOrReplay
                && getLiveRecommendState()?.isLoadable().isTrue()
                && !controlsVisible
                && !isRelatedLive
                && !isRecommendPopupShown
                && isContentLayerCloseEnable

        if (!isShow) {
            // The loadable state is read again only to make the log line more detailed.
            val isRecommendPopupVisible = getLiveRecommendState()?.isLoadable()
            Logger.info(
                TAG,
                "$TAG > requestRecommendPopup > isShow:$isShow, isLiveOrReplay:$isLiveOrReplay, " +
                        "isRecommendPopupVisible:$isRecommendPopupVisible, isLandscape:$controlsVisible, " +
                        "isRelatedLive:$isRelatedLive, " +
                        "isRecommendPopupShown:$isRecommendPopupShown, " +
                        "isContentLayerCloseEnable:$isContentLayerCloseEnable"
            )

            return false
        }

        // This path string only labels the log messages; it is not passed to the repositories.
        val request = "v1/broadcast/{id}/${
            when (requestInfo.isLive) {
                true -> "lives"
                false -> "replays"
            }
        }/recommend-popup"

        // Live viewers query the live repository. Replays query the remote data source, passing
        // the same liveId as broadcastId.
        requestApi(
            action = {
                if (requestInfo.isLive) {
                    liveRecommendUseCase
                        .getLiveRecommendPopup(liveId = liveId)
                } else {
                    replayRecommendUseCase
                        .getReplayRecommendPopup(broadcastId = liveId)
                }
            },
            onResult = {
                Logger.info(
                    TAG,
                    "API 응답(성공) : $request - $TAG > requestRecommendPopup() : \n" +
                            "(1) 요청데이터 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n" +
                            "(2) 응답데이터 : response=${it?.toJsonText()}"
                )
                handleRecommendResponse(it)
            },
            onError = {
                Logger.reportError(
                    TAG,
                    "API 응답(실패) : $request - $TAG > requestRecommendPopup() : \n" +
                        "(1) 요청데이터 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n" +
                        "(2) 응답에러 : errorCode=${it.errorCode}, message=${it.message}",
                    it.throwable
                )
                postRefresh()
            }
        )

        // The result is returned before the response arrives; the outcome is delivered later to
        // handleRecommendResponse or postRefresh.
        return true
    }

    /**
     * This is the short-clip gate. It checks only clip popup visibility, the SHORT_CLIP shown flag
     * and content-layer close, and ignores the live and replay conditions.
     */
    fun requestShortClipRecommendPopup(): Boolean {
        val requestInfo = requestInfo
        val liveId = requestInfo.shortClipId
        val shortClipState = getShortClipState()
        val isRecommendPopupVisible = shortClipState?.isRecommendPopupVisible()

        val viewerType = LiveViewerType.SHORT_CLIP.viewerType
        val isRecommendPopupShown =
            CalreDexViewerPreference.isViewerTypeShown(viewerType)
        val isContentLayerCloseEnable =
            ShoppingLiveViewerSdkUiConfigsManager.isContentLayerCloseEnable()

        // Example: if the clip reports the popup visible, the SHORT_CLIP flag is unset and close
        // is enabled, the request goes out and true is returned.
        val isShow = isRecommendPopupVisible.isTrue()
                && !isRecommendPopupShown
                && isContentLayerCloseEnable

        if (!isShow) {
            Logger.info(
                TAG,
                "$TAG > requestShortClipRecommendPopup > isShow:$isShow, isRecommendPopupVisible:$isRecommendPopupVisible, " +
                        "isRecommendPopupShown:$isRecommendPopupShown, " +
                        "isContentLayerCloseEnable:$isContentLayerCloseEnable"
            )
            return false
        }

        // Used only in the log text.
        val request = "v1/shortclip/{shortclipId}/recommend-popup"

        requestApi(
            action = { shortClipRecommendUseCase.getShortClipRecommendPopup(shortClipId = liveId) },
            onResult = {
                Logger.info(
                    TAG,
                    "API 응답(성공) : $request - $TAG > requestShortClipRecommendPopup() : \n" +
                            "(1) 요청데이터 : shortclipId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n" +
                            "(2) 응답데이터 : response=${it.toJsonText()}"
                )
                handleShortClipRecommendResponse(it)
            },
            onError = {
                Logger.reportError(
                    TAG,
                    "API 응답(실패) : $request - $TAG > requestShortClipRecommendPopup() : \n" +
                        "(1) 요청데이터 : shortclipId=$liveId, externalServiceId=${requestInfo.externalServiceId} \n" +
                        "(2) 응답에러 : errorCode=${it.errorCode}, message=${it.message}",
                    it.throwable
                )
                postRefresh()
            }
        )

        // As with the live path, true means the request has started.
        return true
    }

    private fun dismissRecommendPopup() {
        // The value is always Unit. LiveData still dispatches every assignment, so repeated
        // dismissals each reach the observers.
        mutableDismissEvent.value = Unit
    }

    private fun setRecommendItems(items: List<RecyclerItem<*>>) {
        mutableRecommendItems.value = items
    }

    private fun markPopupClosed() {
        mutableCloseSignal.value = Unit
    }

    private fun setDescription(description: String) {
        mutableDescription.value = description
    }

    private fun setLinkUrl(linkUrl: String) {
        mutableLinkUrl.value = linkUrl
    }

    // Only dismisses when the popup has already been shown
    override fun onNoticeReceived(value: CalreDexViewerAnimDialogData) {
        // closeSignal gets a value only through markPopupClosed on a valid response, so notices
        // that arrive before that are ignored. The notice payload itself is not used.
        if (mutableCloseSignal.value != null) {
            dismissRecommendPopup()
        }
    }

    /**
     * Exposes the constructor state to the base class; every host lookup below casts this value.
     */
    override val shoppingViewModel: BaseLiveViewerState get() = dataStore

    /**
     * Each cast yields null when the state is another type, which makes callers skip that host's
     * logic.
     */
    private fun getLiveHost() = shoppingViewModel as? ChatDataStoreOwner

    private fun getReplayHost() = shoppingViewModel as? DataStore

    private fun getShortClipStateHost() = shoppingViewModel as? ReplayClipViewModel

    /**
     * The current player state value. It is null when there is no host state or it has not emitted
     * yet.
     */
    private fun getLiveRecommendState() = getPlayerStateData()?.value

    private fun getShortClipState() = getShortClipStateData()?.value

    companion object {
        /**
         * The simple class name, used both as the log tag and as the prefix of every message.
         */
        private val TAG = RecommendPopupViewModel::class.java.simpleName
    }
}
