package com.naver.prismplayer

/** Whether the app has a started activity. */
enum class AppState {
    FOREGROUND,
    BACKGROUND
}
