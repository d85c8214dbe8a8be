package com.naver.prismplayer.offline

import com.google.android.exoplayer2.offline.Download
import com.naver.prismplayer.Feature

/** The downloads of the installed player's download manager. */
object DownloadStore {
    /** The finished download of a content, or null (also when no download manager can run). */
    @JvmStatic
    fun find(contentId: String?, features: Set<Feature>): Download? {
        if (contentId == null) return null
        val download = runCatching { PrismDownloadManager.getDownloadManager().downloadIndex.getDownload(contentId) }.getOrNull()
        return download?.takeIf { it.state == Download.STATE_COMPLETED }
    }
}
