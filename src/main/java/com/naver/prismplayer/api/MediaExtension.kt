package com.naver.prismplayer.api

import android.net.Uri
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaApi
import com.naver.prismplayer.MediaInfo
import com.naver.prismplayer.api.playinfo.adSystemOf
import com.naver.prismplayer.utils.HmacUri

/**
 * 광고 요청이 설정되어 있지 않거나 비어 있을 때 override 한다
 */
internal fun Media.overrideAdRequestIfEmpty(adInformation: String?, adTagUrl: String?): Media {
    // An empty or null tag URL keeps the media unchanged, even when no ad request is set.
    if (adTagUrl != null && adTagUrl.isNotEmpty()) {
        val adRequestInfo = this.mediaAdRequest
        // An ad request that is already set and not empty is never replaced.
        if (adRequestInfo == null || adRequestInfo.isEmpty()) {
            // The builder yields a new Media, and the receiver stays as it was.
            return toBuilder().setMediaAdRequest(
                    MediaInfo(
                            adSystemOf(adInformation),
                            adTagUrl
                    )
            ).build()
        }
    }
    return this
}

/**
 * [MediaApi.ApiItem]을 [HmacUri]로 변환한다.
 *
 * @return [Uri]가 빈값이면 null반환, 아닌경우 [HmacUri] 반환
 */
internal fun MediaApi.ApiItem.toHmacUri(): HmacUri? = uri.takeIf { it != Uri.EMPTY }?.let {
    // An empty Uri gives null instead of a HmacUri with no address.
    HmacUri(it, hmacKey)
}
