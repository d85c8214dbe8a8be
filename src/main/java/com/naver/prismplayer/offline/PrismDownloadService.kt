/*
 * Base ExoPlayer DownloadService whose constructors pass their arguments to the matching
 * superclass constructor and then reject a foreground notification id of 0. The download manager
 * comes from PrismDownloadManager, and the scheduler is fixed to null for every subclass.
 */
package com.naver.prismplayer.offline

import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler

abstract class PrismDownloadService : DownloadService {

    constructor(foregroundNotificationId: Int) : super(foregroundNotificationId) {
        validateNotificationId(foregroundNotificationId)
    }

    constructor(foregroundNotificationId: Int, foregroundNotificationUpdateInterval: Long) : super(
        foregroundNotificationId,
        foregroundNotificationUpdateInterval
    ) {
        validateNotificationId(foregroundNotificationId)
    }

    constructor(
        foregroundNotificationId: Int,
        foregroundNotificationUpdateInterval: Long,
        channelId: String?,
        channelNameResourceId: Int,
        channelDescriptionResourceId: Int
    ) : super(
        foregroundNotificationId,
        foregroundNotificationUpdateInterval,
        channelId,
        channelNameResourceId,
        channelDescriptionResourceId
    ) {
        validateNotificationId(foregroundNotificationId)
    }

    /**
     * Throws IllegalArgumentException for 0, the id that ExoPlayer's DownloadService takes to mean
     * running without a foreground notification.
     */
    private fun validateNotificationId(foregroundNotificationId: Int) {
        if (foregroundNotificationId == 0) {
            throw IllegalArgumentException("Invalid foreground notification id: $foregroundNotificationId")
        }
    }

    override fun getDownloadManager(): DownloadManager {
        return PrismDownloadManager.getDownloadManager()
    }

    /**
     * Final, so no subclass can supply a Scheduler to the base service.
     */
    final override fun getScheduler(): Scheduler? {
        return null
    }

    companion object {
        private const val DEFAULT_FOREGROUND_NOTIFICATION_ID = 2230

        const val NOTIFICATION_CHANNEL_ID = "prismplayer_download_channel"
        /**
         * Evaluates to 2231, one above the private default id.
         */
        const val FOREGROUND_NOTIFICATION_ID = DEFAULT_FOREGROUND_NOTIFICATION_ID + 1
    }
}
