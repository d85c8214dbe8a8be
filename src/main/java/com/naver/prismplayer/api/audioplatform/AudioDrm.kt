package com.naver.prismplayer.api.audioplatform

/**
 * [AudioDrm]에는 AudioPlatform에 DRM 콘텐츠 재생을 위해 필요한 파라미터들이 저장되어 있다.
 */
@Suppress("unused")
class AudioDrm @JvmOverloads constructor(
        @u3.a_2
        val cdnUrl: String? = null,
        @u3.a_2
        val license: ContentUri? = null,
        @u3.a_2
        val cid: String? = null
)
