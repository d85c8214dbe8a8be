/*
 * Drives a contents layer shown beside a viewer. Once request info is set and the offset callback
 * fires, it fetches live or short-clip contents and splits the response into paired LiveData
 * lists, one pair per recommend type. A click first logs an analytics event, then sends a
 * recommend log, and then either replaces the viewer URL or emits a link-open request. Loading,
 * error and empty flags only notify on change, while exit, back and refresh are Unit events. Every
 * state write goes through LiveData.value from viewModelScope, which runs on the main thread.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import analytics.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.contents.ContentsResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.contents.RecommendLogRequest
import com.navercorp.android.selective.livecommerceviewer.data.common.model.contents.RecommendType
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.PagerHelper
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem
import contentsdata.ContentsRepository
import kotlinx.coroutines.launch
import logging.Logger
import recommendlog.RecommendLogRepository
import app.url.ServiceUrls

internal class CalreDexViewerContentsViewModel : ViewModel() {

    companion object {
        private val TAG = CalreDexViewerContentsViewModel::class.java.simpleName
    }

    /**
     * The current request. requestContents does nothing while it is null, and setViewerRequestInfo
     * replaces it only when the viewer id differs. changeViewerUrl never writes it.
     */
    private var viewerRequestInfoSource: CalreDexViewerRequestInfo? = null

    /**
     * Both repositories are created on first use, so a layer that never loads or gets a click
     * never builds them.
     */
    private val contentsRepository by lazy { ContentsRepository() }
    private val recommendLogRepository by lazy { RecommendLogRepository() }

    /**
     * Each "Source" list is built with withInitializeData = true and no click handler. Its
     * matching "Items" list has no initialize data but routes clicks to one of the on...Click
     * methods. All eight lists are rewritten on every successful response.
     */
    private val _contentsSourceLive = MutableLiveData<List<RecyclerItem<*>>>()
    internal val contentsSourceLive: LiveData<List<RecyclerItem<*>>> get() = _contentsSourceLive

    private val _broadcastItemsLive = MutableLiveData<List<RecyclerItem<*>>>()
    internal val broadcastItemsLive: LiveData<List<RecyclerItem<*>>> get() = _broadcastItemsLive

    private val _productSourceLive = MutableLiveData<List<RecyclerItem<*>>>()
    internal val productSourceLive: LiveData<List<RecyclerItem<*>>> get() = _productSourceLive

    private val _productItemsLive = MutableLiveData<List<RecyclerItem<*>>>()
    internal val productItemsLive: LiveData<List<RecyclerItem<*>>> get() = _productItemsLive

    private val _shortClipSourceLive = MutableLiveData<List<RecyclerItem<*>>>()
    internal val shortClipSourceLive: LiveData<List<RecyclerItem<*>>> get() = _shortClipSourceLive

    private val _shortClipItemsLive = MutableLiveData<List<RecyclerItem<*>>>()
    internal val shortClipItemsLive: LiveData<List<RecyclerItem<*>>> get() = _shortClipItemsLive

    private val _exhibitionSourceLive = MutableLiveData<List<RecyclerItem<*>>>()
    internal val exhibitionSourceLive: LiveData<List<RecyclerItem<*>>> get() = _exhibitionSourceLive

    private val _exhibitionItemsLive = MutableLiveData<List<RecyclerItem<*>>>()
    internal val exhibitionItemsLive: LiveData<List<RecyclerItem<*>>> get() = _exhibitionItemsLive

    /**
     * As with any MutableLiveData, an observer that attaches later still receives the last Unit
     * that was set.
     */
    private val _exitEventLive = MutableLiveData<Unit>()
    internal val exitEventLive: LiveData<Unit> get() = _exitEventLive

    private val _backEventLive = MutableLiveData<Unit>()
    internal val backEventLive: LiveData<Unit> get() = _backEventLive

    private val _loadingStateSourceLive = MutableLiveData<Boolean>()
    /**
     * Because of distinctUntilChanged, setting loading to false twice in a row notifies observers
     * only once.
     */
    internal val loadingStateLive: LiveData<Boolean> = _loadingStateSourceLive.distinctUntilChanged()

    private val _viewerRequestInfoSourceLive = MutableLiveData<CalreDexViewerRequestInfo>()
    internal val viewerRequestInfoLive: LiveData<CalreDexViewerRequestInfo> get() = _viewerRequestInfoSourceLive

    private val _linkUrlSourceLive = MutableLiveData<ChannelOpenRequest>()
    internal val linkUrlLive: LiveData<ChannelOpenRequest> get() = _linkUrlSourceLive

    private val _errorStateSourceLive = MutableLiveData<Boolean>()
    internal val errorStateLive: LiveData<Boolean> = _errorStateSourceLive.distinctUntilChanged()

    private val _emptyStateSourceLive = MutableLiveData<Boolean>()
    internal val emptyStateLive: LiveData<Boolean> = _emptyStateSourceLive.distinctUntilChanged()

    private val _refreshEventLive = MutableLiveData<Unit>()
    internal val refreshEventLive: LiveData<Unit> get() = _refreshEventLive

    /**
     * Arms the next fetch. onOffsetChanged clears it after requesting and sets it again when the
     * offset returns to exactly 0f.
     */
    private var firstLoad: Boolean = true

    /**
     * A null or blank URL is logged and the current viewer info is kept. Otherwise a new
     * CalreDexViewerRequestInfo built from the URL alone is published, while
     * viewerRequestInfoSource keeps the old viewer id.
     */
    private fun changeViewerUrl(url: String?) {
        if (url.isNullOrBlank()) {
            Logger.error(TAG, "$TAG > changeViewer url error > viewerId:${viewerRequestInfoSource?.viewerId} > url:$url")
            return
        }

        _viewerRequestInfoSourceLive.value = CalreDexViewerRequestInfo(url = url)
    }

    /**
     * Items of any other type are ignored. The click is logged, then a BROADCAST recommend log is
     * sent with the item id.
     */
    private fun onExhibitionClick(item: RecyclerItem<*>) {
        if (item !is ExhibitionItem) {
            return
        }

        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_LAYER_EXH,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_LAYER_EXH,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_LAYER_EXH
        )
        // Navigation runs inside the callback, so it waits for the log call to finish. Bridge URLs
        // become a link-open request, and any other URL replaces the viewer URL.
        requestRecommendLog(
            recommendLogRequest = RecommendLogRequest(
                "VIEWER_RIGHT_LAYER",
                "CLICK",
                item.title,
                "BROADCAST",
                "${item.id}",
                null,
                null
            ),
            onSuccess = {
                val linkUrl = item.linkUrl
                Logger.info(TAG, "$TAG > onClickExhibition > linkUrl:$linkUrl > ${viewerRequestInfoSource?.toLogString()}")

                if (ServiceUrls.isLiveBridgeUrl(linkUrl)) {
                    openLink(linkUrl)
                } else {
                    changeViewerUrl(linkUrl)
                }
            }
        )
    }

    /**
     * Same flow as an exhibition click, except the target is always loaded through
     * changeViewerUrl, never through openLink.
     */
    private fun onLiveClick(item: RecyclerItem<*>) {
        if (item !is LiveItem) {
            return
        }

        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_LAYER_LIVE,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_LAYER_LIVE,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_LAYER_LIVE
        )
        requestRecommendLog(
            recommendLogRequest = RecommendLogRequest(
                "VIEWER_RIGHT_LAYER",
                "CLICK",
                item.title,
                "BROADCAST",
                "${item.id}",
                null,
                null
            ),
            onSuccess = {
                val linkUrl = item.linkUrl
                Logger.info(TAG, "$TAG > onClickLive > linkUrl:$linkUrl > ${viewerRequestInfoSource?.toLogString()}")
                changeViewerUrl(linkUrl)
            }
        )
    }

    /**
     * Unlike the other click paths, the recommend log carries productId and contentsId in place of
     * a kind and an id.
     */
    private fun onProductClick(item: RecyclerItem<*>) {
        if (item !is ProductItem) {
            return
        }

        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_LAYER_ITEM,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_LAYER_ITEM,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_LAYER_ITEM
        )
        // With onSuccess = null nothing waits on this call, so the link opens at once, in parallel
        // with the log request.
        requestRecommendLog(
            recommendLogRequest = RecommendLogRequest(
                "VIEWER_RIGHT_LAYER",
                "CLICK",
                item.title,
                null,
                null,
                item.productId,
                item.contentsId
            ),
            onSuccess = null
        )
        val linkUrl = item.linkUrl
        Logger.info(TAG, "$TAG > onClickProduct > linkUrl:$linkUrl > ${viewerRequestInfoSource?.toLogString()}")
        openLink(linkUrl)
    }

    /**
     * Short clips log the kind SHORTCLIP with the item id, then replace the viewer URL once the
     * log call has completed.
     */
    private fun onShortClipClick(item: RecyclerItem<*>) {
        if (item !is ShortClipItem) {
            return
        }

        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_LAYER_SHORT_CLIP,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_LAYER_SHORT_CLIP,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_LAYER_SHORT_CLIP
        )
        requestRecommendLog(
            recommendLogRequest = RecommendLogRequest(
                "VIEWER_RIGHT_LAYER",
                "CLICK",
                item.title,
                "SHORTCLIP",
                "${item.id}",
                null,
                null
            ),
            onSuccess = {
                val linkUrl = item.linkUrl
                Logger.info(TAG, "$TAG > onClickShortClip > linkUrl:$linkUrl > ${viewerRequestInfoSource?.toLogString()}")
                changeViewerUrl(linkUrl)
            }
        )
    }

    /**
     * On failure, loading is turned off, error is turned on and empty is turned off, so the layer
     * shows only the error state.
     */
    private fun handleRequestError(e: Throwable) {
        Logger.error(TAG, "$TAG > requestContents > API 실패 > message:${e.message} > ${viewerRequestInfoSource?.toLogString()}", e)
        setLoadingState(loading = false)
        setErrorState(error = true)
        setEmptyState(empty = false)
    }

    /**
     * The response is mapped eight times, twice per recommend type: once for the initialize-data
     * list and once for the clickable list.
     */
    private fun handleContentsResponse(response: ContentsResponse) {
        Logger.info(TAG, "$TAG > requestContents > API 성공 > response:$response > ${viewerRequestInfoSource?.toLogString()}")
        setLoadingState(loading = false)
        setErrorState(error = response.isEmpty())
        setEmptyState(empty = !response.isEmpty())

        _contentsSourceLive.value = response.toRecyclerItems(type = RecommendType.RECOMMEND_BROADCAST, withInitializeData = true)
        _broadcastItemsLive.value = response.toRecyclerItems(
            type = RecommendType.RECOMMEND_BROADCAST,
            withInitializeData = false,
            onListClick = { item -> onLiveClick(item) }
        )

        _productSourceLive.value = response.toRecyclerItems(type = RecommendType.RECOMMEND_PRODUCT, withInitializeData = true)
        _productItemsLive.value = response.toRecyclerItems(
            type = RecommendType.RECOMMEND_PRODUCT,
            withInitializeData = false,
            onListClick = { item -> onProductClick(item) }
        )

        _shortClipSourceLive.value = response.toRecyclerItems(type = RecommendType.RECOMMEND_SHORTCLIP, withInitializeData = true)
        _shortClipItemsLive.value = response.toRecyclerItems(
            type = RecommendType.RECOMMEND_SHORTCLIP,
            withInitializeData = false,
            onListClick = { item -> onShortClipClick(item) }
        )

        _exhibitionSourceLive.value = response.toRecyclerItems(type = RecommendType.EXHIBITION, withInitializeData = true)
        _exhibitionItemsLive.value = response.toRecyclerItems(
            type = RecommendType.EXHIBITION,
            withInitializeData = false,
            onListClick = { item -> onExhibitionClick(item) }
        )
    }

    /**
     * The endpoint is picked by isShortClip. The loading flag is set inside runCatching, so any
     * throw from the fetch ends in handleRequestError, which clears loading again.
     */
    private fun requestContents() {
        val viewerRequestInfo = viewerRequestInfoSource ?: return

        viewModelScope.launch {
            runCatching {
                setLoadingState(loading = true)
                val viewerId = viewerRequestInfo.viewerId
                if (viewerRequestInfo.isShortClip) {
                    contentsRepository.getShortClipContents(viewerId)
                } else {
                    contentsRepository.getLiveContents(viewerId)
                }
            }.onSuccess { response ->
                handleContentsResponse(response)
            }.onFailure { e ->
                handleRequestError(e)
            }
        }
    }

    /**
     * Returns true only when PagerHelper reports the contents page as selected, in which case it
     * logs a back click and emits exit. A false result leaves back handling to the caller.
     */
    internal fun onBackPressed(): Boolean {
        val result = PagerHelper.isContentsPageSelected()
        if (result) {
            ClickLogger.logClick(
                AnalyticsEvent.LIVE_LIVE_LAYER_BACK,
                replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_LAYER_BACK,
                shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_LAYER_BACK
            )
            emitExit()
        }
        return result
    }

    /**
     * Unlike onBackPressed, this does not check the pager. It always logs and emits exit.
     */
    internal fun onBackClick() {
        ClickLogger.logClick(
            AnalyticsEvent.LIVE_LIVE_LAYER_BACK,
            replayEvent = AnalyticsEvent.LIVE_LIVE_REPLAY_LAYER_BACK,
            shortClipEvent = AnalyticsEvent.LIVE_SHORT_CLIP_LAYER_BACK
        )
        emitExit()
    }

    private fun emitExit() {
        _exitEventLive.value = Unit
    }

    /**
     * Clears the error flag and emits a back event. It does not fetch again by itself.
     */
    internal fun onRetry() {
        setErrorState(error = false)
        _backEventLive.value = Unit
    }

    /**
     * Example of the fetch gate: offsets 0.5, 0.3, 0f, 0.2 give a fetch at 0.5, nothing at 0.3,
     * re-arming at 0f and another fetch at 0.2. A call that fetches never checks its own offset.
     */
    internal fun onOffsetChanged(verticalOffset: Float) {
        if (firstLoad) {
            requestContents()
            firstLoad = false
        } else {
            if (verticalOffset == 0f) firstLoad = true
        }
    }

    /**
     * Repeating the same viewer id is a no-op, so no extra refresh is emitted. A new id is stored
     * and emits refresh, but it does not fetch; fetching waits for onOffsetChanged while firstLoad
     * is true.
     */
    internal fun setViewerRequestInfo(viewerRequestInfo: CalreDexViewerRequestInfo) {
        if (viewerRequestInfoSource?.viewerId == viewerRequestInfo.viewerId) {
            return
        }
        viewerRequestInfoSource = viewerRequestInfo
        emitRefresh()
    }

    // The callback runs whether the log request succeeds or fails.
    private fun requestRecommendLog(
        recommendLogRequest: RecommendLogRequest,
        onSuccess: (() -> Unit)?
    ) {
        viewModelScope.launch {
            // Errors from the log call are only logged here and never touch the error, empty or
            // loading flags.
            runCatching {
                recommendLogRepository.sendRecommendLog(recommendLogRequest)
            }.onSuccess {
                Logger.info(TAG, "$TAG > requestRecommendLog-API(성공) > recommendLogRequest:$recommendLogRequest > ${viewerRequestInfoSource?.toLogString()}")
                onSuccess?.invoke()
            }.onFailure { e ->
                Logger.error(TAG, "$TAG > requestRecommendLog-API(실패) > recommendLogRequest:$recommendLogRequest > message:${e.message} > ${viewerRequestInfoSource?.toLogString()}", e)
                onSuccess?.invoke()
            }
        }
    }

    private fun setEmptyState(empty: Boolean) {
        _emptyStateSourceLive.value = empty
    }

    private fun setErrorState(error: Boolean) {
        _errorStateSourceLive.value = error
    }

    private fun setLoadingState(loading: Boolean) {
        _loadingStateSourceLive.value = loading
    }

    /**
     * Only null is dropped. A blank string still becomes a ChannelOpenRequest, unlike in
     * changeViewerUrl.
     */
    private fun openLink(url: String?) {
        if (url == null) return
        _linkUrlSourceLive.value = ChannelOpenRequest(url = url)
    }

    private fun emitRefresh() {
        _refreshEventLive.value = Unit
    }

    /**
     * False while no request info has been set, and false when isPlayable is false.
     */
    internal fun isPlayable(): Boolean {
        return viewerRequestInfoSource?.isPlayable == true
    }
}
