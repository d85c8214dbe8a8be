package shortclip

/** The state of a short clip: ready to play, not opened yet, or restricted. */
enum class ClipStatus {
    READY,
    NOT_OPENED,
    RESTRICT;

    /** The clip can't be played (not opened yet, or restricted): its player stops. */
    fun isUnavailable(): Boolean = this != READY
}
