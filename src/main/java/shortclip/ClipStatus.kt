package shortclip

import live.product.shortform.ZaltaNiaStatus

/** The state of a short clip: ready to play, not opened yet, or restricted. */
enum class ClipStatus : ZaltaNiaStatus {
    READY,
    NOT_OPENED,
    RESTRICT;

    override fun isOpen(): Boolean = this == READY

    /** The clip can't be played (not opened yet, or restricted): its player stops. */
    fun isUnavailable(): Boolean = this != READY

    /** A clip that is open: its products, rewards and banner show. */
    val isActive: Boolean get() = this == READY

    val isShowLayoutBanner: Boolean get() = isActive

    fun isOnAir(): Boolean = isActive

    // A clip that can't be played gets no heads-up: no reward notice, layer or product notice.
    fun isRewardCompleted(): Boolean = isUnavailable()

    fun isLayerShown(): Boolean = isUnavailable()

    fun isProductListShown(): Boolean = isUnavailable()
}
