/*
 * Each value travels as LiveRequestParams.requestType, which defaults to DEFAULT.
 */
package shopping.live.result

/** Why the live extras are being requested: the first load, a poll, a reconnect, a resume or a coupon. */
enum class RequestParamsType {
    DEFAULT,
    POLLING,
    NETWORK_ON_AVAILABLE,
    RESUME,
    COUPON,
    COUPON_AFTER_ALARM_ON
}
