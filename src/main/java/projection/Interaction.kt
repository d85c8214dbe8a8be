package projection

/** What turns the view of a 360° video. No caller names a kind. */
enum class Interaction
