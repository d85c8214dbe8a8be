package com.navercorp.android.selective.livecommerceviewer.data.common.api.lcs;

import ka.l_2;
import ka.m_2;

import kotlin.Deprecated;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CalreDexLcsApi {

    @Deprecated(message = "아래 메서드 사용해주세요")
    @l_2
    @GET
    io.reactivex.l_2<Unit> requestLce(@Url @l_2 String url);

    /**
     * Suspend form: the continuation parameter makes Retrofit run this as a coroutine, and it
     * returns the raw Response so the caller can check the status.
     */
    @m_2
    @GET
    Object requestLcs(
        @Url @l_2 String url,
        @l_2 Continuation<? super Response<Unit>> continuation
    );
}
