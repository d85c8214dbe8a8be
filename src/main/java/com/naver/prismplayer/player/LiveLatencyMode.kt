package com.naver.prismplayer.player

/** How close to the live edge a live stream plays. */
enum class LiveLatencyMode {
    DEFAULT, REDUCED_LATENCY, LOW_LATENCY
}

typealias LatencyMode = LiveLatencyMode
