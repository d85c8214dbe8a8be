package com.naver.prismplayer.offline

import android.net.Uri
import com.naver.prismplayer.ContentProtection
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.StreamFormat
import java.io.File
import org.json.JSONObject

/**
 * What a download request carries besides its address: its [type], where the file goes, the MD5
 * that it must have when done, the request headers, the title ([metadata]) and the content
 * protections of the stream.
 */
data class DownloadMeta(
    val uri: Uri,
    val outputFile: File? = null,
    val md5: String? = null,
    val type: DownloadType? = null,
    val requestHeaders: Map<String, String>? = null,
    val metadata: String? = null,
    val streamKeys: List<ContentProtection>? = null
) {
    companion object {
        /**
         * Reads the data of a download request: a UTF-8 JSON object with "uri" and optional
         * "outputFile", "md5", "type" (a [DownloadType] name), "requestHeaders" (an object),
         * "metadata" and "streamKeys" ([{"drmScheme": "widevine", "licenseUrl": ...}]). Null when
         * there is no such object.
         */
        @JvmStatic
        fun fromBytes(bytes: ByteArray?): DownloadMeta? = runCatching {
            val json = JSONObject(String(bytes ?: return null))
            DownloadMeta(
                uri = Uri.parse(json.getString("uri")),
                outputFile = json.optString("outputFile").takeIf { it.isNotEmpty() }?.let(::File),
                md5 = json.optString("md5").takeIf { it.isNotEmpty() },
                type = json.optString("type").takeIf { it.isNotEmpty() }?.let(DownloadType::valueOf),
                requestHeaders = json.optJSONObject("requestHeaders")?.let { headers ->
                    headers.keys().asSequence().associateWith { headers.getString(it) }
                },
                metadata = json.optString("metadata").takeIf { it.isNotEmpty() },
                streamKeys = json.optJSONArray("streamKeys")?.let { keys ->
                    (0 until keys.length()).map { keys.getJSONObject(it) }.map { key ->
                        ContentProtection(
                            DrmScheme.values().first { it.schemeName == key.getString("drmScheme") },
                            key.optString("licenseUrl").takeIf { it.isNotEmpty() }
                        )
                    }
                }
            )
        }.getOrNull()
    }
}

/** How a download is fetched. */
enum class DownloadType { PROGRESSIVE, DASH, HLS, AUDIO_CLOUD, SHLS, NCG }

object DownloadTypeResolver {
    /** The type of a stream that no request names: DASH and HLS by their manifests, else a file. */
    @JvmStatic
    fun typeOf(format: StreamFormat): DownloadType = when (format) {
        StreamFormat.DASH -> DownloadType.DASH
        StreamFormat.HLS -> DownloadType.HLS
        else -> DownloadType.PROGRESSIVE
    }
}
