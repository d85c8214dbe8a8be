package com.navercorp.android.selective.livecommerceviewer.tools

import links.UrlMatcher

/**
 * 쇼핑라이브 정보 URL 여부를 판별하는 유틸 클래스입니다.
 */
object CalreDexInfoUrlChecker {

    private const val HOST_KEYWORD = "shoppingliveinfo"

    /**
     * 전달받은 URL이 쇼핑라이브 정보 URL인지 여부를 반환합니다.
     *
     * @param url 검사 대상 URL
     * @return `true`이면 쇼핑라이브 정보 URL입니다.
     */
    fun isCalreDexInfoUrl(url: String): Boolean {
        // Matches by keyword through UrlMatcher rather than comparing the host exactly.
        return UrlMatcher.containsKeyword(url, HOST_KEYWORD)
    }
}
