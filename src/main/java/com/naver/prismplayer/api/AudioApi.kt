/*
 * Builds and sends the audio platform's HTTP requests as RxJava Singles: fetching a play or
 * download manifest, reading and writing play-history positions, and posting event, play-count and
 * play-quality logs. Each request starts from the partner header map or from caller-supplied extra
 * headers, and passes the optional hmac to the Http helpers. Each request is tagged for logging
 * only while the Logger is enabled. Manifest and history-position responses are mapped through
 * ManifestMapper and HistoryPositionMapper. The other calls return the raw HttpResponse for the
 * caller to inspect.
 */
package com.naver.prismplayer.api

import android.net.Uri
import android.os.Build
import com.naver.prismplayer.AudioAnalyticsParam
import com.naver.prismplayer.analytics.audio.AudioEventPayload
import com.naver.prismplayer.api.audioplatform.AudioLog
import com.naver.prismplayer.api.audioplatform.AudioManifest
import com.naver.prismplayer.api.audioplatform.AudioPlayCount
import com.naver.prismplayer.api.audioplatform.AudioPlayQuality
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.utils.Base64Utils
import com.naver.prismplayer.utils.disposeOnDisposable
import io.reactivex.Single
import org.json.JSONObject

/**
 * Evaluated the first time headerOf runs and then cached, so the player must be able to report its
 * app version by the first manifest request.
 */
private val appVersion: String by lazy {
    PrismPlayerApi.player.appVersion()
}

/**
 * The version header joins the OS release, app version and SDK version with '|' separators, each
 * behind its own prefix.
 */
internal fun headerOf(partnerKey: String) = mapOf(
    "x-audiop-partner-key" to partnerKey,
    "x-audiop-partner-ver" to "os-Android ${Build.VERSION.RELEASE}|appv-${appVersion}|audiop-player-sdkv-android-${PrismPlayerApi.version}"
)

internal fun requestAudioManifest(
        audioId: String,
        baseUri: Uri,
        hmac: String?,
        partnerKey: String,
        kps: String? = null,
        extra: String? = null,
        headers: Map<String, String>? = null,
        download: Boolean = false,
        drm: Boolean = false
): Single<AudioManifest> {
    // Copied into a mutable map so caller headers can be merged; putAll runs after the defaults,
    // so a caller entry with the same key replaces the partner header.
    val header = headerOf(partnerKey).toMutableMap()
    if (headers?.isNotEmpty() == true) {
        header.putAll(headers)
    }
    // Download and play use different path roots, and audioId is appended as already-encoded text;
    // for example download=true, drm=true and audioId A give
    // .../audiopdownloadapiapp/download/app/audio/A/drm.
    val requestBuilder = baseUri.buildUpon().apply {
        if (download) {
            appendEncodedPath("audiopdownloadapiapp/download/app/audio/$audioId")
            // The drm flag is read only inside the download branch, so it has no effect on play
            // requests.
            if (drm) {
                appendPath("drm")
            }
        } else {
            appendEncodedPath("audiopplayapiapp/play/app/audio/$audioId")
        }
        // Null or empty values add no query parameter; kps is sent under the parameter name kbps.
        if (!kps.isNullOrEmpty()) {
            appendQueryParameter("kbps", kps)
        }
        if (!extra.isNullOrEmpty()) {
            appendQueryParameter("extra", extra)
        }
    }
    val url = requestBuilder.build()
    // A deserialization failure in ManifestMapper is rethrown and so reaches subscribers as an
    // error on the returned Single.
    return url.httpGet(
        Http.headers(headers = header),
        hmac,
        tag = logWith("Audio@Manifest")
    ).executeAsSingle()
        .map(ManifestMapper)
        .disposeOnDisposable()
}

internal fun requestAudioHistoryPositionMs(
        baseUri: Uri,
        hmac: String?,
        contentsId: String,
        playHistoryId: String?,
        extraHeaders: Map<String, String> = emptyMap()

): Single<Long> {
    val requestBuilder = baseUri.buildUpon()
    requestBuilder.appendEncodedPath("audiopPlayHistory/users/me/contents")
    Base64Utils.appendQuery(requestBuilder, "position", "")
    Base64Utils.appendQueryPair(requestBuilder,
        "contentsIds" to contentsId
    )
    // playHistoryId is added only when it is non-null and non-empty; otherwise the query carries
    // only position and contentsIds.
    if (playHistoryId?.isNotEmpty() == true) {
        Base64Utils.appendQuery(requestBuilder, "playHistoryId", playHistoryId)
    }
    val url = requestBuilder.build().toString()
    // Any request or mapping error becomes position 0, so a caller sees the same result for a
    // failure as for content with no saved position.
    return Http.get(url,
        headers = Http.headers(
            contentType = "application/json",
            headers = extraHeaders
        ),
        hmac = hmac,
        tag = logWith("Audio@getAudioHistoryPosition")
    ).executeAsSingle()
            .map(HistoryPositionMapper)
            .onErrorReturnItem(0)
}

internal fun sendAudioHistoryPosition(
        baseUri: String,
        hmac: String?,
        playPosition: Double,
        isComplete: Boolean,
        body: Map<String, String>,
        extraHeaders: Map<String, String> = emptyMap()
): Single<HttpResponse> {
    // The caller's string map forms the base object; playPosition and isComplete are put
    // afterwards, so they replace any same-named keys in body.
    val jsonBody = JSONObject(body).apply {
        put("playPosition", playPosition)
        put("isComplete", isComplete)
    }

    return baseUri.httpPost(
        headers = Http.headers(contentType = "application/json", headers = extraHeaders),
        body = jsonBody.toString(),
        hmac = hmac,
        tag = logWith("Audio@HistoryPosition")
    ).executeAsSingle()
}

internal fun sendAudioHistoryRecord(
        baseUri: String,
        hmac: String?,
        body: Map<String, String>,
        extraHeaders: Map<String, String> = emptyMap()

): Single<HttpResponse> =
    baseUri.httpPost(
        headers = Http.headers(contentType = "application/json", headers = extraHeaders),
        body = JSONObject(body).toString(),
        hmac = hmac,
        tag = logWith("Audio@HistoryRecord")
    ).executeAsSingle()

internal fun sendAudioEvent(
        cpContentId: String,
        audioId: String?,
        payload: AudioEventPayload,
        baseUri: String,
        hmac: String?,
        extraHeaders: Map<String, String> = emptyMap()
): Single<HttpResponse> {
    Logger.debug("Audio@EventLog", "sendAudioEvent cpContentId = $cpContentId, audioId = $audioId, payload = $payload")
    val body = toJson(payload)
    // audioIds is added only when audioId is non-empty; both ids are inserted into the URL by
    // string templating.
    val url: String = if (audioId.isNullOrEmpty()) {
        "$baseUri?cpContentIds=$cpContentId"
    } else {
        "$baseUri?cpContentIds=$cpContentId&audioIds=$audioId"
    }
    return url.httpPost(
        headers = Http.headers(contentType = "application/json", headers = extraHeaders),
        body = body,
        hmac = hmac,
        tag = logWith("Audio@EventLog")
    ).executeAsSingle()
}

internal fun sendAudioPlayCount(
        audioLog: AudioLog,
        baseUri: String,
        hmac: String?,
        audioAnalyticsParam: AudioAnalyticsParam,
        extraHeaders: Map<String, String> = emptyMap()
): Single<HttpResponse> {
    Logger.debug("Audio@PlayCount", "sendAudioPlayCount data = $audioLog")
    val serviceId = audioLog.serviceId
    val playCnt = audioLog.audioId
    val pid = audioAnalyticsParam.playerId()
    val cpnc = audioAnalyticsParam.contentsProviderCode()
    // Sent as a form body with a single field p that holds the JSON of AudioPlayCount.
    val body = Http.formBody(
        "p" to toJson(AudioPlayCount(playCnt, serviceId, pid, cpnc))
    )
    return baseUri.httpPost(
        headers = Http.headers(
            contentType = "application/x-www-form-urlencoded",
            headers = extraHeaders
        ),
        body = body,
        hmac = hmac,
        tag = logWith("Audio@PlayCount")
    ).executeAsSingle()
}

internal fun sendAudioPlayQuality(
        audioLog: AudioLog,
        baseUri: String,
        hmac: String?,
        audioAnalyticsParam: AudioAnalyticsParam,
        extraHeaders: Map<String, String> = emptyMap()
): Single<HttpResponse> {
    Logger.debug("Audio@PlayQuality", "sendAudioPlayQuality data = $audioLog")

    // The quality list always holds exactly one entry, built from the current log; numeric log
    // fields are turned into strings through templates.
    val body = Http.formBody("p" to toJson(
        AudioPlayQuality(
            serviceId = audioLog.serviceId,
            playCnt = audioLog.audioId,
            uiTime = "${audioLog.duration}",
            playTime = "${audioLog.it}",
            realTime = "${audioLog.st}",
            quality = listOf(
                AudioPlayQuality.Quality(
                    playQuality = audioLog.quality,
                    playTime = "${audioLog.wt}",
                    buffCnt = "${audioLog.qit}"
                )
            ),
            cdn = audioLog.ct,
            macAdCode = audioLog.ns,
            playerId = audioAnalyticsParam.playerId(),
            contentsProviderCd = audioAnalyticsParam.contentsProviderCode()
        )
    ))

    return baseUri.httpPost(
        headers = Http.headers(
            contentType = "application/x-www-form-urlencoded",
            headers = extraHeaders
        ),
        body = body,
        hmac = hmac,
        tag = logWith("Audio@PlayQuality")
    ).executeAsSingle()
}

// Passes the request tag on only while logging is enabled.
private fun logWith(tag: String): String? {
    return if (Logger.isEnabled()) tag else null
}

private const val TAG = "AudioApi"
