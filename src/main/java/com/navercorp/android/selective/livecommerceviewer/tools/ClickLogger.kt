/*
 * Every overload forwards to LayerLogger: the single-event one to sendEvent, the others to
 * sendEventsForStatus. Those pass the live event or ClickArea first, with the replay and short
 * clip events as secondary and tertiary. sendPageView sets LayerLogger up with the page's request
 * info and an optional broadcast-state provider, and clear drops that provider.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import analytics.AnalyticsEvent
import analytics.ClickArea
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo

/**
 * The viewers' click log: a click names its event for each viewer (live, replay, short clip), and
 * [LayerLogger] sends the one of the viewer being shown.
 */
internal object ClickLogger {

    /** A click that names one event (a replay's, a short clip's): logged for the viewer shown. */
    fun logClick(event: AnalyticsEvent) = LayerLogger.sendEvent(event)

    /**
     * Named defaults let a caller pass only the events of the viewers that log this click.
     */
    fun logClick(
        event: AnalyticsEvent? = null,
        replayEvent: AnalyticsEvent? = null,
        shortClipEvent: AnalyticsEvent? = null,
    ) = LayerLogger.sendEventsForStatus(event = event, secondaryEvent = replayEvent, tertiaryEvent = shortClipEvent)

    /** A click with a live event and, beside it, a live event that depends on the broadcast's state. */
    fun logClick(
        event: AnalyticsEvent?,
        area: ClickArea?,
        replayEvent: AnalyticsEvent?,
        shortClipEvent: AnalyticsEvent?,
    ) = LayerLogger.sendEventsForStatus(event, area, replayEvent, shortClipEvent)

    /** A live click whose event depends on the broadcast's state. */
    fun logClick(
        area: ClickArea,
        replayEvent: AnalyticsEvent? = null,
        shortClipEvent: AnalyticsEvent? = null,
    ) = LayerLogger.sendEventsForStatus(eventSet = area, secondaryEvent = replayEvent, tertiaryEvent = shortClipEvent)

    /** The page now shown: later clicks are logged for its viewer. */
    fun sendPageView(requestInfo: CalreDexViewerRequestInfo, provider: (() -> BroadcastState)? = null) = LayerLogger.setup(requestInfo, provider)

    /**
     * Drops the broadcast-state provider that sendPageView gave LayerLogger.
     */
    fun clear() = LayerLogger.clearStatusProvider()
}
