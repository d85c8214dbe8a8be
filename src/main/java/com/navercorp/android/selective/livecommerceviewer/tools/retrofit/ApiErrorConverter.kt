/*
 * Maps any Throwable from an API call to one RetrofitError. An HTTP response is read for its
 * status and error body, known network failures get fixed status and error-type codes, and
 * anything else keeps only the throwable. The only state is the shared Gson instance.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.retrofit

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import error.ErrorBody
import error.HttpStatus
import error.NetworkErrorType
import error.RetrofitError
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns what an API call failed with into a [RetrofitError]: an HTTP error keeps its status and
 * the error code and message of its JSON body; a network failure gets the status and network
 * error type of its kind. A missing or zero error code stays null.
 */
object ApiErrorConverter {

    private val gson = Gson()

    /**
     * Order matters: SocketTimeoutException, UnknownHostException and MalformedJsonException are
     * all IOExceptions, so they must be tested before the IOException branch. Null falls to else.
     */
    fun convert(throwable: Throwable?): RetrofitError = when (throwable) {
        is HttpException -> fromHttp(throwable)
        is SocketTimeoutException -> network(throwable, HttpStatus.TIMEOUT, NetworkErrorType.TIMEOUT)
        is UnknownHostException -> network(throwable, HttpStatus.UNKNOWN_HOST, NetworkErrorType.UNKNOWN_HOST)
        is JsonParseException, is MalformedJsonException ->
            network(throwable, HttpStatus.JSON_PARSE, NetworkErrorType.JSON_PARSE)
        is IOException -> network(throwable, HttpStatus.NETWORK_ERROR, NetworkErrorType.NOT_CONNECTED_NETWORK)
        else -> RetrofitError(throwable = throwable)
    }

    private fun network(throwable: Throwable, status: HttpStatus, type: NetworkErrorType) =
        RetrofitError(statusCode = status.code, errorCode = type.code, throwable = throwable)

    private fun fromHttp(exception: HttpException): RetrofitError {
        // A missing, unreadable or non-JSON error body leaves body null instead of throwing.
        // string() consumes the body, so it cannot be read again afterwards.
        val body = runCatching {
            exception.response()?.errorBody()?.string()?.let { gson.fromJson(it, ErrorBody::class.java) }
        }.getOrNull()
        val error = RetrofitError(statusCode = exception.code(), throwable = exception)
        // For a 404 with {"errorCode":0,"message":" "}, only the 404 status is set; errorCode and
        // message keep RetrofitError's defaults.
        body?.errorCode?.takeIf { it != 0 }?.let { error.errorCode = it }
        body?.message?.takeIf { it.isNotBlank() }?.let { error.message = it }
        return error
    }
}
