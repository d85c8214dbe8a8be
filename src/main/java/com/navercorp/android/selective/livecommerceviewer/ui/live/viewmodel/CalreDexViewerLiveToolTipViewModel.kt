/*
 * Decides which one-off hint tooltips a live viewer page shows and feeds them one at a time to the
 * view through LiveData. Callbacks from the base view model update local state: page selection,
 * live info, product info, mute, background and chat writing. After each update, runTooltipChecks
 * re-evaluates four candidate tooltips, and each one is gated by its own conditions and, in most
 * cases, a shown-once flag. Accepted tooltips wait in a queue kept sorted by type code, and
 * showNextTooltip emits the head only when nothing is showing and the page allows it. The view
 * must call startTooltipUpdate(false) when a tooltip ends so the next one is released, and
 * separate streams ask the view to dismiss or clear what is on screen.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsEvent
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmCategory
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerToolTipInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.overlaypip.OverlayPipBackInfoHolder
import com.navercorp.android.selective.livecommerceviewer.tools.ClickLogger
import com.navercorp.android.selective.livecommerceviewer.tools.ToolTipPreferences
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyColorResSpan
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrFalse
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.preference.CalreDexViewerPreference
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState
import fenviria.viewer.ChatDataStoreOwner
import shopping.live.result.LiveRequestParams
import shopping.live.result.CalreDexExtraResult
import kotlinx.coroutines.launch
import fenviria.viewer.liveinfo.LiveInfoResult
import logging.DebugLogger
import res.R
import java.util.Comparator
import java.util.LinkedList
import java.util.Queue

/**
 * Every emission goes through LiveData.setValue, which must run on the main thread, so all
 * callbacks into this class have to arrive there.
 */
internal class CalreDexViewerLiveToolTipViewModel(
    override val dataStore: ChatDataStoreOwner
) : CalreDexViewerLiveBaseViewModel() {

    companion object {
        private val TAG =
            CalreDexViewerLiveToolTipViewModel::class.java.simpleName
    }

    /**
     * Orders tooltips by ascending tooltipType.code, so a lower code is shown earlier. Equal codes
     * compare as equal and keep their queue order, because sortedWith is a stable sort.
     */
    private class TooltipPriorityComparator :
        Comparator<CalreDexViewerToolTipInfo> {

        override fun compare(first: CalreDexViewerToolTipInfo, second: CalreDexViewerToolTipInfo): Int {
            return compareValues(
                (first.tooltipType.code),
                (second.tooltipType.code)
            )
        }
    }

    /**
     * Captured once at construction and read by every check: the related-live tooltip requires it
     * to be true, and the landscape, alarm and rebate tooltips require it to be false.
     */
    private val isRelatedLive: Boolean =
        requestInfo.isFromShortClip
    /**
     * Pending tooltips in FIFO form. addTooltip re-sorts the queue after each insert, so poll
     * always returns the lowest type code.
     */
    private val tooltipQueue: Queue<CalreDexViewerToolTipInfo> =
        LinkedList()

    /**
     * 본방 이동하기 툴팁 노출 여부
     */
    private var isRelatedLiveTooltipShown = false

    /** 가로형 라이브 안내 툴팁 노출 여부 */
    private var isLandscapeTooltipShown = false

    /** 가로형 여부 */
    private var isLandscapeLocal = false

    /** 가로형 전환 여부 */
    private var isLandscapeSwitched = false

    /** 리베이트 툴팁 노출 여부 */
    private var isRebateTooltipShown = false

    /**
     * Stays null until onLandscapePossibleChanged first runs. The landscape check requires it to
     * report isTrue, while the alarm and rebate checks require isFalse.
     */
    private var isLandscapePossibleLocal: Boolean? = null

    /**
     * Set from the moment showNextTooltip emits until the view calls startTooltipUpdate(false).
     * While it is set, queued tooltips wait.
     */
    private var isTooltipShowing = false
    private var isLandscapeScheme = false
    /**
     * The last tooltip taken from the queue, which dismissAlarmIfMatch compares against.
     * showRecommendTooltip does not update it, and nothing here resets it.
     */
    private var currentTooltip: CalreDexViewerToolTipInfo? = null

    /** 스와이프 가이드가 끝날 때까지 미뤄 둔 툴팁 표시 동작 */
    private var pendingAction: (() -> Unit)? = null

    /**
     * Runs when the page is deselected. It emits a hidden tooltip so the view removes anything on
     * screen, forgets the shown flags and cached callback values, and empties the queue. isToggled
     * goes back to null here, although it starts as false.
     */
    private fun resetState() {
        tooltipLiveData_.value = CalreDexViewerToolTipInfo(
            isClickHide = true,
            visible = false,
            autoHide = false,
            message = null
        )
        setRebateTooltipShown(false)
        setLandscapeTooltipShown(false)
        setRelatedLiveTooltipShown(false)
        isLandscapeScheme = false
        extraResultLocal = null
        isAlarmOn = null
        broadcastStateLocal = null
        isToggled = null
        isPageSelected = null
        isWriteChatMode = null
        isLandscapePossibleLocal = null
        // clearTooltipQueue also emits a dismiss request whenever currentTooltip is set.
        clearTooltipQueue()
    }

    /**
     * A null argument means no toggle-hide filter, so any current tooltip is asked to dismiss
     * before the waiting tooltips are dropped.
     */
    private fun clearTooltipQueue() {
        dismissAlarmIfMatch(isToggleHide = null)
        if (tooltipQueue.isNotEmpty()) {
            tooltipQueue.clear()
        }
    }

    /**
     * The guards run inside the callback when it is invoked, not when it is built, so a deferred
     * call sees the state current at that moment.
     */
    private fun showNextTooltip() {
        val callback: () -> Unit = callback@{

            // A failed guard only skips the emission. The tooltip stays queued, and a later
            // unmute, end of chat writing, startTooltipUpdate(false) or addTooltip retries it.
            if (tooltipQueue.size <= 0) {
                return@callback
            }

            if (isTooltipShowing) {
                return@callback
            }

            if (isToggled == true) {
                return@callback
            }

            if (isWriteChatMode == true) {
                return@callback
            }

            if (isPageSelected.isNullOrFalse()) {
                return@callback
            }

            // The showing flag is set before emitting. Because setValue notifies active observers
            // synchronously, an addTooltip triggered from an observer cannot emit a second
            // tooltip.
            startTooltipUpdate(true)
            // peek and poll return the same head element, so currentTooltip is the value emitted
            // on the next line.
            currentTooltip = tooltipQueue.peek()
            tooltipLiveData_.setValue(tooltipQueue.poll())
        }
        // While the swipe guide has not been shown and swipe is enabled, the callback is parked
        // instead of run. A later call replaces a parked one, and onSoundOnChanged(false) runs it.
        if (!CalreDexViewerPreference.isSwipeGuideShown() && ShoppingLiveViewerSdkUiConfigsManager.isSwipeEnable()) {
            pendingAction = callback
        } else {
            callback.invoke()
        }
    }

    /**
     * 알림 설정 툴팁
     */
    private fun checkAlarmTooltip() {
        // Unlike the other three checks, this one sets no shown flag. It is limited by the
        // launch-once value in ToolTipPreferences instead, which this class writes only in
        // onLoadingChanged.
        val show =
            isPageSelected.isTrue() &&
                    !isRelatedLive &&
                    !busy &&
                    isAlarmOn.isFalse() &&
                    broadcastStateLocal?.isStandbyOrLive().isTrue() &&
                    isToggled.isFalse() &&
                    isWriteChatMode.isNullOrFalse() &&
                    // 앱 최초 실행 시 한 번만 보이는 설정
                    !ToolTipPreferences.isVisibleAlarmToolTipAppLaunchOnce() &&
                    isLandscapePossibleLocal.isFalse() &&
                    ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileShow()

        // Logs each term on its own so a suppressed tooltip can be traced to the condition that
        // failed.
        DebugLogger.log(
            TAG,
            "${requestInfo.liveId} ALARM show:$show, isAlarmOnLocal.isFalse()=${isAlarmOn.isFalse()}" +
                    ", isPageSelectedLocal.isTrue()=${isPageSelected.isTrue()}" +
                    ", isPipMode.not()=${!busy}" +
                    ", liveStatusLocal?.isShowAlarmTooltip().isTrue()=${broadcastStateLocal?.isStandbyOrLive().isTrue()}" +
                    ", isToggledLocal.isFalse()=${isToggled.isFalse()}" +
                    ", isWriteChatModeLocal.isNullOrFalse()=${isWriteChatMode.isNullOrFalse()}" +
                    ", isVisibleAlarmToolTipAppLaunchOnce.not()=${!ToolTipPreferences.isVisibleAlarmToolTipAppLaunchOnce()}" +
                    ", isLandscapePossibleLocal.isFalse()=${isLandscapePossibleLocal.isFalse()}" +
                    ", ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileShow()=${ShoppingLiveViewerSdkUiConfigsManager.isChannelProfileShow()}"
        )
        if (show) {
            // No tooltipType is passed, so this tooltip carries the default type of
            // CalreDexViewerToolTipInfo and sorts by that type's code.
            addTooltip(
                CalreDexViewerToolTipInfo(
                    autoHide = true,
                    message = getAlarmMessage(broadcastStateLocal)
                )
            )
        }
    }

    /**
     * 가로형 라이브 툴팁
     */
    private fun checkLandscapeTooltip() {
        val isAvailable = broadcastStateLocal?.isShowable().isTrue()
        // Shown at most once until resetState, and only while both isLandscapeLocal and
        // isLandscapeScheme are false and the special-display result reports isFalse.
        val show =
            isLandscapePossibleLocal.isTrue() &&
                    isPageSelected.isTrue() &&
                    !isRelatedLive &&
                    !isLandscapeTooltipShown &&
                    isAvailable &&
                    !isLandscapeLocal &&
                    !isLandscapeScheme &&
                    isLiveBlindOrNull().isFalse()
        DebugLogger.log(
            TAG,
            "[${requestInfo.liveId}] LANDSCAPE show:$show isLandscapePossibleLocal.isTrue()=${isLandscapePossibleLocal.isTrue()}" +
                    ", isPageSelectedLocal.isTrue()=${isPageSelected.isTrue()}" +
                    ", isRelatedLive.not()=${!isRelatedLive}" +
                    ", isVisibleLandscapeToolTipEachLiveOnce.not()=${!isLandscapeTooltipShown}" +
                    ", isValidStatus=$isAvailable" +
                    ", isLandscapeLocal.not()=${!isLandscapeLocal}" +
                    ", isLandscapeScheme.not()=${!isLandscapeScheme}" +
                    ", isLiveBlind.isFalse()=${isLiveBlindOrNull().isFalse()}",
        )
        if (show) {
            // The flag is set before queueing, so a repeat run of runTooltipChecks does not add
            // this tooltip again while it is still waiting.
            setLandscapeTooltipShown(true)
            // isSupportToggleHide is true, so onMutedChanged(true) asks the view to dismiss this
            // tooltip through dismissAlarmIfMatch(true).
            addTooltip(
                CalreDexViewerToolTipInfo(
                    isClickHide = true,
                    autoHide = true,
                    tooltipType = AlarmCategory.LANDSCAPE,
                    message = ResourceUtils.getString(R.string.tooltip_landscape).applyColorResSpan(R.color.tooltip_highlight, 0, 4),
                    isSupportToggleHide = true
                )
            )
        }
    }

    /**
     * 리베이트 락뱅너 툴팁
     */
    private fun checkRebateTooltip() {
        // Also excluded in the external viewer and while busy. It needs isAlarmOn to be non-null,
        // so it cannot pass before onFullscreenChanged has delivered a value.
        val show =
            !ShoppingLiveViewerSdkConfigsManager.isExternalViewer() &&
                    !isRebateTooltipShown &&
                    isPageSelected.isTrue() &&
                    !isRelatedLive &&
                    extraResultLocal?.isShareRebateAvailable().isTrue() &&
                    isAlarmOn != null &&
                    !isInPipMode() &&
                    broadcastStateLocal?.isOnAir().isTrue() &&
                    isToggled.isFalse() &&
                    isWriteChatMode.isNullOrFalse() &&
                    isLandscapePossibleLocal.isFalse() &&
                    isLiveBlindOrNull().isNullOrFalse()
        DebugLogger.log(
            TAG,
            "${requestInfo.liveId} REBATE isShow:$show isVisibleRebateToolTipEachLiveOnce.not()=${!isRebateTooltipShown}" +
                    ", isPageSelectedLocal.isTrue()=${isPageSelected.isTrue()}" +
                    ", isRelatedLive.not()=${!isRelatedLive}" +
                    ", isFirstExtraResultLocal?.isShareRebateEnabled().isTrue()=${extraResultLocal?.isShareRebateAvailable().isTrue()}" +
                    ", isAlarmOnLocal != null=${isAlarmOn != null}" +
                    ", isPipMode.not()=${!isInPipMode()}" +
                    ", liveStatusLocal?.isLiveOnAir().isTrue()=${broadcastStateLocal?.isOnAir().isTrue()}" +
                    ", isToggledLocal.isFalse()=${isToggled.isFalse()}" +
                    ", isWriteChatModeLocal.isNullOrFalse()=${isWriteChatMode.isNullOrFalse()}" +
                    ", isLandscapePossibleLocal.isFalse()=${isLandscapePossibleLocal.isFalse()}" +
                    ", isLiveBlind.isNullOrFalse()=${isLiveBlindOrNull().isNullOrFalse()}"
        )
        if (show) {
            // Marked as shown before queueing, as the landscape hint is.
            setRebateTooltipShown(true)
            addTooltip(
                CalreDexViewerToolTipInfo(
                    isClickHide = true,
                    autoHide = true,
                    tooltipType = if (extraResultLocal?.isShareRebateActive() == true) AlarmCategory.REBATE_KING else AlarmCategory.REBATE_ONLY_LIVE,
                    message = extraResultLocal?.shareRebatePolicy?.buildTooltipMessage()
                )
            )
        }
    }

    /**
     * 본방 이동 버튼 툴팁
     */
    private fun checkRelatedLiveTooltip() {
        // True under special display, or when the requested scheme equals the current landscape
        // flag. For example, scheme false with isLandscapeLocal false gives true, while scheme
        // true with isLandscapeLocal false gives false unless special display applies.
        val isLandscapeOrBlindLocal = isLiveBlindOrNull().isTrue() || (isLandscapeScheme == isLandscapeLocal)

        val show = !isRelatedLiveTooltipShown &&
                isPageSelected.isTrue() &&
                isRelatedLive &&
                isLandscapeOrBlindLocal

        DebugLogger.log(
            TAG,
            "[${requestInfo.liveId}] RelatedLive show:$show isVisibleRelatedLiveToolTipEachLiveOnce.not()=${!isRelatedLiveTooltipShown}" +
                    ", isPageSelectedLocal.isTrue()=${isPageSelected.isTrue()}" +
                    ", isRelatedLive=$isRelatedLive" +
                    ", isBlindOrLandScape=$isLandscapeOrBlindLocal" +
                    " ||||| isLandscapeLocal=$isLandscapeLocal" +
                    ", (isLandscapeScheme == isLandscapeLocal)=${isLandscapeScheme == isLandscapeLocal}" +
                    ", liveInfo?.displayType?.isLiveBlind.isTrue()=${liveInfo?.displayType?.isLiveBlind.isTrue()}, "
        )

        if (show) {
            // Once set, this stays true until resetState; onLoadingChanged also forces it true.
            setRelatedLiveTooltipShown(true)
            // isSupportToggleHide is false, so muting leaves this tooltip on screen:
            // dismissAlarmIfMatch(true) matches only toggle-hide tooltips.
            addTooltip(
                CalreDexViewerToolTipInfo(
                    isClickHide = true,
                    autoHide = true,
                    tooltipType = AlarmCategory.RELATED_LIVE,
                    message = ResourceUtils.getString(R.string.tooltip_related_live).applyColorResSpan(R.color.tooltip_highlight, 0, 3),
                    isSupportToggleHide = false,
                    isLandscape = isLandscapeLocal
                )
            )
        }
    }

    /**
     * A tooltip already queued, judged by the equals of CalreDexViewerToolTipInfo, is dropped.
     * Otherwise it is queued, the queue is re-sorted, and an emission is attempted.
     */
    private fun addTooltip(info: CalreDexViewerToolTipInfo) {
        if (tooltipQueue.contains(info)) return
        tooltipQueue.offer(info)
        sortTooltipQueue()
        showNextTooltip()
    }

    /**
     * A null status yields an empty message. Upcoming broadcasts get their own text, and every
     * other state gets the default text.
     */
    private fun getAlarmMessage(liveStatus: BroadcastState?): String {
        return if (liveStatus == null) {
            ""
        } else if (liveStatus.isUpcoming()) {
            ResourceUtils.getString(R.string.tooltip_alarm_upcoming)
        } else {
            ResourceUtils.getString(R.string.tooltip_alarm_default)
        }
    }

    /**
     * Repeated values are ignored, so the checks re-run only on a real change.
     */
    fun onLandscapePossibleChanged(value: Boolean) {
        if (isLandscapePossibleLocal == value) return
        isLandscapePossibleLocal = value
        runTooltipChecks()
    }

    /**
     * The order matters only for ties and timing. The queue is re-sorted after each add, but the
     * first accepted tooltip may already be emitted before the later checks run.
     */
    private fun runTooltipChecks() {
        checkRelatedLiveTooltip()
        checkLandscapeTooltip()
        checkAlarmTooltip()
        checkRebateTooltip()
    }

    /**
     * The latest product data. The rebate check reads it, and resetState clears it.
     */
    private var extraResultLocal: CalreDexExtraResult? = null

    override fun onProductInfoUpdated(
        value: CalreDexExtraResult,
        requestParams: LiveRequestParams,
        isReplay: Boolean,
        elapsedTime: Long?
    ) {
        extraResultLocal = value
        runTooltipChecks()
    }

    private var isAlarmOn: Boolean? = null

    /**
     * The value is stored as isAlarmOn. When it turns true while the current tooltip is of type
     * ALARM, the view is asked to dismiss that tooltip before the checks re-run.
     */
    override fun onFullscreenChanged(value: Boolean) {
        if (isAlarmOn == value) return
        if (value) {
            currentTooltip?.let {
                if (it.tooltipType == AlarmCategory.ALARM) {
                    dismissAlarmIfMatch(isToggleHide = null)
                }
            }
        }
        isAlarmOn = value
        runTooltipChecks()
    }

    /**
     * super runs first. The stored page-selection flag then changes and the checks run with it; on
     * false, resetState wipes everything afterwards.
     */
    override fun onReadyChanged(value: Boolean) {
        super.onReadyChanged(value)
        if (isPageSelected == value) return
        isPageSelected = value
        runTooltipChecks()
        if (!value) {
            resetState()
        }
    }

    /**
     * Runs a parked showNextTooltip callback only for a false value; a true value leaves the
     * callback parked.
     */
    override fun onSoundOnChanged(isOn: Boolean) {
        if (!isOn) {
            pendingAction?.invoke()
            pendingAction = null
        }
    }

    private var previousIsSpecialDisplay = false
    private var broadcastStateLocal: BroadcastState? = null

    override fun onLiveInfoChanged(
        liveInfo: LiveInfoResult,
        isReplay: Boolean
    ) {
        // Returns early only when both the special-display flag and the status are unchanged.
        if (previousIsSpecialDisplay == liveInfo.isSpecialDisplay() &&
            broadcastStateLocal == liveInfo.status) return

        if(liveInfo.isSpecialDisplay()){
            isLandscapeScheme = false
        }

        previousIsSpecialDisplay = liveInfo.isSpecialDisplay()
        broadcastStateLocal = liveInfo.status

        // Special display clears the screen and requests a dismiss. Passing the current tooltip's
        // own isSupportToggleHide makes the match succeed whenever a current tooltip exists.
        if (liveInfo.isSpecialDisplay()) {
            isLandscapeScheme = false
            notifyClearTooltip()
            dismissAlarmIfMatch(isToggleHide = currentTooltip?.isSupportToggleHide)
        }

        runTooltipChecks()
    }

    private var isPageSelected: Boolean? = null

    /**
     * When loading ends and OverlayPipBackInfoHolder holds info, this restores the rebate and
     * landscape flags and the launch-once preference from it. The related-live flag is set to true
     * regardless of what the holder contains.
     */
    override fun onLoadingChanged(value: Boolean) {
        if (value) return
        val values = OverlayPipBackInfoHolder.getInfo() ?: return
        setRebateTooltipShown(values.rebateTipShown)
        ToolTipPreferences.setVisibleAlarmToolTipAppLaunchOnce(values.isVisibleAlarmToolTipAppLaunchOnce)
        setLandscapeTooltipShown(values.landscapeTipShown)
        setRelatedLiveTooltipShown(true)
    }

    /**
     * Starts as false, unlike the other nullable inputs, which start as null.
     */
    private var isToggled: Boolean? = false
    /**
     * A true value asks the view to dismiss only a toggle-hide tooltip; a false value resumes the
     * queue. The checks re-run either way.
     */
    override fun onMutedChanged(value: Boolean) {
       if (isToggled == value) return
        isToggled = value
        if (value) {
            dismissAlarmIfMatch(true)
        } else {
            showNextTooltip()
        }
        runTooltipChecks()
    }

    private var isWriteChatMode: Boolean? = null
    /**
     * Entering chat writing dismisses any current tooltip and clears the screen, and leaving it
     * resumes the queue. The checks re-run in both cases.
     */
    fun onWriteChatModeChanged(value: Boolean) {
        if (isWriteChatMode == value) return
        isWriteChatMode = value
        if (value) {
            dismissAlarmIfMatch(isToggleHide = null)
            notifyClearTooltip()
        } else {
            showNextTooltip()
        }

        runTooltipChecks()
    }

    /**
     * Logs the click, then emits the recommend tooltip directly, bypassing the queue, the showing
     * flag and currentTooltip.
     */
    fun showRecommendTooltip() {
        ClickLogger.logClick(AnalyticsEvent.LIVE_LIVE_RECOMM_INFO)
        tooltipLiveData_.setValue(
            CalreDexViewerToolTipInfo(
                isClickHide = true,
                autoHide = true,
                tooltipType = AlarmCategory.RECOMMEND,
                message = requestInfo.recommendMessage,
                isSupportToggleHide = false
            )
        )
    }

    /**
     * The value is stored as isLandscapeLocal. Only a true value also dismisses and re-runs the
     * checks, so a false value takes effect at the next check.
     */
    override fun onInBackgroundChanged(value: Boolean) {
        isLandscapeLocal = value
        if (value) {
            dismissAlarmIfMatch(isToggleHide = null)
            runTooltipChecks()
        }
    }

    /**
     * LiveData replays its last value to a newly attached observer, so a re-attached view receives
     * the last tooltip, alert or clear signal again.
     */
    private val tooltipLiveData_ =
        MutableLiveData<CalreDexViewerToolTipInfo>()
    val tooltipLiveData: LiveData<CalreDexViewerToolTipInfo> =
        tooltipLiveData_
    private val alertLiveData_ = MutableLiveData<Unit>()
    val alertLiveData: LiveData<Unit> =
        alertLiveData_
    private val clearLiveData_ = MutableLiveData<Unit>()
    val clearLiveData: LiveData<Unit> =
        clearLiveData_

    /**
     * The init block is declared after every property, so all properties hold their initial values
     * when bindView and initScheme run.
     */
    init {
        bindView()
        initScheme()
    }

    /**
     * The view reports true when a tooltip starts and false when it ends. A false value launches
     * showNextTooltip in viewModelScope so the next queued tooltip is released.
     */
    fun startTooltipUpdate(playing: Boolean) {
        isTooltipShowing = playing
        viewModelScope.launch {
            if (!playing) {
                showNextTooltip()
            }
        }
    }

    /**
     * Does nothing if no tooltip has been shown yet. A null argument emits the alert; otherwise
     * the alert is emitted only when the current tooltip's isSupportToggleHide equals the
     * argument.
     */
    private fun dismissAlarmIfMatch(isToggleHide: Boolean?) {
        val currentTooltip = currentTooltip ?: return
        if (isToggleHide == null) {
            alertLiveData_.setValue(Unit)
        } else if (currentTooltip.isSupportToggleHide == isToggleHide) {
            alertLiveData_.setValue(Unit)
        }
    }

    private fun notifyClearTooltip() {
        clearLiveData_.setValue(Unit)
    }

    /**
     * Copies the queue into a sorted list and refills it, because a LinkedList queue keeps no
     * priority order of its own.
     */
    private fun sortTooltipQueue() {
        val orderedTooltipList_ = tooltipQueue.sortedWith<CalreDexViewerToolTipInfo>(
            comparator = TooltipPriorityComparator()
        )
        tooltipQueue.clear()
        tooltipQueue.addAll(orderedTooltipList_)
    }

    /**
     * Seeds isLandscapeScheme from the request. onLiveInfoChanged clears it for special display,
     * and resetState clears it as well.
     */
    private fun initScheme() {
        isLandscapeScheme = requestInfo.isLandscapeRequested
    }

    /**
     * Null while liveInfo is unavailable. The landscape check tests the result with isFalse, and
     * the rebate check tests it with isNullOrFalse.
     */
    private fun isLiveBlindOrNull(): Boolean? {
        return liveInfo?.isSpecialDisplay()
    }

    /**
     * Returns the same busy flag that the alarm check reads directly.
     */
    private fun isInPipMode(): Boolean {
        return busy
    }

    private fun setRebateTooltipShown(isShown: Boolean) {
        this.isRebateTooltipShown = isShown
    }

    private fun setLandscapeTooltipShown(isShown: Boolean) {
        this.isLandscapeTooltipShown = isShown
    }

    /**
     * Stored only for callers of isLandscapeSwitchedValue; none of the checks here read it.
     */
    fun setLandscapeSwitched(switched: Boolean) {
        isLandscapeSwitched = switched
    }

    private fun setRelatedLiveTooltipShown(isShown: Boolean) {
        this.isRelatedLiveTooltipShown = isShown
    }

    fun isLandscapeSwitchedValue(): Boolean {
        return isLandscapeSwitched
    }

    fun isLandscapeTooltipShownValue(): Boolean {
        return isLandscapeTooltipShown
    }

    fun isRebateTooltipShownValue(): Boolean {
        return isRebateTooltipShown
    }

    fun isRelatedLiveTooltipShownValue(): Boolean {
        return isRelatedLiveTooltipShown
    }
}
