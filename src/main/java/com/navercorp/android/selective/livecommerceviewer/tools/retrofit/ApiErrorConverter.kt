package com.navercorp.android.selective.livecommerceviewer.tools.retrofit

import com.google.gson.Gson
import com.google.gson.JsonParseException
import error.ErrorBody
import error.HttpStatus
import error.NetworkErrorType
import error.RetrofitError
import kotlinx.serialization.SerializationException
import retrofit2.HttpException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException

/**
 * Turns whatever an API call threw into the viewer's RetrofitError: an HTTP error keeps its status
 * and the error code and message of its JSON body; a transport or parse failure gets the matching
 * network error type as both status and error code.
 */
object ApiErrorConverter {

    fun convert(throwable: Throwable): RetrofitError = when (throwable) {
        is HttpException -> {
            val body = runCatching {
                Gson().fromJson(throwable.response()?.errorBody()?.string(), ErrorBody::class.java)
            }.getOrNull()
            RetrofitError(statusCode = throwable.code(), throwable = throwable).apply {
                body?.errorCode?.takeIf { it != 0 }?.let { errorCode = it }
                body?.message?.takeIf { it.isNotBlank() }?.let { message = it }
            }
        }
        is UnknownHostException -> networkError(HttpStatus.UNKNOWN_HOST, NetworkErrorType.UNKNOWN_HOST, throwable)
        is InterruptedIOException -> networkError(HttpStatus.TIMEOUT, NetworkErrorType.TIMEOUT, throwable)
        is IOException -> networkError(HttpStatus.NETWORK_ERROR, NetworkErrorType.NOT_CONNECTED_NETWORK, throwable)
        is JsonParseException, is SerializationException ->
            networkError(HttpStatus.JSON_PARSE, NetworkErrorType.JSON_PARSE, throwable)
        else -> RetrofitError(throwable = throwable)
    }

    private fun networkError(status: HttpStatus, type: NetworkErrorType, throwable: Throwable) =
        RetrofitError(statusCode = status.code, errorCode = type.code, throwable = throwable)
}
