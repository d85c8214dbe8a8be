/*
 * Keeps the group-live banner state for the live viewer. Group info and counts are fetched over
 * the API on the first live-info result and on polling, while socket results also bring viewer
 * counts and next broadcast ids. Group info, next broadcast id and viewer count feed groupLiveData
 * through MediatorLiveData, which builds an AndCondition only when all three are present and group
 * live is not blocked. groupVisibleData combines that result with the shared view model's ad,
 * broadcast and time-machine state to decide visibility. The two loading flags, together with the
 * ended state, gate the finish view on the shared finishStateLiveData.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.live.model.AndCondition
import com.navercorp.android.selective.livecommerceviewer.data.live.model.GroupLiveInfo
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveGroupCount
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveNoticeInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.requestApi
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isGreaterThan
import com.navercorp.android.selective.livecommerceviewer.tools.LayerLogger
import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewType
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.WebModalHeaderType
import com.navercorp.android.selective.livecommerceviewer.ui.common.view.ExtraAuthority
import analytics.AnalyticsEvent
import fenviria.viewer.ViewerPlaybackListener
import eventbus.EventBus
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.Logger

/**
 * 그룹 라이브 관련 ViewModel
 */
internal class CalreDexViewerGroupLiveViewModel(
    override val dataStore: ViewerPlaybackListener
) : CalreDexViewerLiveBaseViewModel() {

    companion object {
        private val TAG = CalreDexViewerGroupLiveViewModel::class.java.simpleName
    }

    /**
     * Same object as dataStore, exposed under the name the base class reads.
     */
    override val shoppingViewModel: ViewerPlaybackListener get() = dataStore

    /**
     * Taken from groupLiveEnabled in the first group-info response, and null before that and after
     * a reset. Only isGroupLiveBlocked reads it, and only the value true matters there, for
     * external viewers.
     */
    private var isGroupLiveEnabled: Boolean? = null
    private val viewerCount = MutableLiveData<Long>()
    /**
     * A plain field rather than LiveData, so a new like count does not rebuild the group state by
     * itself. It is read on the next rebuild that one of the three sources triggers.
     */
    private var likeCount: Long? = null
    private val nextBroadcastId = MutableLiveData<Long?>()
    private val groupInfo = MutableLiveData<GroupLiveInfo?>()
    /**
     * Set true once the group-info request has completed, failed or been skipped, and set false on
     * reset. canShowFinishView waits for true, and the count flag below works the same way.
     */
    private val isGroupInfoLoading = MutableLiveData<Boolean>()
    private val isGroupCountLoading = MutableLiveData<Boolean>()
    private val groupLiveData = MediatorLiveData<AndCondition?>()
    /**
     * Observers see a change only when the new AndCondition differs by equals from the previous
     * one, so a rebuild from identical inputs emits nothing.
     */
    val groupLive: LiveData<AndCondition?> = groupLiveData.distinctUntilChanged()
    private val groupVisibleData = MediatorLiveData<Boolean>()
    val groupVisibleLiveData: LiveData<Boolean> = groupVisibleData.distinctUntilChanged()

    /**
     * All mediator sources are attached once at construction. A MediatorLiveData only pulls from
     * its sources while it has active observers of its own.
     */
    init {
        bindView()
        observeGroupLiveState()
        observeGroupVisibility()
        observeLiveTimeMachine()
    }

    /**
     * A change in any of the three sources rebuilds the whole state from current values, which is
     * why each callback ignores its argument.
     */
    private fun observeGroupLiveState() {
        groupLiveData.addSource(
            groupInfo
        ) { onLiveInfoChanged(it) }

        groupLiveData.addSource(
            nextBroadcastId
        ) { onNextBroadcastIdChanged(it) }

        groupLiveData.addSource(
            viewerCount
        ) { onViewerCountChanged(it) }
    }

    private fun onLiveInfoChanged(
        @Suppress("UNUSED_PARAMETER") groupLiveInfo: GroupLiveInfo?
    ) {
        setGroupLive(buildGroupLiveState())
    }

    private fun onNextBroadcastIdChanged(
        @Suppress("UNUSED_PARAMETER") nextBroadcastId: Long?
    ) {
        setGroupLive(buildGroupLiveState())
    }

    private fun onViewerCountChanged(
        @Suppress("UNUSED_PARAMETER") viewerCount: Long?
    ) {
        setGroupLive(buildGroupLiveState())
    }

    /**
     * Returns null unless group live is allowed and all three inputs have a value. Example: info
     * with a null title, next id 11 and count 300 gives title "", nextBroadcastId 11, viewerCount
     * 300 and the current likeCount, which may still be null.
     */
    private fun buildGroupLiveState(): AndCondition? {
        if (isGroupLiveBlocked()) {
            return null
        }

        val liveInfo = groupInfo.value
        val nextBroadcastId = nextBroadcastId.value
        val count = viewerCount.value
        if (liveInfo == null || nextBroadcastId == null || count == null) {
            return null
        }

        return AndCondition(
            title = liveInfo.title ?: "",
            url = liveInfo.url ?: "",
            viewerCount = count,
            nextBroadcastId = nextBroadcastId,
            likeCount = likeCount
        )
    }

    /**
     * Each of the five sources recomputes visibility from scratch through shouldShowGroup, so the
     * order in which they change does not matter.
     */
    private fun observeGroupVisibility() {
        groupVisibleData.addSource(
            shoppingViewModel.adStateLiveData
        ) { onAdStateChanged(it) }

        groupVisibleData.addSource(
            shoppingViewModel.broadcastStateData
        ) { onBroadcastChanged(it) }

        groupVisibleData.addSource(
            shoppingViewModel.timeMachineLiveData
        ) { onTimeMachineChanged(it) }

        groupVisibleData.addSource(
            groupLiveData
        ) { onGroupLiveChanged(it) }

        groupVisibleData.addSource(
            hiddenLive
        ) { onSessionChanged(it) }
    }

    /**
     * True only when the ad state is true, the broadcast is awaiting or live, the time-machine
     * flag is true, a group state exists and controlsVisible is false. A null value in any of
     * these LiveData counts as false.
     */
    private fun shouldShowGroup(): Boolean {
        return shoppingViewModel.adStateLiveData.value == true &&
                shoppingViewModel.broadcastStateData.value?.isAwaitingOrLive() == true &&
                shoppingViewModel.timeMachineLiveData.value == true &&
                groupLiveData.value != null &&
                !controlsVisible
    }

    private fun onAdStateChanged(
        @Suppress("UNUSED_PARAMETER") isAdState: Boolean?
    ) {
        setGroupVisible(shouldShowGroup())
    }

    private fun onBroadcastChanged(
        @Suppress("UNUSED_PARAMETER") broadcastState: BroadcastState?
    ) {
        setGroupVisible(shouldShowGroup())
    }

    private fun onTimeMachineChanged(
        @Suppress("UNUSED_PARAMETER") isTimeMachine: Boolean?
    ) {
        setGroupVisible(shouldShowGroup())
    }

    private fun onGroupLiveChanged(
        @Suppress("UNUSED_PARAMETER") groupLive: AndCondition?
    ) {
        setGroupVisible(shouldShowGroup())
    }

    private fun onSessionChanged(
        @Suppress("UNUSED_PARAMETER") isSession: Boolean?
    ) {
        setGroupVisible(shouldShowGroup())
    }

    /**
     * 광고 네트워크 외부 서비스이거나,
     * 외부 뷰어에서 그룹 라이브가 활성화된 경우 그룹 라이브 처리를 막는다
     **/
    private fun isGroupLiveBlocked(): Boolean {
        // An ad-network external service is always blocked. An external viewer is blocked only
        // after the first info response reported groupLiveEnabled true, so before that response
        // arrives it is not blocked.
        return when {
            ShoppingLiveViewerSdkConfigsManager.isExternalServiceTypeAdNetwork() -> true

            // 그룹라이브 영역이 할성화 되어 있어도 외부서비스 유저에게는 보여주지 않는다
            ShoppingLiveViewerSdkConfigsManager.isExternalViewer() &&
                    isGroupLiveEnabled == true -> true

            else -> false
        }
    }

    /**
     * @param nextBroadcastId 다음 차수 라이브 id
     * @param from 호출 위치
     */
    private fun checkGroupNextBroadcastId(
        nextBroadcastId: Long?,
        from: String
    ) {
        // When blocked, nothing is stored or fetched, so the shared next id keeps its previous
        // value.
        if (isGroupLiveBlocked()) {
            return
        }

        // Both flags treat a null LiveData value as false.
        val isShowTimeMachineFinishView = shoppingViewModel.finishStateLiveData.value == true

        val isLiveTimeMachineFinishViewShown = shoppingViewModel.timeMachineFinishViewShownLiveData.value == true

        // After logging, the id is always forwarded to the shared view model, null included. A
        // fetch follows only when the id is non-null, differs from liveId and neither finish view
        // is showing. Example: liveId 10 and next id 11 with both flags false requests info for
        // live 11, while next id 10 is only stored.
        Logger.debug(
            TAG,
            "$TAG > checkGroupNextBroadcastId() > liveId:$liveId > from:$from" +
                    " > nextBroadcastId:$nextBroadcastId" +
                    " isShowTimeMachineFinishView:$isShowTimeMachineFinishView" +
                    " > isLiveTimeMachineFinishViewShown:$isLiveTimeMachineFinishViewShown"
        )

        // 다음 시작할 라이브 id 설정
        shoppingViewModel.setNextBroadcastId(nextBroadcastId)

        // 다음 시작할 라이브 id가 현재 출력 라이브 아이디와 같지 않고 타임머신 화면이 노출되어 있지 않으면
        if (nextBroadcastId != null &&
            nextBroadcastId != liveId &&
            isShowTimeMachineFinishView.not() &&
            isLiveTimeMachineFinishViewShown.not()
        ) {
            // 라이브 정보 api 요청
            requestExternalInfo(
                requestInfo = CalreDexViewerRequestInfo(
                    requestInfo.withLiveId(nextBroadcastId)
                )
            )
        }
    }

    /**
     * 라이브 종료 여부와 그룹 라이브 정보/카운트 요청 완료 여부에 따라 종료 화면 노출 상태를 갱신
     **/
    private fun observeLiveTimeMachine() {
        // Returns without wiring anything when the shared finish state is not a MediatorLiveData.
        val mediatorLiveData = shoppingViewModel.finishStateLiveData as? MediatorLiveData<Boolean> ?: return

        mediatorLiveData.addSource(
            liveEndedState
        ) { onFinishViewChanged(it) }

        mediatorLiveData.addSource(
            isGroupInfoLoading
        ) { onFinishStateChanged(it) }

        mediatorLiveData.addSource(
            isGroupCountLoading
        ) { onFinishFlagChanged(it) }
    }

    /**
     * The finish view waits until the live has ended and both group requests have finished.
     * Example: ended, info done but count still pending gives false.
     */
    private fun canShowFinishView(): Boolean {
        return liveEnded &&
                isGroupInfoLoading.value == true &&
                isGroupCountLoading.value == true
    }

    private fun onFinishViewChanged(
        @Suppress("UNUSED_PARAMETER") isFinishView: Boolean?
    ) {
        shoppingViewModel.setFinishViewVisible(canShowFinishView())
    }

    private fun onFinishStateChanged(
        @Suppress("UNUSED_PARAMETER") isFinishState: Boolean?
    ) {
        shoppingViewModel.setFinishViewVisible(canShowFinishView())
    }

    private fun onFinishFlagChanged(
        @Suppress("UNUSED_PARAMETER") isFinishFlag: Boolean?
    ) {
        shoppingViewModel.setFinishViewVisible(
            canShowFinishView()
        )
    }

    /**
     * Runs in viewModelScope with the live info current at that moment, and other polling types
     * are ignored here. Polled info requests pass isFirstRequest false, so they check the next
     * broadcast id instead of re-reading groupLiveEnabled.
     */
    override fun onPollingType(pollingType: PollingType) {
        viewModelScope.launch {
            val liveInfo = liveInfoData.value
            when (pollingType) {
                PollingType.LIVE_GROUP_COUNT -> {
                    requestGroupLiveCount(liveInfo)
                }

                PollingType.LIVE_GROUP_INFO -> {
                    requestGroupLiveInfo(
                        liveInfo = liveInfo,
                        isFirstRequest = false
                    )
                }

                else -> Unit
            }
        }
    }

    /**
     * Blank links return before logging, so no analytics event is sent for them. The URL also
     * serves as the header title of the expanded modal web view.
     */
    fun openGroupChart(linkUrl: String) {
        if (linkUrl.isBlank()) {
            return
        }

        LayerLogger.log(AnalyticsEvent.LIVE_LIVE_GROUP_CHART)
        showWebView(
            requestInfo = ModalWebViewRequestInfo(
                viewType = ModalWebViewType.ExpandedViewType,
                headerType = WebModalHeaderType.createHeader(
                    title = linkUrl
                ),
                url = linkUrl,
            )
        )
    }

    override fun onReadyChanged(
        isReady: Boolean
    ) {
        super.onReadyChanged(isReady)
        when (isReady) {
            true -> {}

            // Clears the shared next id, the enabled flag, visibility, the group state, group info
            // and the like count. Both completion flags go back to false, so the finish view waits
            // for fresh requests.
            false -> {
                shoppingViewModel.setNextBroadcastId(null)
                isGroupLiveEnabled = null
                setGroupVisible(false)
                setGroupLive(null)
                setLiveInfo(null)
                likeCount = null
                setGroupInfoLoading(false)
                setGroupCountLoading(false)
            }
        }
    }

    /**
     * [시청자수 갱신 (Socket)]
     */
    override fun onSessionResult(result: LiveGroupCount) {
        // Socket counts pass through the same guarded updates as API counts, so a socket value
        // that fails isGreaterThan against the stored one is dropped.
        viewModelScope.launch {
            updateViewerCount(result.viewerCount)
            updateNextBroadcastId(result.nextBroadcastId)
        }
    }

    /**
     * Only the first live-info result starts both group requests; later results rely on polling.
     */
    override fun onLiveInfoChanged(value: LiveInfoResult, isFirstRequest: Boolean) {
        when (isFirstRequest) {
            true -> {
                requestGroupLiveInfo(value, true)
                requestGroupLiveCount(value)
            }

            else -> {}
        }
    }

    /**
     * Null is ignored. A new value replaces the stored one only when isGreaterThan holds, for
     * example 150 against a stored 120. Each accepted value posts an ExtraAuthority event before
     * the LiveData changes and triggers a rebuild.
     */
    private fun updateViewerCount(newCount: Long?) {
        newCount ?: return

        if (newCount.isGreaterThan(viewerCount.value)) {
            EventBus.post(ExtraAuthority())
            viewerCount.value = newCount
        }
    }

    /**
     * Same guard as updateViewerCount but without an event. An accepted id rebuilds the group
     * state through groupLiveData.
     */
    private fun updateNextBroadcastId(newId: Long?) {
        newId ?: return

        if (newId.isGreaterThan(nextBroadcastId.value)) {
            nextBroadcastId.value = newId
        }
    }

    /**
     * Socket notices go through checkGroupNextBroadcastId with "소켓" as the source tag, which may
     * request info for the next live.
     */
    override fun onResultReceived(result: LiveNoticeInfo) {
        viewModelScope.launch {
            checkGroupNextBroadcastId(
                nextBroadcastId = result.nextBroadcastId,
                from = "소켓"
            )
        }
    }

    /**
     * Writes the mediator directly. Observers see the change through groupLive and through the
     * visibility mediator that uses groupLiveData as a source.
     */
    private fun setGroupLive(result: AndCondition?) {
        groupLiveData.value = result
    }

    private fun setLiveInfo(groupLiveInfo: GroupLiveInfo?) {
        groupInfo.value = groupLiveInfo
    }

    private fun setGroupCountLoading(isLoading: Boolean) {
        isGroupCountLoading.value = isLoading
    }

    /**
     * Written both with shouldShowGroup results and by the reset in onReadyChanged.
     * groupVisibleLiveData drops repeated values.
     */
    private fun setGroupVisible(isVisible: Boolean) {
        groupVisibleData.value = isVisible
    }

    private fun setGroupInfoLoading(isLoading: Boolean) {
        isGroupInfoLoading.value = isLoading
    }

    /**
     *  [Response] [Group Live Count]
     */
    private fun requestGroupLiveCount(liveInfo: LiveInfoResult?) {
        // When the live info or group id is missing, the broadcast is not awaiting or live, or
        // group live is blocked, no request is made. The count flag is still set true so the
        // finish view is not held back.
        val broadcastGroup = liveInfo?.broadcastGroupId
        // The count is requested while the broadcast is awaited, live or just ended.
        if (liveInfo != null &&
            broadcastGroup != null &&
            shoppingViewModel.broadcastStateData.value?.isAwaitingOrLive() == true &&
            isGroupLiveBlocked().not()) {
            // [API][그룹 라이브 정보/구매 횟수]
            requestApi(
                action = {
                    repository.getGroupLiveCount(broadcastGroupId = broadcastGroup)
                },
                onResult = { response ->
                    Logger.debug(
                        TAG,
                        "API 응답(성공) : v1/broadcast-group/{id}/counts - $TAG > requestGroupLiveCount() : \n" +
                                "(1) 요청데이터 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId}, " +
                                "groupId=$broadcastGroup \n" +
                                "(2) 응답데이터 : response=$response"
                    )
                    setGroupCountLoading(true)
                    if (liveInfoData.value?.isBroadcastGroup(broadcastGroup) == true) {
                        // A null like count in the response keeps the previous value. These
                        // updates apply only while the current liveInfoData still passes
                        // isBroadcastGroup for the requested id, since the live may have changed
                        // during the call. The completion flag above is set either way.
                        likeCount = response?.likeCount ?: likeCount
                        updateViewerCount(response?.viewerCount)
                        updateNextBroadcastId(response?.nextBroadcastId)
                    }
                },
                onError = { error ->
                    Logger.error(
                        TAG,
                        "API 응답(실패) : v1/broadcast-group/{id}/counts - $TAG > requestGroupLiveCount() : \n" +
                                "(1) 요청데이터 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId}, " +
                                "groupId=$broadcastGroup \n" +
                                "(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
                        error.throwable
                    )
                    setGroupCountLoading(true)
                },
            )
        } else {
            setGroupCountLoading(true)
        }
    }

    /**
     *  [Response] [Group Live Info]
     */
    private fun requestGroupLiveInfo(
        liveInfo: LiveInfoResult?,
        isFirstRequest: Boolean
    ) {
        // Unlike the count request, this one does not check the broadcast state. It is skipped
        // only when the live info or group id is missing or group live is blocked, and then the
        // info flag is still set true.
        val broadcastGroup = liveInfo?.broadcastGroupId
        if (liveInfo != null &&
            broadcastGroup != null &&
            isGroupLiveBlocked().not()
        ) {
            // [API][그룹 라이브 정보/구매 횟수]
            requestApi(
                action = {
                    repository.getGroupLiveInfo(
                        broadcastGroupId = broadcastGroup,
                        liveId = liveId
                    )
                },
                onResult = { response ->
                    Logger.debug(
                        TAG,
                        "API 응답(성공) : v1/broadcast-group/{id} - $TAG > requestGroupLiveInfo() : \n" +
                                "(1) 요청데이터 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId}, " +
                                "groupId=$broadcastGroup, isFirstRequest=$isFirstRequest \n" +
                                "(2) 응답데이터 : response=$response"
                    )
                    setGroupInfoLoading(true)
                    when (isFirstRequest) {
                        // Storing groupLiveEnabled before setLiveInfo below means the rebuild
                        // triggered by the new info already sees the updated block decision.
                        true -> {
                            // 최초실행 [그룹라이브가 활성화되어 있는지 여부], 이 여부에 따라 처리를 결정한다.
                            isGroupLiveEnabled = response?.groupLiveEnabled
                        }

                        // Polled responses carry a next broadcast id, which gets the same check as
                        // socket notices, tagged "api".
                        false -> {
                            checkGroupNextBroadcastId(
                                nextBroadcastId = response?.nextBroadcastId,
                                from = "api"
                            )
                        }
                    }
                    if (liveInfoData.value?.isBroadcastGroup(broadcastGroup) == true) {
                        // 그룹 라이브 정보수신 처리
                        setLiveInfo(response)
                    }
                },
                onError = { error ->
                    Logger.error(
                        TAG,
                        "API 응답(실패) : v1/broadcast-group/{id} - $TAG > requestGroupLiveInfo() : \n" +
                                "(1) 요청데이터 : liveId=$liveId, externalServiceId=${requestInfo.externalServiceId}, " +
                                "groupId=$broadcastGroup, isFirstRequest=$isFirstRequest  \n" +
                                "(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
                        error.throwable
                    )
                    setGroupInfoLoading(true)
                },
            )
        } else {
            setGroupInfoLoading(true)
        }
    }
}
