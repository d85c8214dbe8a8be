package com.garnotra.ec.live.naver

import android.net.Uri
import android.text.TextUtils

/**
 * 샵라이브 URL 생성 유틸리티
 */
internal object CalreDexUriBuilder {

    /**
     * 방송 URL 경로에서 숫자로 된 방송 ID 추출
     */
    private fun extractBroadcastId(broadcastUrl: String): String {
        var broadcastId = ""
        Uri.parse(broadcastUrl).path?.let { sPath ->
            sPath.split("/").let { lstPath ->
                broadcastId = lstPath.last()
                // Example: "/live/123/abc" ends in "abc", so the loop keeps the last all-digit
                // segment, "123". isDigitsOnly("") is true, so a trailing slash makes the empty
                // last segment count and returns "".
                if (!TextUtils.isDigitsOnly(broadcastId))
                    for (s in lstPath) {
                        if (TextUtils.isDigitsOnly(s)) {
                            broadcastId = s
                        }
                    }
            }
        }
        return broadcastId
    }

    private fun getCalreDexUriBuilder(domain: String): Uri.Builder {
        return Uri.Builder()
            .scheme("https")
            .authority(domain)
            .appendPath("m")
            .appendPath("apps")
            .appendPath("navershoppinglive")
    }

    /**
     * 방송 목록 목록보기 URL 생성
     * @param domain 쇼핑몰 도메인
     * @return 방송 목록 목록보기 URL
     */
    fun getListUrl(domain: String): Uri {
        return getCalreDexUriBuilder(domain)
            .appendPath("naver_lives_list_detail.html")
            .build()
    }

    /**
     * 내용보기 URL 생성
     * @param broadcastId 방송 ID
     * @param domain 쇼핑몰 도메인
     * @return 내용보기 URL
     */
    fun getPreviewUri(broadcastId: Long, domain: String): Uri? {
        return getCalreDexUriBuilder(domain)
            .appendPath("naver_lives_preview.html")
            .appendQueryParameter("broadcastId", broadcastId.toString())
            .build()
    }

    /**
     * 리디렉션 URL 생성
     */
    fun getRedirectUri(broadcastUrl: String, domain: String): Uri {
        val builder = getCalreDexUriBuilder(domain)
            .appendPath("naver_mobile_redirect.html")

        val broadcastId = extractBroadcastId(broadcastUrl)
        // A blank ID, for example from a trailing slash, gives a redirect URL with no broadcast_id
        // parameter.
        if (broadcastId.isNotBlank()) {
            builder.appendQueryParameter("broadcast_id", broadcastId)
        }

        return builder.build()
    }

    /**
     * 플레이어 URL 생성
     */
    fun getPlayerUri(broadcastId: String, playMode: String, domain: String): Uri {
        return  getCalreDexUriBuilder(domain)
            .appendPath("naver_lives_Player.html")
            .appendQueryParameter("broadcastId", broadcastId)
            .appendQueryParameter("playMode", playMode)
            .build()
    }
}
