/*
 * Decides which tooltips a replay viewer page shows and in what order. Each state callback from
 * the base view model stores the new value, usually ignoring repeats, and then runs three checks
 * that may add a tooltip to a queue sorted by type code. Tooltips leave the queue one at a time,
 * only while none is showing, the page is selected and muted state is not true. The view reports
 * back through updateTooltipShowing, and a false report pulls the next queued tooltip. Results
 * reach the view through two LiveData streams: one carries the tooltip to show, the other is a
 * bare hide signal.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.viewmodel

import analytics.AnalyticsEvent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmCategory
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerToolTipInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfoHolder
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.ToolTipPreferences
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyColorResSpan
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import app.live.replay.CalreDexReplayExtraResult
import kotlinx.coroutines.launch
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.DebugLogger
import resources.R
import app.live.viewer.DataStore
import java.util.LinkedList
import java.util.Queue

internal class ReplayToolTipViewModel(
    override val dataStore: DataStore,
) : CalreDexViewerReplayBaseViewModel() {

    companion object {
        /**
         * Log tag used by the three check methods, taken from the class's simple name.
         */
        private val TAG = ReplayToolTipViewModel::class.java.simpleName
    }

    /**
     * 블라인드 처리 여부
     */
    private var isBlindLocal = false

    /**
     * 툴팁이 보여지고 있는지 여부
     */
    private var isTooltipShowing = false

    /**
     * 툴팁 표출 준비 여부
     */
    private var isTooltipReady = true

    /**
     * 라이브 가로모드 스킴 지원 여부
     */
    private var isLandscapeScheme = false

    /**
     * 가로모드 툴팁을 1회 보여 줬는지 여부
     */
    var isLandscapeTipShownOnce = false
        /**
         * Set to true by checkLandscapeTooltip just before it queues that tooltip, so a tooltip
         * dropped as a duplicate still counts as shown. It is restored from the overlay PIP holder
         * in onLoadingChanged and cleared by resetState.
         */
        private set

    /**
     * 연장형 라이브 툴팁을 1회 보여 줬는지 여부
     */
    var isRelatedLiveTipShownOnce = false
        /**
         * onLoadingChanged forces this to true whenever overlay PIP info exists, which blocks the
         * related-live tooltip after returning from overlay PIP.
         */
        private set

    /**
     * 현재 보여지고 있는 툴팁 정보
     */
    private var calreDexViewerToolTipInfo: CalreDexViewerToolTipInfo? = null

    /**
     * 보류된 툴팁 표출 동작
     */
    private var pendingShowTooltip: (() -> Unit)? = null

    var isChatProductAllSheetShown = false

    /**
     * 다시보기 라이브 상태 관리
     */
    private var broadcastState: BroadcastState? = null

    /**
     * 다시보기 페이지 선택 상태 관리
     */
    private var pageSelectedState: Boolean? = null

    /**
     * 다시보기 부가 정보 관리
     */
    private var replayExtra: CalreDexReplayExtraResult? = null

    /**
     * 다시보기 알림신청 상태 관리
     */
    private var alarmState: Boolean? = null

    /**
     * 다시보기 토글 상태 관리
     */
    private var toggledState: Boolean? = false

    /**
     * 다시보기 가로모드 가능 상태 관리
     */
    private var landscapePossible: Boolean? = null

    /**
     * 다시보기 가로모드 상태 관리
     */
    private var isLandscapeLocal = false

    /**
     * 다시보기 채팅표시/숨김 상태 관리
     */
    private var isChatVisible = false

    /**
     * 연장형 라이브 여부
     */
    private val isRelatedLive = requestInfo.isRelatedLive

    /**
     * 표출 대기 큐
     */
    private val tooltipQueue: Queue<CalreDexViewerToolTipInfo> = LinkedList()

    /**
     * Receives every tooltip that is actually shown: queued ones, the recommend tooltip, and the
     * invisible reset tooltip from resetState.
     */
    private val calreDexViewerToolTipInfoState =
        MutableLiveData<CalreDexViewerToolTipInfo>()
    val calreDexViewerToolTipInfoLiveData: LiveData<CalreDexViewerToolTipInfo> =
        calreDexViewerToolTipInfoState

    /**
     * Emits Unit as a hide request with no payload, so the view decides what hiding means for the
     * tooltip it is currently showing.
     */
    private val hideToolTipState = MutableLiveData<Unit>()
    val hideToolTipLiveData: LiveData<Unit> = hideToolTipState

    /**
     * isLandscapeScheme is read from requestInfo after bindView has run. It may later be cleared
     * by onLiveInfoChanged or resetState.
     */
    init {
        bindView()
        isLandscapeScheme = requestInfo.isLandscapeRequested
    }

    private fun resetState() {
        // Pushes an invisible tooltip with no message so the view drops any shown content before
        // the queue is cleared below.
        showToolTip(
            CalreDexViewerToolTipInfo(
                isClickHide = true,
                isSupportToggleHide = false,
                visible = false,
                message = null
            )
        )
        isLandscapeTipShownOnce = false
        isRelatedLiveTipShownOnce = false
        isLandscapeScheme = false
        replayExtra = null
        alarmState = null
        broadcastState = null
        // Reset to null, not its initial false, so the alarm check, which needs toggledState ==
        // false, stays off until onMutedChanged(false) arrives again.
        toggledState = null
        pageSelectedState = null
        landscapePossible = null
        isTooltipReady = true
        isBlindLocal = false
        isChatVisible = false
        clearTooltips()
    }

    /**
     * Sends the hide signal even when the queue is already empty. calreDexViewerToolTipInfo is not
     * cleared here.
     */
    private fun clearTooltips() {
        hideCurrentTooltip()

        if (tooltipQueue.isNotEmpty()) {
            tooltipQueue.clear()
        }
    }

    /**
     * 큐에 대기 중인 다음 툴팁을 표출한다.
     */
    private fun showNextTooltip() {
        // The display attempt is a lambda so it can run now or be stored in pendingShowTooltip and
        // run later.
        val exposureTooltip: () -> Unit = {
            when {
                tooltipQueue.size <= 0 -> Unit

                isTooltipShowing -> Unit

                toggledState == true -> Unit

                pageSelectedState != true -> Unit

                else -> {
                    // Marks a tooltip as showing before publishing it. No other queued tooltip can
                    // appear until the view calls updateTooltipShowing(false).
                    updateTooltipShowing(true)

                    // 현재 표시 중인 툴팁 기억
                    calreDexViewerToolTipInfo = tooltipQueue.peek()

                    // 큐에서 다음 툴팁을 꺼내 표출
                    tooltipQueue.poll()?.let {
                        showToolTip(it)
                    }
                }
            }
        }

        // While the swipe guide has not been shown and swipe is enabled, only the latest attempt
        // is kept. A later call overwrites an earlier pending one.
        if (!CalreDexViewerPreference.isSwipeGuideShown() &&
            ShoppingLiveViewerSdkUiConfigsManager.isSwipeEnable()
        ) {
            // 스와이프 가이드가 끝날 때까지 표출을 보류한다.
            pendingShowTooltip = exposureTooltip
        } else {
            exposureTooltip()
        }
    }

    /**
     * 알림 받기 툴팁 조건 검증
     */
    private fun checkAlarmTooltip() {
        // Every condition below must hold. alarmState holds the last onFullscreenChanged value, so
        // isAlarmOn is true only after fullscreen was reported false. landscapePossible must be
        // exactly false, so a null value (not yet reported) blocks the tooltip.
        val isPageSelected = pageSelectedState == true
        val isAlarmOn = alarmState == false
        val isPipMode = busy.not()
        val isShowAlarmTooltip = broadcastState?.isShowable == true
        val isToggledOn = toggledState == false
        // Requires the app-launch alarm preference to be false. In the shown code it is written
        // only when restoring from overlay PIP in onLoadingChanged.
        val isVisibleAlarmToolTipAppLaunchOnce = ToolTipPreferences.isVisibleAlarmToolTipAppLaunchOnce().not()
        val isLandscapePossible = landscapePossible == false
        val isChannelProfileShow = ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileShow()

        val show =
            isPageSelected && !isRelatedLive && isPipMode && isAlarmOn && isShowAlarmTooltip && isToggledOn && isVisibleAlarmToolTipAppLaunchOnce && isLandscapePossible && isChannelProfileShow

        DebugLogger.log(
            TAG,
            "${requestInfo.liveId} ALARM show:$show, isAlarmOnLocal.isFalse()=$isAlarmOn, isPageSelectedLocal.isTrue()=$isPageSelected, isPipMode.not()=$isPipMode, liveStatusLocal?.isShowAlarmTooltip().isTrue()=$isShowAlarmTooltip, isToggledLocal.isFalse()=$isToggledOn, isVisibleAlarmToolTipAppLaunchOnce.not()=$isVisibleAlarmToolTipAppLaunchOnce, isLandscapePossibleLocal.isFalse()=$isLandscapePossible, ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileShow()=$isChannelProfileShow"
        )

        // Unlike the landscape and related-live checks, no shown-once flag is set here. Repeated
        // refreshes are absorbed only by the equality check in enqueueTooltip.
        if (show) {
            enqueueTooltip(
                CalreDexViewerToolTipInfo(
                    visible = true,
                    message = getLiveTooltipMessage()
                )
            )
        }
    }

    /**
     * 가로모드 관련 함수
     */
    private fun checkLandscapeTooltip() {
        val isLandscapePossible = landscapePossible == true
        val isPageSelected = pageSelectedState == true
        // The status comes from broadcastState, which onLiveInfoChanged updates only when
        // liveInfo.status changes.
        val isValidStatus = broadcastState?.isBeforeLiveEndedOrBlocked() == true
        // Blocks the tooltip if either isLandscapeLocal or isLandscapeScheme is true.
        val isValidLandScape = (isLandscapeLocal || isLandscapeScheme).not()
        // Uses liveInfo through isLiveBlind, not isBlindLocal. A null liveInfo gives null, which
        // is not false, so the tooltip is blocked.
        val isValidBlind = isLiveBlind() == false
        val show =
            isLandscapePossible && isPageSelected && isRelatedLive.not() && isLandscapeTipShownOnce.not() && isValidStatus && isValidLandScape && isValidBlind

        DebugLogger.log(
            TAG,
            "[${requestInfo.liveId}] LANDSCAPE show:$show isLandscapePossibleLocal.isTrue()=${isLandscapePossible}, isPageSelectedLocal.isTrue()=$isPageSelected, isRelatedLive.not()=${isRelatedLive.not()}, isVisibleLandscapeToolTipEachLiveOnce.not()=${isLandscapeTipShownOnce.not()}, isValidStatus=$isValidStatus, isLandscapeLocal.not()=${isLandscapeLocal.not()}, isLandscapeScheme.not()=${isLandscapeScheme.not()}, isLiveBlind.isFalse()=$isValidBlind"
        )

        if (show) {
            isLandscapeTipShownOnce = true
            // Highlights the string from index 0 to 4 in the highlight color. The tooltip can be
            // hidden by click and auto-hides.
            enqueueTooltip(
                CalreDexViewerToolTipInfo(
                    isClickHide = true,
                    visible = true,
                    tooltipType = AlarmCategory.LANDSCAPE,
                    message = ResourceUtils.getString(R.string.landscape_tooltip)
                        .applyColorResSpan(
                            colorResId = R.color.tooltip_highlight,
                            startIndex = 0,
                            endIndex = 4
                        ),
                    autoHide = true
                )
            )
        }
    }

    /**
     * 연장형 (Related Lives) 가로모드 관련 함수
     */
    private fun checkRelatedLiveTooltip() {
        // True when the live is blind, or when isLandscapeScheme equals isLandscapeLocal. Example:
        // both false gives true, while a scheme of true with a local value of false gives false
        // unless the live is blind.
        val isBlindOrLandScape = isLiveBlind() == true || isLandscapeScheme == isLandscapeLocal
        val show =
            isRelatedLiveTipShownOnce.not() && pageSelectedState == true && isRelatedLive && isBlindOrLandScape

        DebugLogger.log(
            TAG,
            "[${requestInfo.liveId}] RelatedLive show:$show isVisibleRelatedLiveToolTipEachLiveOnce.not()=${isRelatedLiveTipShownOnce.not()}, isPageSelectedLocal.isTrue()=${pageSelectedState == true}, isRelatedLive=$isRelatedLive, isBlindOrLandScape=$isBlindOrLandScape ||||| isLandscapeLocal=$isLandscapeLocal, (isLandscapeScheme == isLandscapeLocal)=${isLandscapeScheme == isLandscapeLocal}, isLiveBlind.isTrue()=${isLiveBlind() == true} "
        )

        if (show) {
            isRelatedLiveTipShownOnce = true
            // Does not auto-hide, and records the current isLandscapeLocal value in the tooltip
            // info.
            enqueueTooltip(
                CalreDexViewerToolTipInfo(
                    isClickHide = true,
                    visible = true,
                    tooltipType = AlarmCategory.RELATED_LIVE,
                    message = ResourceUtils.getString(R.string.related_live_tooltip)
                        .applyColorResSpan(
                            colorResId = R.color.tooltip_highlight,
                            startIndex = 0,
                            endIndex = 3
                        ),
                    autoHide = false,
                    isLandscape = isLandscapeLocal
                )
            )
        }
    }

    /**
     * 우선 순위에 따라 대기 큐에 툴팁을 보관한다.
     */
    private fun enqueueTooltip(toolTipInfo: CalreDexViewerToolTipInfo) {
        // contains uses equals of CalreDexViewerToolTipInfo, so an identical tooltip is not
        // queued twice.
        if (tooltipQueue.contains(toolTipInfo)) {
            return
        }
        // Offer always appends at the tail. The sort right after restores priority order.
        tooltipQueue.offer(toolTipInfo)
        sortTooltipQueue()

        // 큐가 쌓였으면 표출 시도
        showNextTooltip()
    }

    /**
     * Runs the three checks in a fixed order. Each enqueue can immediately show a tooltip, so the
     * related-live tooltip gets the first chance at an empty, idle queue before higher-priority
     * entries are added.
     */
    private fun refreshTooltips() {
        checkRelatedLiveTooltip()
        checkLandscapeTooltip()
        checkAlarmTooltip()
    }

    /**
     * 대기 큐에 비치되어 있는 툴팁들의 정렬기준에 의해 정렬한다.
     * CODE ASC 로 세팅 - 낮은 코드가 가장 높은 우선순위를 가진다.
     */
    private fun sortTooltipQueue() {
        // sortedWith is stable, so entries with equal codes keep their arrival order. Example:
        // entries queued with codes 3 then 1 are polled as 1 then 3.
        val sortedTooltipQueue = tooltipQueue.sortedWith(TooltipPriorityComparator())
        tooltipQueue.clear()
        tooltipQueue.addAll(sortedTooltipQueue)
    }

    /**
     * 현재 표시 중인 툴팁을 숨긴다.
     * 값이 없으면 무조건 숨기고, 있으면 툴팁의 설정과 같을 때만 숨긴다.
     */
    private fun hideCurrentTooltipIf(isSupportToggleHide: Boolean? = null) {
        // Does nothing if no queued tooltip has been shown yet. A null argument hides
        // unconditionally, while true or false hides only a tooltip whose isSupportToggleHide
        // matches.
        calreDexViewerToolTipInfo?.let {
            if (isSupportToggleHide == null) {
                hideCurrentTooltip()
            } else {
                if (it.isSupportToggleHide == isSupportToggleHide) {
                    hideCurrentTooltip()
                }
            }
        }
    }

    private fun getLiveTooltipMessage(): String {
        return ResourceUtils.getString(R.string.alarm_tooltip)
    }

    /**
     * 다시보기의 블라인드 상태 체크
     */
    private fun isLiveBlind() = liveInfo?.isSpecialDisplay()

    /**
     * 현재 표출 중인 툴팁에 대한 처리가 필요한 경우 전달한다.
     */
    private fun hideCurrentTooltip() {
        hideToolTipState.value = Unit
    }

    /**
     * 현재 타입의 툴팁을 표출한다.
     */
    private fun showToolTip(toolTipInfo: CalreDexViewerToolTipInfo) {
        calreDexViewerToolTipInfoState.value = toolTipInfo
    }

    /**
     * 툴팁 표시 여부를 변경하고, 숨겨진 경우 다음 툴팁 표출을 시도한다.
     */
    fun updateTooltipShowing(isShowing: Boolean) {
        isTooltipShowing = isShowing
        // The next tooltip is tried in a coroutine on viewModelScope, after the current call
        // returns, and only when isShowing is false.
        viewModelScope.launch {
            if (isShowing) {
                return@launch
            }

            showNextTooltip()
        }
    }

    /**
     * 다시보기의 추천 정보 표시 (Event By Click)
     */
    fun showRecommendTooltip() {
        // Logs the click first, then shows the tooltip directly without the queue or the
        // isTooltipShowing gate.
        ClickLogger.logClick(event = AnalyticsEvent.LIVE_LIVE_REPLAY_RECOMM_INFO)
        showToolTip(
            CalreDexViewerToolTipInfo(
                isClickHide = true,
                visible = true,
                tooltipType = AlarmCategory.RECOMMEND,
                autoHide = false,
                message = requestInfo.recommendMessage
            )
        )
    }

    override fun onLandscapePossibleChanged(isLandscapePossible: Boolean) {
        // Repeated values are ignored. The first call always passes because the field starts as
        // null.
        if (landscapePossible == isLandscapePossible) return
        landscapePossible = isLandscapePossible
        refreshTooltips()
    }

    override fun onLiveInfoChanged(liveInfo: LiveInfoResult) {
        if (broadcastState == liveInfo.status) return
        broadcastState = liveInfo.status

        // A special-display live clears the landscape scheme flag, which the landscape and
        // related-live checks then see on this same refresh.
        if (liveInfo.isSpecialDisplay()) {
            isLandscapeScheme = false
        }
        refreshTooltips()
    }

    override fun onFullscreenChanged(isFullScreen: Boolean) {
        // Compares against alarmState, which this method alone sets from isFullScreen, so repeated
        // fullscreen values are ignored.
        if (alarmState == isFullScreen) return

        // 알림 받기 툴팁이 보여지는 중이면 숨김
        if (isFullScreen) {
            calreDexViewerToolTipInfo?.let {
                if (it.tooltipType == AlarmCategory.ALARM) {
                    // Hides only when the current tooltip has the ALARM type. Other types stay
                    // visible on fullscreen.
                    hideCurrentTooltip()
                }
            }
        }

        alarmState = isFullScreen
        refreshTooltips()
    }

    /**
     * No duplicate check, so every call triggers a refresh.
     */
    override fun onCartChanged(info: CalreDexReplayExtraResult) {
        replayExtra = info
        refreshTooltips()
    }

    override fun onBlindChanged(isBlind: Boolean) {
        if (this.isBlindLocal == isBlind) return
        this.isBlindLocal = isBlind

        // Blinding sends only the hide signal and leaves the queue intact.
        if (isBlind) {
            // 블라인드인 경우 항상 숨김 처리
            hideCurrentTooltip()
        } else {
            // 블라인드 해제 시 체크
            refreshTooltips()
        }
    }

    override fun onReadyChanged(isReady: Boolean) {
        // The base class handles the call first. The local state is updated only when the value
        // differs.
        super.onReadyChanged(isReady)
        if (pageSelectedState == isReady) return
        pageSelectedState = isReady
        // The refresh runs with the new value. On false, no check can pass, and resetState then
        // clears the flags, the queue and the tooltip, leaving pageSelectedState null.
        refreshTooltips()
        if (!isReady) {
            resetState()
        }
    }

    override fun onSoundOnChanged(isSoundOn: Boolean) {
        // A false value runs the tooltip attempt deferred by showNextTooltip, at most once.
        if (!isSoundOn) {
            // 보류된 툴팁 표출
            pendingShowTooltip?.invoke()
            pendingShowTooltip = null
        }
    }

    override fun onChatVisibleChanged(isChatVisible: Boolean) {
        if (this.isChatVisible == isChatVisible) return
        this.isChatVisible = isChatVisible
        if (isChatVisible) {
            // 채팅 등장 시 항상 숨김 처리
            hideCurrentTooltipIf(true)
        } else {
            // 채팅 숨김 시 큐 체크
            showNextTooltip()
        }
        refreshTooltips()
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) return

        // 오버레이 PIP 에 보관된 툴팁 표출 상태를 복원한다.
        OverlayPipBackInfoHolder.getInfo()?.let {
            ToolTipPreferences.setVisibleAlarmToolTipAppLaunchOnce(
                isVisibleAlarmToolTipAppLaunchOnce = it.isVisibleAlarmToolTipAppLaunchOnce
            )
            isLandscapeTipShownOnce = it.landscapeTipShown
            isRelatedLiveTipShownOnce = true
        }
    }

    override fun onMutedChanged(isMuted: Boolean) {
        // toggledState == true blocks showNextTooltip, so the queue stays frozen while muted and
        // resumes on false.
        if (toggledState == isMuted) return
        toggledState = isMuted
        if (isMuted) {
            hideCurrentTooltipIf(true)
        } else {
            showNextTooltip()
        }
        refreshTooltips()
    }

    override fun onInBackgroundChanged(isInBackground: Boolean) {
        // Stored on every call and read as isLandscapeLocal by the landscape and related-live
        // checks. Hiding and refreshing happen only for true.
        isLandscapeLocal = isInBackground
        if (isInBackground) {
            hideCurrentTooltip()
            refreshTooltips()
        }
    }

    override val shoppingViewModel: BaseLiveViewerState
        get() = dataStore

    /**
     * [CalreDexViewerToolTipInfo.tooltipType] 값에 의해 낮은 코드가 우선순위가 높다.
     */
    private class TooltipPriorityComparator : Comparator<CalreDexViewerToolTipInfo> {
        /**
         * Orders tooltips by ascending tooltipType.code, so the lowest code sits at the queue
         * head.
         */
        override fun compare(
            o1: CalreDexViewerToolTipInfo,
            o2: CalreDexViewerToolTipInfo
        ): Int {
            return compareValues(o1.tooltipType.code, o2.tooltipType.code)
        }
    }

}
