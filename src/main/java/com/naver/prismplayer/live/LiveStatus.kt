/*
 * Four states; LiveStatusModel keeps the previous one beside the current one.
 */
package com.naver.prismplayer.live

/**
 * Where a live broadcast is: booked, on air, stopped for a while, or over.
 */
enum class LiveStatus {
    BOOKED,
    STARTED,
    STOPPED,
    ENDED
}
