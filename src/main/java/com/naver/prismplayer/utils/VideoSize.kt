package com.naver.prismplayer.utils

/** The size of a video frame, updated as the decoder reports it. */
data class VideoSize(var width: Int, var height: Int)
