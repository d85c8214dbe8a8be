/*
 * Builds a playable Media for one audio item from its manifest and source. loadMedia forwards
 * manifest and source fields to mediaOf. mediaOf signs the audio url, works out bitrate, codec and
 * display name, and attaches DRM protections, metadata, the cover and the API endpoints.
 * audioCloudMediaApiOf builds those endpoints by resolving each path against the same hmacUri
 * base. A missing audio info or url throws PlayerError, which is why both builders declare
 * @Throws.
 */
package com.naver.prismplayer.api.audioplatform

import com.naver.prismplayer.AudioAnalyticsParam
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaApi
import com.naver.prismplayer.MediaAssetSet
import com.naver.prismplayer.MediaInfo2
import com.naver.prismplayer.AudioMediaSource
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.ContentProtection
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.api.headerOf
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PlayerError
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.utils.HmacUri
import com.naver.prismplayer.utils.mediaStreamSetsOf
import com.naver.prismplayer.utils.normalizedOrNull
import com.naver.prismplayer.utils.signUri
import com.naver.prismplayer.utils.toBitrate
import com.naver.prismplayer.utils.toUriOrNull

/**
 * Fallback bitrate in kbps, used only when neither audioInfo.kbps nor the url's "kbps" query value
 * is present.
 */
private const val DEFAULT_AUDIO_BITRATE = 96

/**
 * hmacUri의 endpoint를 이용해 audio cloud에 필요한 적립, http header, query parameter를 생성합니다.
 */
internal fun audioCloudMediaApiOf(
        hmacUri: HmacUri,
        partnerKey: String,
        playHistoryParams: AudioPlayHistoryParams? = null,
        audioAnalyticsParam: AudioAnalyticsParam? = null,
        apiStage: MediaApi.ApiStage = MediaApi.ApiStage.RELEASE
): MediaApi {
    // Built once from the partner key and shared by the three logging items; the two play-history
    // items below get no headers.
    val defaultHeader = headerOf(partnerKey)

    // Each logging item appends the path as already encoded to the base uri, keeps the hmac key
    // and sends the analytics params, so a null audioAnalyticsParam gives null params.
    fun mediaApiDetailOf(path: String): MediaApi.ApiItem {
        return MediaApi.ApiItem(
                hmacUri.uri.buildUpon().appendEncodedPath(path).build(),
                hmacKey = hmacUri.hmacKey,
                params = audioAnalyticsParam?.toMap(),
                headers = defaultHeader
        )
    }
    // Mutable so that the play-history items can be added under their own keys when history params
    // exist.
    val apis = mutableMapOf(
            "AudioMediaApi@PlayCount" to mediaApiDetailOf("audioplogapiapp/pc"),
            "AudioMediaApi@PlayTime" to mediaApiDetailOf("audioplogapiapp/quality.html"),
            "AudioMediaApi@Event" to mediaApiDetailOf("audioplogapiapp/playlog")
    )
    // Without history params only the three logging endpoints are registered.
    if (playHistoryParams != null) {
        apis["AudioMediaApi@PlayHistoryRecord"] = MediaApi.ApiItem(
                hmacUri.uri.buildUpon()
                        .appendEncodedPath("audiopPlayHistory/users/me/logs/play-history")
                        .apply {
                            // Adds the "record" key with an empty value; this flag alone tells
                            // this item apart from the position item.
                            appendQueryParameter("record", "")
                            val playHistoryId = playHistoryParams.playHistoryId
                            // A null or empty playHistoryId leaves the parameter out instead of
                            // sending an empty id.
                            if (playHistoryId != null && playHistoryId.isNotEmpty()) {
                                appendQueryParameter("playHistoryId", playHistoryParams.playHistoryId)
                            }
                        }
                        .build(),
                hmacKey = hmacUri.hmacKey,
                params = playHistoryParams.toRecordBodyMap()
        )
        // Same path, hmac key and body as the record item, differing only in the "position" flag,
        // so a change to one usually has to be made to both.
        apis["AudioMediaApi@PlayHistoryPosition"] = MediaApi.ApiItem(
                hmacUri.uri.buildUpon()
                        .appendEncodedPath("audiopPlayHistory/users/me/logs/play-history")
                        .apply {
                            appendQueryParameter("position", "")
                            val playHistoryId = playHistoryParams.playHistoryId
                            if (playHistoryId != null && playHistoryId.isNotEmpty()) {
                                appendQueryParameter("playHistoryId", playHistoryParams.playHistoryId)
                            }
                        }
                        .build(),
                hmacKey = hmacUri.hmacKey,
                params = playHistoryParams.toRecordBodyMap()
        )
    }
    // apiStage is passed through unchanged and defaults to RELEASE.
    return MediaApi(extraApis = apis, apiStage = apiStage)
}

/**
 * A null source id becomes an empty content id through orEmpty, and the start position defaults to
 * 0 ms.
 */
@Throws(PlayerError::class)
internal fun AudioManifest.loadMedia(
    source: AudioMediaSource,
    hmacUri: HmacUri,
    initialPositionMs: Long = 0L
) : Media {
    return mediaOf(
        audioInfo = this.audioInfo,
        ail = this.ail,
        drmInfo = this.drmInfo,
        id = source.id.orEmpty(),
        title = source.title,
        description = source.description,
        coverUrl = source.coverUrl,
        playHistoryParams = source.playHistoryParams,
        audioAnalyticsParam = source.audioAnalyticsParam,
        hmacUri = hmacUri,
        partnerKey = source.partnerKey,
        serviceId = source.serviceId,
        initialPositionMs = initialPositionMs,
        apiStage = source.apiStage
    )
}

/**
 * Throws PlayerError when audioInfo is null or its url cannot be turned into a uri; every other
 * field has a fallback.
 */
@Throws(PlayerError::class)
private fun mediaOf(
        audioInfo: AudioInfo2?,
        ail: AudioInfraLog2?,
        drmInfo: DrmInfo?,
        id: String,
        title: String?,
        description: String?,
        coverUrl: String?,
        playHistoryParams: AudioPlayHistoryParams?,
        audioAnalyticsParam: AudioAnalyticsParam?,
        hmacUri: HmacUri,
        partnerKey: String,
        serviceId: Int?,
        initialPositionMs: Long,
        apiStage: MediaApi.ApiStage = MediaApi.ApiStage.RELEASE
): Media {
    // region MainUri (Required)
    audioInfo
            ?: throw PlayerError(PlayerError.Source.Type.SOURCE.code, "'AudioInfo' must not be null.")
    // The url is signed with the hmac key before use, so the kbps lookup below reads the query of
    // the signed uri. A null or unparsable url fails as a source error.
    val audioUri = audioInfo.url
            ?.toUriOrNull()
            ?.run { hmacUri.hmacKey?.let { signUri(this, it) } ?: this }
            ?: throw PlayerError(PlayerError.Source.Type.SOURCE.code, "Failed to parse 'uri'.")
    // Bitrate falls back from the info's kbps to the signed uri's "kbps" query value, then to 96.
    // A non-numeric query value makes toInt() throw NumberFormatException, which is not a
    // PlayerError.
    val bitrate = audioInfo.kbps
            ?: audioUri.getQueryParameter("kbps")?.toInt()
            ?: DEFAULT_AUDIO_BITRATE
    // A codec that normalizedOrNull rejects leaves mimeType null and drops the codec from the
    // display name.
    val codec = audioInfo.codec
            ?.normalizedOrNull()
    // Display name prefers ail.q, then "<codec>_<bitrate>k", then the bare bitrate; for example,
    // codec aac at 128 kbps with no q gives "aac_128k", and with no codec it gives "128".
    val deltaStream = ail?.q
            ?: codec?.run { "${codec}_${bitrate}k" }
            ?: bitrate.toString()
    // endregion

    fun mediaMetaOf() = MediaInfo2(
        contentId = id,
        title = title,
        description = description,
        adDataAddress = serviceId ?: ail?.sid ?: 0,
        groupId = "com.naver.audio2"
    )

    // Yields at most one protection. drmType is matched against the scheme names ignoring case,
    // and a null, empty or unknown type leaves the list empty, so the stream plays without DRM.
    fun contentProtections(): List<ContentProtection> {
        val protections = mutableListOf<ContentProtection>()
        if ((drmInfo != null) && drmInfo.drmType.isNullOrEmpty().not()) {
            when {
                drmInfo.drmType.equals(DrmScheme.WIDEVINE.schemeName, true) -> {
                    protections.add(
                        ContentProtection(
                            drmScheme = DrmScheme.WIDEVINE,
                            licenseUrl = drmInfo.licenseUrl
                        )
                    )
                }
                // Only NCG carries the license token, as its "token"; Widevine gets just the license
                // server.
                drmInfo.drmType.equals(DrmScheme.NCG.schemeName, true) -> {
                    // A null licenseToken leaves configuration null instead of an empty map.
                    protections.add(
                        ContentProtection(
                            drmScheme = DrmScheme.NCG,
                            licenseUrl = drmInfo.licenseUrl,
                            configuration = drmInfo.licenseToken?.let { mapOf("token" to it) }
                        )
                    )
                }
            }
        }

        return protections
    }

    val mediaBuilder = Media.MediaBuilder()
        .apply {
            // The initial position is set on the builder before the stream set and duration.
            setInitialPositionMs(initialPositionMs)
            // The media always carries exactly one stream whose track id is the content id.
            setMediaStreamSets(
                mediaStreamSetsOf(
                    MediaStream(
                        audioUri,
                        AudioTrack(
                            id = id,
                            bitrate = bitrate.toBitrate(),
                            displayName = deltaStream,
                            mimeType = codec?.let { "audio/${it}" },
                            codecs = audioInfo.objectType
                        ),
                        protections = contentProtections()
                    )
                )
            )
            // Duration is 0 when there is no infra log or it has no du value.
            setDurationInMsec(ail?.du ?: 0L)
        }
    // The cover is set only when coverUrl is non-empty and parses to a uri; otherwise it is null.
    mediaBuilder
        .setMediaMeta(mediaMetaOf())
        .setMediaResource(MediaAssetSet(cover = coverUrl.takeIf { it.isNullOrEmpty().not() }?.toUriOrNull()))
        .setMediaApi(audioCloudMediaApiOf(hmacUri, partnerKey, playHistoryParams, audioAnalyticsParam = audioAnalyticsParam, apiStage = apiStage))
    // This build serves only the empty-stream warning; the Media returned comes from a second
    // build of the same builder.
    mediaBuilder.build()
        .also {
            if (it.mediaStreamSets.isEmpty()) {
                Logger.w("com.naver.audio2", "mediaStreamSet is empty. meta = ${it.mediaMeta}")
            }
        }
    return mediaBuilder.build()
}
