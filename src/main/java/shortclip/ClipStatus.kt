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
}
