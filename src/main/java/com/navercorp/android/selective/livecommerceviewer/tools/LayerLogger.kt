package com.navercorp.android.selective.livecommerceviewer.tools

import android.content.Context
import app.url.ServiceUrls
import analytics.AnalyticsEvent
import analytics.ClickArea
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.nhncorp.nstatlog.StatLogConfig
import com.nhncorp.nstatlog.ace.AceClient
import logging.Logger

/**
 * LayerLogger는 라이브 시청 요청 정보와 라이브 방송 상태에 따라 이벤트 로그를 전송하는 기능을 제공함.
 *
 * 주요 기능:
 * - 요청 정보의 로그 구분에 따른 이벤트 로그 선택
 * - 이벤트 로그를 특정 ClickArea 기반 세부 정보로 전송
 * - OnAir, Standby, End/Block 등 각 상태에서 발생하는 이벤트 단위 전송
 *
 * @property tag 클래스 태그
 * @property statusProvider 현재 라이브 방송 상태를 제공하는 함수
 * @property requestInfo 라이브 시청을 위한 요청 데이터를 담고 있는 객체
 * @property statLogger ACE 통계 로거
 */
internal object LayerLogger {
    private val tag = LayerLogger::class.java.simpleName
    /**
     * When this is null or cleared, sendEventSet sends nothing because the state check falls
     * through to the else branch.
     */
    private var statusProvider: (() -> BroadcastState)? = null
    private var requestInfo: CalreDexViewerRequestInfo? = null
    /**
     * Stays null until initStatLogger runs. Until then sendEvent only writes the local log, and
     * flushStats does nothing.
     */
    private var statLogger: AceClient? = null

    /**
     * LayerLogger 초기화 함수
     *
     * @param viewerRequestInfo 라이브 시청을 위한 요청 데이터를 담은 객체 [CalreDexViewerRequestInfo]
     * @param provider 현재 라이브 방송 상태를 제공하는 함수
     */
    fun setup(
        viewerRequestInfo: CalreDexViewerRequestInfo,
        provider: (() -> BroadcastState)? = null
    ) {
        requestInfo = viewerRequestInfo
        statusProvider = provider
    }

    fun initStatLogger(context: Context) {
        this.statLogger = StatLogConfig(context, ShoppingLiveViewerSdkConfigsManager.getAceAppName())
            .createAceClient(ServiceUrls.aceApiServer)
    }

    /**
     * 통계 로거로 이벤트를 전송하고 로그를 남깁니다.
     *
     * @param event 로깅할 이벤트 객체. 이벤트의 이름, 카테고리, 액션 정보를 포함.
     */
    fun log(event: AnalyticsEvent) = sendEvent(event)

    fun sendEvent(event: AnalyticsEvent) {
        // Any failure, including one from the stat logger, is logged here and never reaches the
        // caller.
        try {
            statLogger?.sendClick(event.category(), event.action(), event.label())
            Logger.log(
                tag,
                event.eventName,
                "ErrorType",
                "nclicks"
            )
        } catch (throwable: Throwable) {
            Logger.error(tag,"error while site", throwable)
        }
    }

    /**
     * 요청 정보의 로그 구분에 따라 이벤트를 전송함.
     *
     * @param event [CalreDexViewerRequestInfo.isLive] 상태일 때 전송되는 이벤트 로그.
     * @param eventSet [CalreDexViewerRequestInfo.isLive] 상태일 때 라이브 상태별로 전송되는 [ClickArea] 객체.
     * @param secondaryEvent [CalreDexViewerRequestInfo.isReplay] 상태일 때 전송되는 이벤트 로그.
     * @param tertiaryEvent [CalreDexViewerRequestInfo.isShortClip] 상태일 때 전송되는 이벤트 로그.
     */
    fun sendEventsForStatus(
        event: AnalyticsEvent? = null,
        eventSet: ClickArea? = null,
        secondaryEvent: AnalyticsEvent? = null,
        tertiaryEvent: AnalyticsEvent? = null,
    ) {
        // Only the first matching branch runs. A request marked primary never sends the secondary
        // or tertiary event, even if those flags are also set.
        when {
            requestInfo?.isLive.isTrue() -> {
                event?.let { sendEvent(it) }
                // When both are given, the primary event and the state-specific event are both
                // sent. sendEventSet repeats the primary check itself.
                eventSet?.let { sendEventSet(it) } // 상태별 전용 로그 전송
            }
            requestInfo?.isReplay.isTrue() -> secondaryEvent?.let { sendEvent(it) }
            requestInfo?.isShortClip.isTrue() -> tertiaryEvent?.let { sendEvent(it) }
        }
    }

    /**
     * [CalreDexViewerRequestInfo.isLive] 상태일 때 현재 라이브 상태에 따라 세부 이벤트를 전송함.
     *
     * - 현재 상태가 [BroadcastState.ONAIR]인 경우 [ClickArea.onAirEvent] 전송
     * - [BroadcastState.STANDBY]와 [BroadcastState.NONE] 상태에서는 [ClickArea.standbyEvent] 전송
     * - [BroadcastState.END]와 [BroadcastState.BLOCK] 상태에서는 [ClickArea.endEvent] 전송
     *
     * @param eventSet 세부 이벤트 데이터를 포함하는 [ClickArea] 객체.
     */
    fun sendEventSet(eventSet: ClickArea) {
        if (requestInfo?.isLive.isTrue()) {
            when (statusProvider?.invoke()) {
                // If the ClickArea has no event for the current state, nothing is sent.
                BroadcastState.ONAIR -> sendEvent(eventSet.onAirEvent() ?: return)
                BroadcastState.STANDBY, BroadcastState.NONE -> sendEvent(eventSet.standbyEvent() ?: return)
                BroadcastState.END, BroadcastState.BLOCK -> sendEvent(eventSet.endEvent() ?: return)
                else -> return
            }
        }
    }

    /**
     * After this, sendEventSet stays silent until setup passes a new provider.
     */
    fun clearStatusProvider() {
        statusProvider = null
    }

    fun flushStats() {
        statLogger?.flush()
    }
}
