/*
 * Builds an ExoPlayer Downloader for each DownloadRequest. It decodes the request's data into
 * DownloadMeta, builds a cache-backed data source factory and a MediaItem from the request fields,
 * then picks a downloader by download type. Progressive, DASH and HLS use the library downloaders
 * on the preloader's executor. AUDIO_CLOUD, SHLS and NCG are built by reflection from classes
 * looked up by name the first time they are needed. A missing class or a failed construction does
 * not make createDownloader throw; it returns an ErrorDownloader whose download call throws the
 * cause.
 */
package com.naver.prismplayer.offline.downloader

import android.net.Uri
import androidx.collection.ArrayMap
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.Downloader
import com.google.android.exoplayer2.offline.ProgressiveDownloader
import com.google.android.exoplayer2.source.dash.offline.DashDownloader
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader
import com.google.android.exoplayer2.upstream.DataSource
import com.naver.exoplayer.cache.ExoCacheFactory
import com.naver.exoplayer.preloader.PreLoader
import com.naver.prismplayer.ContentProtection
import com.naver.prismplayer.StreamFormat
import com.naver.prismplayer.offline.DownloadMeta
import com.naver.prismplayer.offline.DownloadType
import com.naver.prismplayer.offline.DownloadTypeResolver
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.upstream.UpstreamFactory
import java.lang.reflect.Constructor

/**
 * PrismPlayer용 다운로더 팩토리입니다.
 *
 *
 * This class produces [Downloader]s based on the [DownloadType] of each request.
 */
internal class DownloaderFactory : com.google.android.exoplayer2.offline.DownloaderFactory {
    companion object {
        private const val FILE_DOWNLOADER_CLASS_NAME =
            "com.naver.prismplayer.offline.downloader.FileDownloader"
        private const val NCG_DOWNLOADER_CLASS_NAME =
            "com.naver.prismplayer.drm.ncg.NcgDownloader"
        private const val SHLS_DOWNLOADER_CLASS_NAME =
            "com.naver.prismplayer.offline.downloader.SecureHlsDownloader"

        /**
         * Lazy, so the reflective lookup runs only when a reflective type is first requested. The
         * map holds only the types whose class was found, so an absent type gives null at lookup
         * time.
         */
        private val downloaderConstructors: Map<DownloadType, Constructor<out Downloader>> by lazy {
            createConstructorMap()
        }

        /**
         * Each class is probed in its own try, so one absent class does not stop the others from
         * registering. A ClassNotFoundException leaves only that key out of the map.
         */
        private fun createConstructorMap(): Map<DownloadType, Constructor<out Downloader>> {
            val constructors = ArrayMap<DownloadType, Constructor<out Downloader>>()
            try {
                val fileDownloaderClass = Class.forName(FILE_DOWNLOADER_CLASS_NAME)
                constructors[DownloadType.AUDIO_CLOUD] = createConstructor(fileDownloaderClass)
            } catch (e: ClassNotFoundException) {
                // no-op
            }
            try {
                val ncgDownloaderClass = Class.forName(NCG_DOWNLOADER_CLASS_NAME)
                constructors[DownloadType.NCG] = createConstructor(ncgDownloaderClass)
            } catch (e: ClassNotFoundException) {
                // no-op
            }
            try {
                constructors[DownloadType.SHLS] =
                    createConstructor(Class.forName(SHLS_DOWNLOADER_CLASS_NAME))
            } catch (e: ClassNotFoundException) {
                // no-op
            }

            return constructors
        }

        /**
         * Needs a public constructor taking (MediaItem, DownloadMeta), which is the argument shape
         * createDownloader passes to newInstance. asSubclass throws ClassCastException, which is
         * not caught here, for a class that is not a Downloader.
         */
        private fun createConstructor(downloaderClass: Class<*>): Constructor<out Downloader> {
            return try {
                downloaderClass
                    .asSubclass(Downloader::class.java)
                    .getConstructor(MediaItem::class.java, DownloadMeta::class.java)
            } catch (e: NoSuchMethodException) {
                // A class that is found but lacks that constructor fails lazy initialization
                // instead of being skipped.
                throw IllegalStateException("Downloader constructor missing", e)
            }
        }
    }

    /**
     * Carries a construction failure through to the download call: download rethrows the stored
     * throwable on every call. cancel and remove do nothing because nothing was started or
     * written.
     */
    private class ErrorDownloader : Downloader {
        private val throwable: Throwable

        constructor(throwable: Throwable) {
            this.throwable = throwable
        }

        constructor(message: String) : this(IllegalStateException(message))

        override fun download(listener: Downloader.ProgressListener?) {
            throw throwable
        }

        override fun cancel() {
            // no-op
        }

        override fun remove() {
            // no-op
        }
    }

    /**
     * Only the request headers reach the upstream factory, and a null map becomes an empty one.
     * The context comes from the global player API.
     */
    private fun createDataSourceFactory(
        contentId: String?,
        uri: Uri,
        requestHeaders: Map<String, String>?,
        streamKeys: List<ContentProtection>?
    ): DataSource.Factory {
        return UpstreamFactory.createUpstreamFactory(
            PrismPlayerApi.player.context,
            null,
            requestHeaders.orEmpty()
        )
    }

    override fun createDownloader(request: DownloadRequest): Downloader {
        // The metadata may be null, and every later use of it goes through a safe call or is
        // caught.
        val downloadMeta = DownloadMeta.fromBytes(request.data)
        // The cache factory is keyed by the request id and used only by the library downloaders
        // below. The reflective downloaders receive the media item and metadata, not this factory.
        val exoCacheFactory = ExoCacheFactory.createCacheFactory(
            request.id,
            createDataSourceFactory(
                contentId = request.id,
                uri = request.uri,
                requestHeaders = downloadMeta?.requestHeaders,
                streamKeys = downloadMeta?.streamKeys
            )
        )

        // Copies the request fields so the library downloaders see the same URI, cache key, stream
        // keys and DRM key set id. The metadata string becomes the title.
        val mediaItem = MediaItem.Builder().apply {
            setMediaId(request.id)
            setUri(request.uri)
            setCustomCacheKey(request.customCacheKey)
            setMimeType(request.mimeType)
            setStreamKeys(request.streamKeys)
            setDrmKeySetId(request.keySetId)
            downloadMeta?.let {
                setMediaMetadata(MediaMetadata.Builder().setTitle(it.metadata).build())
            }
        }.build()

        // An explicit type in the metadata wins. Otherwise the type is inferred from the stream
        // format of the request URI.
        val downloadType = downloadMeta?.type
            ?: DownloadTypeResolver.typeOf(
                StreamFormat.fromUri(request.uri)
            )

        // The when is an expression with no else branch, so it must cover every DownloadType. A
        // new type needs a branch here.
        val downloader: Downloader = when (downloadType) {
            DownloadType.PROGRESSIVE -> ProgressiveDownloader(mediaItem, exoCacheFactory, PreLoader.getExecutor())
            DownloadType.DASH -> DashDownloader(mediaItem, exoCacheFactory, PreLoader.getExecutor())
            DownloadType.HLS -> HlsDownloader(
                mediaItem,
                exoCacheFactory,
                PreLoader.getExecutor()
            )

            // Example: for an NCG request with no NcgDownloader class present, the map lookup
            // returns null and !! throws NullPointerException. That exception is caught and
            // becomes an ErrorDownloader. Catching Throwable also covers exceptions thrown by the
            // reflective constructor.
            DownloadType.AUDIO_CLOUD, DownloadType.SHLS, DownloadType.NCG -> try {
                val downloaderConstructor = downloaderConstructors[downloadType]!!
                downloaderConstructor.newInstance(mediaItem, downloadMeta)
            } catch (e: Throwable) {
                ErrorDownloader(
                    IllegalStateException("Failed to instantiate downloader for download type: $downloadType", e)
                )
            }
        }

        return downloader
    }
}
