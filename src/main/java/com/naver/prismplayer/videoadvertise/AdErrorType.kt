package com.naver.prismplayer.videoadvertise

/**
 * Where an ad error came from; STREAM is the ad stream that the player plays.
 */
enum class AdErrorType {
    STREAM
}
