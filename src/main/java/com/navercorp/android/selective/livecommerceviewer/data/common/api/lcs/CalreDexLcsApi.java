/*
 * Retrofit calls that GET a URL the caller supplies and ignore the body, either through RxJava or
 * as a Kotlin suspend function.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.lcs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Deprecated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CalreDexLcsApi {

    @Deprecated(message = "아래 메서드 사용해주세요")
    @NotNull
    @GET
    io.reactivex.Flowable<Unit> requestLce(@Url @NotNull String url);

    /**
     * The Continuation parameter and Object return are how a Kotlin suspend function looks from
     * Java; the caller gets the whole Response, including its status.
     */
    @Nullable
    @GET
    Object requestLcs(
        @Url @NotNull String url,
        @NotNull Continuation<? super Response<Unit>> continuation
    );
}
