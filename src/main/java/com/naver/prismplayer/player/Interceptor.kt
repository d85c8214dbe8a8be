package com.naver.prismplayer.player

import android.net.Uri

/** Rewrites media requests before they go out: each interceptor may change the request or answer it. */
interface Interceptor {
    data class Request(val uri: Uri, val headers: Map<String, String> = emptyMap())

    data class Response2(val request: Request, val uri: Uri = request.uri, val headers: Map<String, String> = request.headers)

    fun intercept(request: Request, next: (Request) -> Response2): Response2
}

/** An [Interceptor] written as a block. */
class RequestInterceptors(
    private val block: (request: Interceptor.Request, next: (Interceptor.Request) -> Interceptor.Response2) -> Interceptor.Response2
) : Interceptor {
    override fun intercept(request: Interceptor.Request, next: (Interceptor.Request) -> Interceptor.Response2) =
        block(request, next)
}
