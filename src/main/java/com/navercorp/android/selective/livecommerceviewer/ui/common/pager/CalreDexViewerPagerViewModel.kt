/*
 * Keeps a list of swipeable viewer items around the current viewer and publishes the items just
 * before and after the current position as a pair through pagerPairLiveData. The UI calls
 * checkSwipe on each flick. That call stores the latest request info and page list, then does one
 * of three things: makes the FIRST pager API call, fetches another chunk when the position reaches
 * a list end that has a link, or just rebuilds the neighbour pair. A successful API result
 * replaces pagerList and currentPageIndex, may rewrite the items for an external viewer, and ends
 * in makePagerItems. Every publish goes through updatePagerPair, which delays it by
 * DEBOUNCE_MILLIS.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.pager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.FlickingDirection
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PagerItem
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PagerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PagerResponse
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerFeature
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import logging.Logger
import error.RetrofitError
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import v4.PagerApi

internal class CalreDexViewerPagerViewModel(
    private var viewerRequestInfo: CalreDexViewerRequestInfo,
) : ViewModel() {

    companion object {
        private const val DEBOUNCE_MILLIS = 300L
        private val TAG = CalreDexViewerPagerViewModel::class.java.simpleName
    }

    /**
     * The API client is built on first use, which is the first requestPager call.
     */
    private val apiServiceLazy: Lazy<PagerApi> = lazy { PagerApi() }
    private val apiService: PagerApi get() = apiServiceLazy.value

    /**
     * These read through the current viewerRequestInfo, so they follow whatever checkSwipe last
     * stored.
     */
    private val viewerId: Long get() = viewerRequestInfo.viewerId
    private val viewerType: LiveViewerType get() = viewerRequestInfo.viewerType


    //------------------------------------------------------------
    // Variables : Pager
    //------------------------------------------------------------
    private val pagerList: MutableList<PagerItem> = arrayListOf()
    /**
     * Cleared after the one retry of a failed FIRST request, so later FIRST failures are only
     * logged.
     */
    private var isFirstRequest = true

    /**
     * Last successful response. While it is null, checkSwipe issues the FIRST request; after that
     * its previousLink and nextLink decide when more items are fetched.
     */
    private var currentResponse: PagerResponse? = null
    /**
     * Index into pagerList. It is set from each response and moved by one per flick in
     * findCurrentPageIndex. getOrNull in makePagerItems turns any neighbour outside the list into
     * null.
     */
    private var currentPageIndex: Int = 0
    /**
     * Pages last handed in by checkSwipe and passed on to toPagerPage; dropped in onCleared.
     */
    private var currentPagerList: List<CalreDexPagerPage>? = null

    /**
     * First is the page before the current index, second the page after. Either is null at a list
     * end, and both are null while a request runs.
     */
    private val mutablePagerPair = MutableLiveData<Pair<CalreDexPagerPage?, CalreDexPagerPage?>>()
    val pagerPairLiveData: LiveData<Pair<CalreDexPagerPage?, CalreDexPagerPage?>> = mutablePagerPair

    //------------------------------------------------------------
    // Variables : Request
    //------------------------------------------------------------

    /**
     * 페이저 API 요청 사유
     */
    internal enum class PagerRequestReason {
        /** 처음 */
        FIRST,

        /** 다음 */
        NEXT,

        /** 이전 */
        PREV,
    }

    /**
     * 요청 중에는 false, 응답 처리 후 또는 요청이 필요 없을 때 true
     */
    var isRequesting: Boolean = false
        private set


    //------------------------------------------------------------
    // :: Pager
    //------------------------------------------------------------
    /**
     * 외부 페이저데이터(url) 생성
     */
    private fun makeExternalUrlPagerListIfSolution() {
        // Only external viewers get their items rewritten; otherwise pagerList stays as the API
        // response mapped it.
        if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
            return
        }

        val externalServiceId = ShoppingLiveViewerSdkConfigsManager.externalServiceId
        var externalLinkUrlListString = ""
        // Each item is swapped for a copy carrying externalServiceId, keeping order and indices,
        // so currentPageIndex still points at the same item. The link URLs are gathered only for
        // the log.
        val externalContentsPagerList = pagerList.mapIndexed { index, pagerItem ->
            val externalPagerItem = pagerItem.withExternalServiceId(externalServiceId)
            externalLinkUrlListString += "(${index})${externalPagerItem.linkUrl} "
            externalPagerItem
        }

        pagerList.clear()
        pagerList.addAll(externalContentsPagerList)

        Logger.debug(TAG, "${TAG} > makeExternalUrlPagerListIfSolution, " +
                "viewerId:${viewerId}" +
                ", externalServiceId:${externalServiceId}" +
                ", externalLinkUrlListString:${externalLinkUrlListString}")
    }

    /**
     * 페이지교체 위한 데이터 생성
     */
    private fun makePagerItems(targetIndex: Int) {
        val localCurrentPagerList = currentPagerList
        val localViewerRequestInfo = viewerRequestInfo

        // getOrNull makes a neighbour null at either end: targetIndex 0 gives no prev, and with 5
        // items targetIndex 4 gives no next.
        val prePagerItem = pagerList.getOrNull(targetIndex - 1)
        val nextPagerItem = pagerList.getOrNull(targetIndex + 1)

        // Both pages share one clock reading, offset by 100 ms for prev and 200 ms for next, so
        // the two values differ.
        val currentTimeMillis = System.currentTimeMillis()
        // Each neighbour is converted with the other neighbour's id, the latest page list and the
        // request info snapshot taken above.
        val prePagerPageItem = prePagerItem?.toPagerPage(
            localCurrentPagerList,
            nextPagerItem?.id,
            currentTimeMillis + 100,
            localViewerRequestInfo,
            prePagerItem.extras,
        )

        val nextPagePageItem = nextPagerItem?.toPagerPage(
            localCurrentPagerList,
            prePagerItem?.id,
            currentTimeMillis + 200,
            localViewerRequestInfo,
            nextPagerItem.extras,
        )

        Logger.debug(TAG, "${TAG} > makePagerItems() > viewerId:${viewerId} > currentPageIndex:${targetIndex} > currentPagerList:${localCurrentPagerList}" +
                "prev:${prePagerPageItem?.playerId} > next:${nextPagePageItem?.playerId}")

        /* 딜레이 처리: 빠른 스와이프 시, 데이터가 여러번 요청되게 됨 */
        updatePagerPair(Pair(prePagerPageItem, nextPagePageItem))
    }

    /**
     * True only when all three hold: the reason is FIRST, the error code is 5005, and
     * isFirstRequest is still set.
     */
    private fun isFirstRequestRetryable(throwable: RetrofitError, reason: PagerRequestReason): Boolean {
        return reason == PagerRequestReason.FIRST
                && throwable.isErrorCode5005()
                && isFirstRequest
    }

    /**
     * API 요청
     */
    private fun requestPager(
        reason: PagerRequestReason,
        nextToken: String?,
    ) {
        // Shadows the property so the whole request is built from one snapshot, even if checkSwipe
        // replaces the property before the response arrives.
        val viewerRequestInfo = viewerRequestInfo
        val pagerRequestInfo = PagerRequestInfo.from(viewerRequestInfo)

        // Fields left null by the request info fall back to defaults before the call unwraps them
        // with !!. The id falls back to viewerId, and the sort and swipe types fall back to the UI
        // config. linkInfo carries the prev or next link URL, and is null for FIRST.
        val requestPagerRequestInfo = pagerRequestInfo.copy(
            id = pagerRequestInfo.id ?: viewerRequestInfo.viewerId,
            playableStatus = pagerRequestInfo.playableStatus ?: PagerRequestInfo.defaultPlayableStatus(),
            duration = pagerRequestInfo.duration
                ?: PagerRequestInfo.defaultDuration(viewerRequestInfo.durationOption),
            sortType = pagerRequestInfo.sortType
                ?: ShoppingLiveViewerSdkUiConfigsManager.getSwipeSortType(),
            swipeType = pagerRequestInfo.swipeType
                ?: ShoppingLiveViewerSdkUiConfigsManager.getSwipePagerType(),
            linkInfo = nextToken
        )

        // Marks a request in flight; onResult, onError and the swipe-blocked path in checkSwipe
        // set it back to true.
        isRequesting = false

        // The neighbour pair is cleared, through the same delay, when the call starts. On success,
        // the response replaces pagerList and currentPageIndex and the pair is rebuilt; items are
        // mapped with the property, not the snapshot. On failure the old list stays, and only a
        // qualifying first failure is retried.
        this@CalreDexViewerPagerViewModel.requestApi(
            action = {
                updatePagerPair(Pair(null, null))

                return@requestApi apiService.requestPager(
                    pagerId = requestPagerRequestInfo.id!!,
                    beforeMin = requestPagerRequestInfo.beforeMin,
                    playableStatus = requestPagerRequestInfo.playableStatus!!,
                    duration = requestPagerRequestInfo.duration!!,
                    nextToken = requestPagerRequestInfo.nextToken,
                    sortType = requestPagerRequestInfo.sortType!!,
                    swipeType = requestPagerRequestInfo.swipeType!!,
                    linkInfo = nextToken
                )
            },
            onResult = { response ->
                isRequesting = true

                currentResponse = response
                pagerList.clear()
                pagerList.addAll(response.toPagerItems(this@CalreDexViewerPagerViewModel.viewerRequestInfo))
                currentPageIndex = response.currentIndex

                makeExternalUrlPagerListIfSolution()

                val pagerListString = pagerList.mapIndexed { index, pagerItem ->
                    var log = ""
                    // Tags the entry at the response's current index in the log line.
                    if (index == currentPageIndex) {
                        log += "현재"
                    }
                    log += "(${index})${pagerItem.viewerType},${pagerItem.isAvailable}," +
                            "${pagerItem.id} "
                    log
                }.joinToString("")

                Logger.debug(TAG, "API 응답(성공) : v1/video-pager/{id} - ${TAG} > requestPager() : " +
                        "\n(1) 요청데이터 : viewerId:${viewerId} > reason:${reason} > pagerRequestInfo:${requestPagerRequestInfo}" +
                        " \n(2) 응답데이터 : viewerIdListString:${pagerListString} > response:${response}")

                makePagerItems(targetIndex = currentPageIndex)
            },
            onError = { error ->
                isRequesting = true

                val errorCode = error.errorCode
                val message = error.message

                Logger.errorWithCause(TAG, "API 응답(실패) : v1/video-pager/{id} - ${TAG} > requestPager() : " +
                        "\n(1) 요청데이터 : viewerId:${viewerId} > reason:${reason} > pagerRequestInfo=${requestPagerRequestInfo}" +
                        " \n(2) 응답에러 : errorCode=${errorCode}, message=${message}", error.throwable)

                if (isFirstRequestRetryable(error, reason)) {
                    // Retried with a null link; the flag is cleared right after so that later
                    // FIRST failures are no longer retried.
                    requestPager(PagerRequestReason.FIRST, null)
                    isFirstRequest = false
                }
            }
        )
    }

    //------------------------------------------------------------
    // :: Flicking
    //------------------------------------------------------------

    /**
     * 현재 위치 탐색
     *
     * @param direction : 스크롤 방향
     * @return 현재 위치
     */
    private fun findCurrentPageIndex(direction: FlickingDirection): Int {
        // UP moves back one and DOWN forward one, so index 3 with DOWN returns 4. Any other
        // direction only logs and keeps the index.
        when (direction) {
            FlickingDirection.UP -> currentPageIndex -= 1
            FlickingDirection.DOWN -> currentPageIndex += 1
            else -> Logger.error(TAG, "${TAG} > findCurrentPageIndex error > viewerId:${viewerId} > direction:${direction}")
        }
        return currentPageIndex
    }

    /**
     * 스와이프 시 필요하면 페이저 API를 호출하고, 아니면 이전/다음 페이저 아이템을 갱신합니다.
     *
     * @param flickingDirection : 스와이프 방향(up or down)
     * @param currentViewerRequestInfo : 현재 요청 정보
     * @param currentPagerList : 현재 페이저리스트
     */
    fun checkSwipe(
        currentPagerList: List<CalreDexPagerPage>,
        currentViewerRequestInfo: CalreDexViewerRequestInfo,
        flickingDirection: FlickingDirection,
    ) {
        // Stored before any check, so even a blocked swipe updates the info that later requests
        // and page building use.
        this.viewerRequestInfo = currentViewerRequestInfo
        this.currentPagerList = currentPagerList

        Logger.debug(TAG, "${TAG} > checkSwipe > viewerId:${viewerId} > viewerType:${viewerType} > direction:${flickingDirection}")

        // When swipe is turned off by the request info, the feature flag or the UI config, nothing
        // is requested and isRequesting is left true.
        if (currentViewerRequestInfo.isSwipeBlocked ||
            currentViewerRequestInfo.isFeatureDisabled(ViewerFeature.FEATURE_SWIPE) ||
            !ShoppingLiveViewerSdkUiConfigsManager.isSwipeEnable()
        ) {
            isRequesting = true
            return
        }

        val response = currentResponse
        // No response yet means nothing to move through, so the flick direction is ignored and the
        // FIRST request is made.
        if (response == null) {
            requestPager(reason = PagerRequestReason.FIRST, nextToken = null)
            return
        }

        // The index moves first, and the edge checks below use the moved value.
        val scrollTo = findCurrentPageIndex(direction = flickingDirection)
        val previousUrl = response.previousLink?.url
        val nextUrl = response.nextLink?.url
        // A fetch happens only on reaching an edge that has a link. With 5 items, DOWN from 3
        // gives 4 == size - 1, so a present nextUrl triggers NEXT. Previous wins when both hold,
        // as with a one-item list at index 0.
        val previousExist = previousUrl != null && scrollTo == 0
        val nextExist = nextUrl != null && scrollTo == pagerList.size - 1
        when {
            previousExist -> requestPager(reason = PagerRequestReason.PREV, nextToken = previousUrl)
            nextExist -> requestPager(reason = PagerRequestReason.NEXT, nextToken = nextUrl)
            else -> makePagerItems(targetIndex = scrollTo)
        }
    }


    /**
     * Each call launches its own coroutine that sets the LiveData after DEBOUNCE_MILLIS on the
     * main dispatcher. Pending coroutines end when viewModelScope is cancelled on clear.
     */
    private fun updatePagerPair(pair: Pair<CalreDexPagerPage?, CalreDexPagerPage?>) =
        viewModelScope.launch {
            delay(DEBOUNCE_MILLIS)

            mutablePagerPair.value = pair
        }


    //------------------------------------------------------------
    // :: ViewModel
    //------------------------------------------------------------

    override fun onCleared() {
        // Releases the page list before super.onCleared() runs.
        currentPagerList = null
        super.onCleared()
    }
}
