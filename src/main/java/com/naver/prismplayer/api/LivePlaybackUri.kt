/*
 * Picks the live playback endpoint as an HmacUri for an API stage; each endpoint is built lazily
 * from a NativeSupport key on first use, then reused.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.MediaApi
import com.naver.prismplayer.nativesupport.NativeSupport
import com.naver.prismplayer.utils.HmacUri
import com.naver.prismplayer.utils.toUri

internal object LivePlaybackUri {
    // dev
    private val DEV by lazy {
        // The development endpoint carries no HMAC key.
        HmacUri(NativeSupport.getKey(context, 62).toUri(), null as String?)
    }
    // stage
    private val STAGE by lazy {
        HmacUri(NativeSupport.getKey(context, 63).toUri()) { HmacKey.REAL }
    }
    // real
    private val RELEASE by lazy {
        HmacUri(NativeSupport.getKey(context, 64).toUri()) { HmacKey.REAL }
    }

    /**
     * Any stage other than DEVELOPMENT or CANDIDATE falls to RELEASE.
     */
    internal fun uriOf(apiStage: MediaApi.ApiStage): HmacUri = when (apiStage) {
        MediaApi.ApiStage.DEVELOPMENT ->
            DEV
        MediaApi.ApiStage.CANDIDATE ->
            STAGE
        else ->
            RELEASE
    }
}
