package com.naver.prismplayer

/** The dynamic range a video track is encoded in. */
enum class HdrType {
    NONE, DOLBY_VISION
}
