/*
 * Maps each clickable area of the live viewer to the analytics event it reports, with one event
 * per constant passed through the constructor. Every event name is the area's name with a second
 * LIVE_ in front, so LIVE_SHARE reports LIVE_LIVE_SHARE and LIVE_RESOLUTION_720P reports
 * LIVE_LIVE_RESOLUTION_720P. The three getters hold no broadcast state themselves. The caller
 * chooses the state by choosing which getter to call, and a null result means there is no event.
 */
package analytics

/**
 * A click on the live viewer whose event depends on the broadcast's state. Only the on-air event
 * of each area is defined; in the other states the click sends nothing.
 */
enum class ClickArea(private val onAir: AnalyticsEvent) {
    LIVE_ALARM_OFF(AnalyticsEvent.LIVE_LIVE_ALARM_OFF),
    LIVE_ALARM_ON(AnalyticsEvent.LIVE_LIVE_ALARM_ON),
    LIVE_CART(AnalyticsEvent.LIVE_LIVE_CART),
    LIVE_CLOSE(AnalyticsEvent.LIVE_LIVE_CLOSE),
    LIVE_EVENT_BT(AnalyticsEvent.LIVE_LIVE_EVENT_BT),
    LIVE_LIKE(AnalyticsEvent.LIVE_LIVE_LIKE),
    LIVE_OPTION(AnalyticsEvent.LIVE_LIVE_OPTION),
    LIVE_OPTION_BACK(AnalyticsEvent.LIVE_LIVE_OPTION_BACK),
    LIVE_OPTION_BUY(AnalyticsEvent.LIVE_LIVE_OPTION_BUY),
    LIVE_OPTION_CART(AnalyticsEvent.LIVE_LIVE_OPTION_CART),
    LIVE_OPTION_CART_WEBVIEW(AnalyticsEvent.LIVE_LIVE_OPTION_CART_WEBVIEW),
    LIVE_OPTION_GIFT(AnalyticsEvent.LIVE_LIVE_OPTION_GIFT),
    LIVE_OPTION_PRICE_MORE(AnalyticsEvent.LIVE_LIVE_OPTION_PRICE_MORE),
    LIVE_PROFILE(AnalyticsEvent.LIVE_LIVE_PROFILE),
    LIVE_RESOLUTION(AnalyticsEvent.LIVE_LIVE_RESOLUTION),
    LIVE_RESOLUTION_1080P(AnalyticsEvent.LIVE_LIVE_RESOLUTION_1080P),
    LIVE_RESOLUTION_1080P_DOLBY(AnalyticsEvent.LIVE_LIVE_RESOLUTION_1080P_DOLBY),
    LIVE_RESOLUTION_360P(AnalyticsEvent.LIVE_LIVE_RESOLUTION_360P),
    LIVE_RESOLUTION_480P(AnalyticsEvent.LIVE_LIVE_RESOLUTION_480P),
    LIVE_RESOLUTION_720P(AnalyticsEvent.LIVE_LIVE_RESOLUTION_720P),
    LIVE_RESOLUTION_AUTO(AnalyticsEvent.LIVE_LIVE_RESOLUTION_AUTO),
    LIVE_RESOLUTION_AUTO_DOLBY(AnalyticsEvent.LIVE_LIVE_RESOLUTION_AUTO_DOLBY),
    LIVE_ROLL_DOWN_CHAT(AnalyticsEvent.LIVE_LIVE_ROLL_DOWN_CHAT),
    LIVE_SHARE(AnalyticsEvent.LIVE_LIVE_SHARE);

    /**
     * Never null for any constant, because the constructor parameter is not nullable. The nullable
     * return type only keeps this getter in line with the other two.
     */
    fun onAirEvent(): AnalyticsEvent? = onAir

    /**
     * Ignores the constant and returns null for every area, as endEvent below does too.
     */
    fun standbyEvent(): AnalyticsEvent? = null

    fun endEvent(): AnalyticsEvent? = null
}
