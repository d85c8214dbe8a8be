/*
 * Resolves the VOD play endpoint as an HmacUri from API stage, API version and region, choosing
 * among three lazily built stage-to-endpoint maps. Version 3 uses one map for every region, and
 * any other version uses a v2 map, Japanese or default, chosen by region. hmacOf reads its key
 * from the v2 lookup under the current default region.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.MediaApi
import com.naver.prismplayer.nativesupport.NativeSupport
import com.naver.prismplayer.utils.DefaultRegion
import com.naver.prismplayer.utils.HmacUri
import com.naver.prismplayer.utils.toUri

internal object VodPlayUri {
    /**
     * API v2
     */
    private val playApi2Map by lazy {
        // Built once on first access, and every entry is given a null HMAC key.
        mapOf(
            MediaApi.ApiStage.DEVELOPMENT to HmacUri(NativeSupport.getKey(context, 50).toUri(), null as String?),
            MediaApi.ApiStage.CANDIDATE to HmacUri(NativeSupport.getKey(context, 51).toUri(), null as String?),
            MediaApi.ApiStage.RELEASE to HmacUri(NativeSupport.getKey(context, 52).toUri(), null as String?)
        )
    }

    /**
     * API v2 (Japan)
     */
    private val japanPlayApi2Map by lazy {
        mapOf(
            MediaApi.ApiStage.DEVELOPMENT to HmacUri(NativeSupport.getKey(context, 53).toUri(), null as String?),
            MediaApi.ApiStage.CANDIDATE to HmacUri(NativeSupport.getKey(context, 54).toUri(), null as String?),
            MediaApi.ApiStage.RELEASE to HmacUri(NativeSupport.getKey(context, 55).toUri(), null as String?)
        )
    }

    /**
     * API v3
     */
    private val playApi3Map by lazy {
        mapOf(
            MediaApi.ApiStage.DEVELOPMENT to HmacUri(NativeSupport.getKey(context, 56).toUri(), null as String?),
            MediaApi.ApiStage.CANDIDATE to HmacUri(NativeSupport.getKey(context, 57).toUri(), null as String?),
            MediaApi.ApiStage.RELEASE to HmacUri(NativeSupport.getKey(context, 58).toUri(), null as String?)
        )
    }

    /**
     * VOD API 2의 HMAC 키를 가져온다
     */
    fun hmacOf(apiStage: MediaApi.ApiStage): String? = uriOf(apiStage, 2)?.hmacKey

    /**
     * VOD API에 따른 [HmacUri]를 제공한다.
     * @param apiStage API STAGE
     * @param version API 버전
     * @param region API REGION
     */
    fun uriOf(apiStage: MediaApi.ApiStage, version: Int, region: String? = DefaultRegion.current()): HmacUri? {
        // Version 3 ignores region; other numbers, such as 1 or 4, are not rejected and fall
        // through to the v2 maps.
        if (version == 3) {
            return playApi3Map[apiStage]
        }

        return if (DefaultRegion.isJapan(region)) {
            japanPlayApi2Map[apiStage]
        } else {
            playApi2Map[apiStage]
        }
    }
}
