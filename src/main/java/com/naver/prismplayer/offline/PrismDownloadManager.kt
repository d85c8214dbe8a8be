package com.naver.prismplayer.offline

import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.offline.DownloadManager
import com.naver.exoplayer.cache.ExoCacheFactory
import com.naver.prismplayer.offline.downloader.DownloaderFactory
import com.naver.prismplayer.player.PrismPlayerApi

/** The one download manager of the installed player, which [PrismDownloadService] runs. */
object PrismDownloadManager {
    private val manager: DownloadManager by lazy {
        val context = PrismPlayerApi.player.context
        DownloadManager(context, DefaultDownloadIndex(ExoCacheFactory.getDatabaseProvider(context)), DownloaderFactory())
    }

    @JvmStatic
    fun getDownloadManager(): DownloadManager = manager
}
