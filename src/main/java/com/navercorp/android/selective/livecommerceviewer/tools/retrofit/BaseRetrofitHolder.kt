/*
 * Subclasses supply createRetrofit, usually through buildRetrofit, and callers read retrofit. The
 * field cached is filled at the first read and emptied by reset. An override of reset must call
 * super, or the cache is never cleared.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.retrofit

import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Holds one Retrofit per API host: built by [createRetrofit] on first use and again after
 * [reset], so a changed host or client takes effect at the next call.
 */
abstract class BaseRetrofitHolder {
    private var cached: Retrofit? = null

    /**
     * Builds once, then returns the same instance on later reads until reset.
     */
    val retrofit: Retrofit
        get() = cached ?: createRetrofit().also { cached = it }

    abstract fun createRetrofit(): Retrofit

    open fun reset() {
        cached = null
    }

    protected fun buildRetrofit(
        baseUrl: String,
        httpClient: OkHttpClient,
        converterFactory: Converter.Factory,
    ): Retrofit = create(baseUrl, httpClient, converterFactory)

    /**
     * Retrofit.Builder rejects, with IllegalArgumentException, a baseUrl whose path does not end
     * in a slash.
     */
    companion object {
        /** A Retrofit for [baseUrl] whose calls may return RxJava 2 types or be suspend functions. */
        fun create(baseUrl: String, httpClient: OkHttpClient, converterFactory: Converter.Factory): Retrofit =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }
}
