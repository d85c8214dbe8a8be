/*
 * Talks to the QoE server over Http. policy fetches a policy document and maps it into a Policy
 * with a fresh transaction id, and send posts a JSON body. Both wrap the request in a Single, with
 * applyIo before the work and applyMain after it. The two VisibleForTesting flags are read inside
 * PolicyMapper and change how the reporting URL is built.
 */
package com.naver.prismplayer.analytics.qoe

import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.naver.prismplayer.api.Http
import com.naver.prismplayer.api.HttpResponse
import com.naver.prismplayer.api.addPop
import com.naver.prismplayer.api.parseJson
import com.naver.prismplayer.utils.applyIo
import com.naver.prismplayer.utils.applyMain
import io.reactivex.Single
import io.reactivex.functions.Function

object QoeApi {
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    var preferQoeScheme: String? = null

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    var encodeHost = true

    fun policy(url: String, qualityType: String): Single<Policy> = addPop(url).let { apiUri ->
        val proto = Uri.parse(url)?.scheme ?: "https"
        val headers = Http.headers(
            contentType = "application/json;charset=UTF-8",
            headers = mapOf("Proto" to proto)
        )
        Http.get(apiUri, headers, tag = QoeAnalytics.TAG).executeAsSingle()
            .applyIo()
            .map(PolicyMapper(qualityType))
            .applyMain()
    }

    fun send(url: String, body: String): Single<HttpResponse> {
        val headers = Http.headers(contentType = "application/json;charset=UTF-8")
        // retry(2) resubscribes up to twice on error, so one POST can run three times before the
        // error reaches the caller.
        return Http.post(addPop(url), headers, body, tag = QoeAnalytics.TAG).executeAsSingle()
            .applyIo()
            .retry(2)
            .applyMain()
    }

    private class PolicyMapper(private val qualityType: String) : Function<HttpResponse, Policy> {
        override fun apply(response: HttpResponse): Policy =
            parseJson(response.body, QoePolicyResponse::class.java).qoePolicy.let {
                val url = Uri.Builder()
                    .scheme(preferQoeScheme ?: "https")
                    .apply {
                        // The host is percent-encoded but for its port separator, or taken as given.
                        if (encodeHost) {
                            encodedAuthority(Uri.encode(it.host.removeSuffix("/"), ":"))
                        } else {
                            encodedAuthority(it.host.removeSuffix("/"))
                        }
                    }
                    .appendEncodedPath(it.path.removePrefix("/"))
                    .toString()
                // The empty type is replaced in both copies below. The copies share qualityType,
                // timeTable and url and differ only in type.
                val policy = StatPolicy(qualityType, "", it.timeTable, url)
                // Each mapped response gets a new transaction id and the current time from now().
                Policy(
                    generateTransactionId(),
                    now(),
                    Tracking(
                        listOf(
                            policy.copy(type = "quality"),
                            policy.copy(type = "error")
                        )
                    )
                )
            }
    }

}
