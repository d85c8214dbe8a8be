/*
 * Two constants with no fields or behaviour of their own.
 */
package com.naver.nelo.sdk.android

/**
 * Whether a logger sends a session event ("SessionCreated", "AppInstalled", "AppUpdated") when it
 * is built.
 */
enum class SessionMode {
    NONE,
    SEND_WITH_SAVE
}
