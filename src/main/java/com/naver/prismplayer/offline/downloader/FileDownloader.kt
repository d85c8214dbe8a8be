/*
 * Downloads one URI over HTTP into a file, appending to any bytes already there so that an
 * interrupted download resumes. The DataSpec is fixed at construction, with the existing file
 * length as its start position. download opens it, restarting from zero if the server answers 416,
 * streams into the file in 8 KiB chunks, reports progress and checks an optional MD5 at the end.
 * cancel only sets a flag that the read loop checks between chunks, and remove deletes the file.
 */
package com.naver.prismplayer.offline.downloader

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Downloader
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.naver.prismplayer.offline.DownloadMeta
import com.naver.prismplayer.player.upstream.HttpDataSourceFactories
import com.naver.prismplayer.security.DataCodec
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A downloader for progressive streams.
 *
 * @property uri The uri of the media.
 * @property outputFile The media will be downloaded into this file.
 * @property dataSourceFactory A data source factory.
 */
internal class FileDownloader(
    val uri: Uri,
    val outputFile: File,
    val md5: String? = null,
    val dataSourceFactory: HttpDataSource.Factory = HttpDataSourceFactories.create(),
    val requestHeaders: Map<String, String> = emptyMap()
) : Downloader {
    /**
     * The media item's URI takes priority over the one stored in the metadata, whose request headers
     * go with the request; a null outputFile throws here.
     */
    constructor(mediaItem: MediaItem, downloadMeta: DownloadMeta) : this(
        mediaItem.localConfiguration?.uri ?: downloadMeta.uri,
        downloadMeta.outputFile!!,
        downloadMeta.md5,
        requestHeaders = downloadMeta.requestHeaders.orEmpty()
    )

    companion object {
        private const val BUFFER_SIZE = 8 * 1024
        // HTTP status for a range start past the resource's end. Here it signals that the resume
        // position is no longer valid.
        const val RANGE_NOT_SATISFIABLE_CODE = 416
    }

    /**
     * Atomic so that a cancel from another thread is seen by the read loop.
     */
    private val cancelled = AtomicBoolean(false)
    private val dataSpec: DataSpec

    /**
     * The start position is read once, here. Example: with a 1000-byte file on disk, the request
     * starts at byte 1000 even if the file later changes.
     */
    init {
        val dataSpecBuilder = DataSpec.Builder().apply {
            setUri(uri)
            setHttpRequestHeaders(requestHeaders)
            if (outputFile.exists()) {
                setPosition(outputFile.length())
            }
        }

        dataSpec = dataSpecBuilder.build()
    }

    /**
     * Returns the open result, which is the remaining length or -1 when it is unknown. On 416 the
     * partial file is deleted and the whole resource is requested again from 0 with no length
     * bound. Any other failure propagates.
     */
    private fun openAtResumePosition(dataSource: HttpDataSource): Long {
        return try {
            dataSource.open(dataSpec)
        } catch (e: Throwable) {
            if (!isRangeNotSatisfied(e)) { throw e }

            outputFile.delete()
            dataSource.open(dataSpec.buildUpon().setPosition(0).setLength(-1).build())
        }
    }

    @Throws(IOException::class)
    override fun download(listener: Downloader.ProgressListener?) {
        var dataSrc: HttpDataSource? = null
        try {
            dataSrc = dataSourceFactory.createDataSource()
            val resumeLength = openAtResumePosition(dataSrc)
            // Total size is the bytes on disk plus the remaining bytes. Example: 1000 on disk and
            // 4000 reported gives 5000. After the 416 restart the file is gone, so the total is
            // the full length.
            var expectedContentLength =
                if (resumeLength != -1L) outputFile.length() + resumeLength else -1L

            // Recreates the file and its parent directories when they are absent, including after
            // the 416 restart deleted it.
            if (!outputFile.exists()) {
                outputFile.parentFile?.mkdirs()
                outputFile.createNewFile()
            }
            // Counting starts at the bytes already on disk, so progress covers the whole file.
            var downloadedContentLength = outputFile.length()
            // Append mode keeps the resumed bytes.
            val outputStream = BufferedOutputStream(FileOutputStream(outputFile, true), BUFFER_SIZE)
            outputStream.use {
                val byteArray = ByteArray(BUFFER_SIZE)
                while (true) {
                    val resultLength = dataSrc.read(byteArray, 0, BUFFER_SIZE)
                    // Cancellation is checked after each read, so the chunk just read is dropped
                    // and the method returns normally without throwing.
                    if (resultLength <= 0 || cancelled.get()) {
                        break
                    }
                    downloadedContentLength += resultLength
                    outputStream.write(byteArray, 0, resultLength)
                    listener?.let {
                        notifyProgress(it, expectedContentLength, downloadedContentLength)
                    }
                }
                outputStream.flush()
            }
            // The MD5 is checked only when the download was not cancelled and an expected hash is
            // given. A mismatch deletes the file, so the next attempt starts from zero.
            if (!cancelled.get() && !md5.isNullOrEmpty() && md5 != DataCodec.md5(outputFile)) {
                outputFile.delete()
                throw IOException("MD5 checksum mismatch.")
            }
        } catch (e: Exception) {
            // IOException, InterruptedException and CancellationException pass through unchanged.
            // Anything else is wrapped to match the declared IOException.
            when (e) {
                is IOException, is InterruptedException, is CancellationException -> throw e
                else -> throw IOException(e)
            }
        } finally {
            // Close failures are swallowed so they cannot replace the exception already in flight.
            runCatching { dataSrc?.close() }
        }
    }

    private fun isRangeNotSatisfied(e: Throwable) =
        e is HttpDataSource.InvalidResponseCodeException && e.responseCode == RANGE_NOT_SATISFIABLE_CODE

    private fun notifyProgress(
        listener: Downloader.ProgressListener,
        contentLength: Long,
        position: Long
    ) {
        // The percentage is unknown while the content length is unknown.
        val percentDownloaded = when (contentLength) {
            -1L -> -1F
            // A zero length avoids division by zero. Example: a length of 5000 at position 2500
            // gives 50.
            0L -> 0F
            else -> position * 100F / contentLength
        }
        listener.onProgress(contentLength, position, percentDownloaded)
    }

    override fun cancel() {
        cancelled.set(true)
    }

    override fun remove() {
        outputFile.delete()
    }
}
