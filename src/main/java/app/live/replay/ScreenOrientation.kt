/*
 * Has only two values, with no square or unknown orientation.
 */
package app.live.replay

/** The orientation the replay's highlight index is laid out for: the video's, wider than high is landscape. */
enum class ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
