package com.naver.prismplayer.api.audioplatform

import com.google.gson.annotations.Expose

/**
 * [AudioDrm]에는 AudioPlatform에 DRM 콘텐츠 재생을 위해 필요한 파라미터들이 저장되어 있다.
 */
@Suppress("unused")
class AudioDrm @JvmOverloads constructor(
        @Expose
        val cdnUrl: String? = null,
        @Expose
        val license: ContentUri? = null,
        @Expose
        val cid: String? = null
)
