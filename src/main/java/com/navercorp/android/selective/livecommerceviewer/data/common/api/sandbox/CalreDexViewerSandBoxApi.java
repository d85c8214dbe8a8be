/*
 * Retrofit interface for viewer start-up data and for product actions inside a broadcast. Each
 * call returns an RxJava Single or Completable, which sends the request when it is subscribed. The
 * relative paths are resolved against the base URL of the Retrofit instance that creates this
 * interface. The product calls put broadcastId and productKey into the path, and the POST calls
 * also send a body built by the caller, so that caller sets its content type and encoding.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.api.sandbox;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ExternalLinkTrack;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductGiftResponse;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductOrderResponse;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response.ProductOptionSelectResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Deprecated;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import config.ConfigurationResponse;

/**
 * Marked for removal; the message names a repository that still uses it, so that use has to go
 * before the interface can be deleted.
 */
@Deprecated(message = "제거 예정, CalreDexViewerBeforeStartingRepository에서 사용중")
public interface CalreDexViewerSandBoxApi {

    @NotNull
    @GET("v5/configurations/init-config")
    Single<ConfigurationResponse> requestInitConfigurations();

    /**
     * Retrofit leaves out any query parameter whose argument is null, so callers pass only the
     * values they have.
     */
    @NotNull
    @GET("v1/configurations/external-link-track")
    Single<ExternalLinkTrack> requestExternalLinkTrack(
        @Query("fm") @Nullable String fm,
        @Query("sn") @Nullable String sn,
        @Query("ea") @Nullable String ea,
        @Query("slCtx") @Nullable String slCtx
    );

    @NotNull
    @GET("v1/users")
    Single<UserResult> requestUsers();

    @NotNull
    @GET("v1/broadcasts/{broadcastId}/products/{productKey}/shopping")
    Single<ProductOptionSelectResponse> requestProductOptionSelect(
        @Path("broadcastId") long broadcastId,
        @Path("productKey") @NotNull String productKey
    );

    /**
     * A Completable reports only success or failure, so nothing from the response body is read.
     */
    @NotNull
    @POST("v1/broadcasts/{broadcastId}/products/{productKey}/logEye")
    Completable requestProductOnEye(
        @Path("broadcastId") long broadcastId,
        @Path("productKey") @NotNull String productKey,
        @Body @NotNull RequestBody requestBody
    );

    /**
     * Purchase and cart both decode to ProductOrderResponse, so one handler can read either
     * result.
     */
    @NotNull
    @POST("v1/broadcasts/{broadcastId}/products/{productKey}/purchase")
    Single<ProductOrderResponse> requestProductOnPurchase(
        @Path("broadcastId") long broadcastId,
        @Path("productKey") @NotNull String productKey,
        @Body @NotNull RequestBody requestBody
    );

    @NotNull
    @POST("v1/broadcasts/{broadcastId}/products/{productKey}/gift")
    Single<ProductGiftResponse> requestProductOnGift(
        @Path("broadcastId") long broadcastId,
        @Path("productKey") @NotNull String productKey,
        @Body @NotNull RequestBody requestBody
    );

    @NotNull
    @POST("v1/broadcasts/{broadcastId}/products/{productKey}/cart")
    Single<ProductOrderResponse> requestProductOnCart(
        @Path("broadcastId") long broadcastId,
        @Path("productKey") @NotNull String productKey,
        @Body @NotNull RequestBody requestBody
    );
}
