/*
 * Downloads secure HLS media as a single file by forwarding download, cancel and remove to a
 * FileDownloader. That downloader's URI is decoded from the media item's URI through
 * SecureUriBuilder and Base64Utils. Its output file comes from the metadata, or else from a secure
 * cache file named for the media id.
 */
package com.naver.prismplayer.offline.downloader

import android.net.Uri
import androidx.annotation.Nullable
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Downloader
import com.naver.prismplayer.offline.DownloadMeta
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.security.SecureUriBuilder
import com.naver.prismplayer.utils.Base64Utils
import com.naver.prismplayer.DrmScheme
import com.naver.exoplayer.cache.ExoCacheFactory
import java.io.IOException

/**
 * 미디어 URI를 해석해 [FileDownloader]로 내려받는 보안 HLS 다운로더입니다.
 */
internal class SecureHlsDownloader(
    mediaItem: MediaItem,
    downloadMeta: DownloadMeta
) : Downloader {

    /**
     * The secure URI is parsed into the media URI and a checksum; an unparsable or
     * missing URI leaves Uri.EMPTY.
     */
    private val fileDownloader = FileDownloader(
        uri = mediaItem.localConfiguration?.uri?.let { SecureUriBuilder.parse(it) }?.first
            ?.let(Base64Utils::toUri) ?: Uri.EMPTY,
        outputFile = downloadMeta.outputFile ?: ExoCacheFactory.getSecureCacheFile(
            PrismPlayerApi.player.context,
            DrmScheme.SECURE_VOD,
            mediaItem.mediaId
        ),
        md5 = mediaItem.localConfiguration?.uri?.let { SecureUriBuilder.parse(it) }?.second
            ?: downloadMeta.md5,
        requestHeaders = downloadMeta.requestHeaders.orEmpty()
    )

    @Throws(IOException::class)
    override fun download(@Nullable listener: Downloader.ProgressListener?) {
        // Resume, progress, MD5 checking and cancellation behave exactly as in FileDownloader.
        fileDownloader.download(listener)
    }

    override fun cancel() {
        fileDownloader.cancel()
    }

    /**
     * Deletes only the downloaded file; no cache entry is removed here.
     */
    override fun remove() {
        fileDownloader.remove()
    }
}
