/*
 * Shared by the polling managers and both listener interfaces; DT is the one the replay manager
 * sends.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.polling

/**
 * The kinds of repeating request a viewer page polls.
 */
enum class PollingType {
    INFO,
    COUNT,
    DT,
    LCS,
    LIVE_CHAT,
    LIVE_GROUP_COUNT,
    LIVE_GROUP_INFO,
}
