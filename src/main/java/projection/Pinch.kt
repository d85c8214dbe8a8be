package projection

/** What a pinch does on a 360° video. No caller names a kind. */
enum class Pinch
