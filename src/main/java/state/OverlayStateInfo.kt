package state

/** What the overlay PiP window shows over its player: the message of a clip that can't play, when it ended. */
data class OverlayStateInfo(
    val message: String,
    val isEnded: Boolean,
)
