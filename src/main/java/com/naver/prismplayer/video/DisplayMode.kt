package com.naver.prismplayer.video

/** How a projected video is shown on the screen. No caller names a mode. */
enum class DisplayMode
