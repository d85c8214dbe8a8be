package shortclip

/** The state of a short clip: ready to play, not opened yet, or restricted. */
enum class ClipStatus {
    READY,
    NOT_OPENED,
    RESTRICT
}
