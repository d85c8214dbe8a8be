/*
 * UNABLE is the only value defined here.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

/** A promotion winner payload's status; UNABLE means the user could not take part. */
enum class WinningStatus {
    UNABLE,
}
