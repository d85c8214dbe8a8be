/*
 * Maps a Throwable to a Single: an HttpException becomes a successful (status code, body) pair,
 * and any other error is emitted again unchanged.
 */
package com.naver.prismplayer.api

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal object HttpErrorMapper : Function<Throwable, SingleSource<out Pair<Int, String>>> {
    override fun apply(e: Throwable): SingleSource<out Pair<Int, String>> {
        return if (e is HttpException) {
            Single.just(e.code to e.body)
        } else {
            Single.error(e)
        }
    }
}
