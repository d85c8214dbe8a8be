/*
 * Creates ExoPlayer's DownloadNotificationHelper for the given notification channel id.
 */
package com.naver.prismplayer.ui.utils

import android.content.Context
import com.google.android.exoplayer2.ui.DownloadNotificationHelper

fun createNotificationManager(context: Context, channelId: String): DownloadNotificationHelper {
    with(context) {
        return DownloadNotificationHelper(this, channelId)
    }
}
