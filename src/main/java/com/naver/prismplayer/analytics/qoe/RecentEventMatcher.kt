package com.naver.prismplayer.analytics.qoe

internal class RecentEventMatcher(
    private val event: Event
) : (Event) -> Boolean {

    // True for an event of the same name logged less than a second before this one.
    override fun invoke(other: Event): Boolean {
        // The gap is exclusive: 999 ms apart matches, 1000 ms does not; an older event argument
        // gives a negative gap, which also matches.
        return other.name == event.name && event.logTime - other.logTime < 1000L
    }
}
