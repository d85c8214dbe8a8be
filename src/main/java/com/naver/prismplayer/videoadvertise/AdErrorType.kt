/*
 * The two sources of an ad error, as read from AdErrorEvent.errorType.
 */
package com.naver.prismplayer.videoadvertise

/**
 * Where an ad error came from: loading the ads, or the ad stream that the player plays.
 */
enum class AdErrorType {
    LOAD,
    STREAM
}
