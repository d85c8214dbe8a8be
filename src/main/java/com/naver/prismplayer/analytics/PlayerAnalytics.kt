/*
 * Declares the four context values a player's analytics carry, plus a no-op implementation and the
 * enums the values take.
 */
package com.naver.prismplayer.analytics

/**
 * The context that a player's analytics report with their events: where the playback comes
 * from and how it is shown. The host sets it through PrismPlayerApi.analytics.
 */
interface PlayerAnalytics {
    var source: String?
    var playbackMode: PlaybackMode?
    var screenMode: ScreenMode?
    var feedEndType: FeedEndType?

    companion object {
        /** For a player without analytics: what is set on it is dropped. */
        @JvmField
        val empty: PlayerAnalytics = object : PlayerAnalytics {
            // Each getter always returns null and each setter ignores its value, so a read after a
            // write still sees null.
            override var source: String?
                get() = null
                set(_) {}
            override var playbackMode: PlaybackMode?
                get() = null
                set(_) {}
            override var screenMode: ScreenMode?
                get() = null
                set(_) {}
            override var feedEndType: FeedEndType?
                get() = null
                set(_) {}
        }
    }
}

enum class PlaybackMode { NORMAL, PIP }

enum class ScreenMode { FULL }

/** How a feed of playbacks ended. */
enum class FeedEndType { END }
