/*
 * Derives every check from whether the clip is ONAIR. isOpen, isActive, isShowLayoutBanner and
 * isOnAir are true only for ONAIR, while isUnavailable, isRewardCompleted, isLayerShown and
 * isProductListShown are true for the other three states.
 */
package shortclip

import live.product.shortform.ZaltaNiaStatus

/**
 * The state of a short clip: on air (open to watch), being readied, not opened yet, or
 * restricted; only a clip on air plays (the PiP windows tell the others).
 */
enum class ClipStatus : ZaltaNiaStatus {
    ONAIR,
    READY,
    NOT_OPENED,
    RESTRICT;

    override fun isOpen(): Boolean = this == ONAIR

    /** The clip can't be played (being readied, not opened yet, or restricted): its player stops. */
    fun isUnavailable(): Boolean = this != ONAIR

    /** A clip that is open: its products, rewards and banner show. */
    val isActive: Boolean get() = this == ONAIR

    val isShowLayoutBanner: Boolean get() = isActive

    fun isOnAir(): Boolean = isActive

    // A clip that can't be played gets no heads-up: no reward notice, layer or product notice.
    fun isRewardCompleted(): Boolean = isUnavailable()

    fun isLayerShown(): Boolean = isUnavailable()

    fun isProductListShown(): Boolean = isUnavailable()
}
