/*
 * Builds and runs HTTP calls on one shared OkHttp client. The factories and the String and Uri
 * extensions only create an HttpRequest, and nothing goes out until execute runs, either on the
 * calling thread or through executeAsSingle. execute may swap the URL for its signed form, then
 * builds the OkHttp request from the header map and logs under the tag. It reads the whole body
 * and turns any answer outside 2xx into HttpException.
 */
package com.naver.prismplayer.api

import android.net.Uri
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.utils.signUri
import io.reactivex.Single
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The API's HTTP client, on OkHttp. A request runs on [HttpRequest.execute] (blocking) or
 * [HttpRequest.executeAsSingle]; an answer outside 2xx fails with [HttpException].
 */
object Http {
    private const val CONTENT_TYPE = "Content-Type"

    /**
     * Created on first use by lazy, which locks by default, so every request shares one client,
     * its pools and OkHttp's default settings.
     */
    internal val client: OkHttpClient by lazy { OkHttpClient() }

    /** Request headers: the content type, then [headers], which win on the same name. */
    fun headers(contentType: String? = null, headers: Map<String, String>? = null): Map<String, String> =
        LinkedHashMap<String, String>().apply {
            // The content type is put first, so a key in headers with exactly the same name
            // replaces it, and LinkedHashMap keeps this insertion order.
            contentType?.let { put(CONTENT_TYPE, it) }
            headers?.let { putAll(it) }
        }

    /** [hmac] is the key that signs the URL (see signUri); [tag] names the request in the log. */
    fun get(url: String, headers: Map<String, String>? = null, hmac: String? = null, tag: String? = null) =
        HttpRequest("GET", url, headers.orEmpty(), null, hmac, tag)

    fun post(url: String, headers: Map<String, String>? = null, body: String, hmac: String? = null, tag: String? = null) =
        HttpRequest("POST", url, headers.orEmpty(), body, hmac, tag)

    /** A form-encoded body; a null value is sent empty. */
    fun formBody(vararg fields: Pair<String, String?>): String =
        fields.joinToString("&") { (name, value) -> "${encode(name)}=${encode(value.orEmpty())}" }

    /**
     * URLEncoder form-encodes in UTF-8, so a space becomes '+': formBody("a" to "x y", "b" to
     * null) gives "a=x+y&b=".
     */
    private fun encode(text: String) = URLEncoder.encode(text, "UTF-8")
}

class HttpRequest internal constructor(
    private val method: String,
    private val url: String,
    private val headers: Map<String, String>,
    private val body: String?,
    private val hmac: String?,
    private val tag: String?
) {
    fun execute(): HttpResponse {
        // With a key, the URL is parsed and replaced by signUri's result for that key; without one
        // it is sent as given.
        val signed = hmac?.let { signUri(Uri.parse(url), it).toString() } ?: url
        // The body's media type comes from the header map, matched without regard to case, taking
        // the first entry in map order; with no such header the body carries none.
        val contentType = headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value
        val request = Request.Builder()
            .url(signed)
            .headers(headers.toHeaders())
            .method(method, body?.toRequestBody(contentType?.toMediaTypeOrNull()))
            .build()
        tag?.let { Logger.debug(it, "$method $signed") }
        // use closes the response on both return and throw. A network failure comes out of execute
        // as IOException, and HttpException extends IOException, so one catch covers both.
        Http.client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            tag?.let { Logger.debug(it, "${response.code} $text") }
            // The body is read before this check, so a failed answer still carries its text in the
            // exception.
            if (!response.isSuccessful) {
                throw HttpException(response.code, text)
            }
            return HttpResponse(text, response.code)
        }
    }

    /**
     * fromCallable runs the blocking call anew on every subscription, on whatever scheduler
     * subscribes, and delivers a thrown exception as onError.
     */
    fun executeAsSingle(): Single<HttpResponse> = Single.fromCallable { execute() }
}

data class HttpResponse(val body: String, val responseCode: Int)

class HttpException(val code: Int, val body: String) : IOException("HTTP $code")

fun Uri.httpGet(headers: Map<String, String>? = null, hmac: String? = null, tag: String? = null) =
    Http.get(toString(), headers, hmac, tag)

fun String.httpGet(headers: Map<String, String>? = null, hmac: String? = null, tag: String? = null) =
    Http.get(this, headers, hmac, tag)

fun String.httpPost(headers: Map<String, String>? = null, body: String, hmac: String? = null, tag: String? = null) =
    Http.post(this, headers, body, hmac, tag)
