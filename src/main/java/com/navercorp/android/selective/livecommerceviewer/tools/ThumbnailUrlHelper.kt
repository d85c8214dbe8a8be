package com.navercorp.android.selective.livecommerceviewer.tools

import com.navercorp.android.selective.livecommerceviewer.tools.utils.ScreenMetrics
import org.apache.commons.lang3.StringUtils
import app.url.ServiceUrls
import app.url.UrlEncoder

/**
 * 라이브 시청용 이미지에 적용하는 썸네일 URL 을 생성하는 헬퍼 클래스입니다.
 */
object ThumbnailUrlHelper {

    const val THUMBNAIL_TYPE = "dthumb"
    private const val TYPE_PARAM_PREFIX = "type="
    private const val AMPERSAND = "&"
    private const val QUESTION_MARK = "?"
    private const val NULL_STRING = "null"

    /** 일반 모바일 화면에서 사용하는 기본 썸네일 타입 */
    const val DEFAULT_LOW_SIZE = "f180_180_q90"

    /** 태블릿 화면에서 사용하는 기본 썸네일 타입 */
    const val DEFAULT_HIGH_SIZE = "f180_180_q90"

    /**
     * 전달된 URL 을 프록시 썸네일 서버용 URL 로 변환합니다.
     * @param url 원본 URL
     * @param type 썸네일 타입
     */
    fun buildProxyUrl(
        url: String,
        type: String
    ): String {
        // An empty URL is returned as is rather than wrapped in a proxy URL.
        if (url.isEmpty()) return url

        val dquot = "\""
        val url_type = StringBuilder()
            .append(ServiceUrls.thumbnailServer)
            .append("/" + QUESTION_MARK + TYPE_PARAM_PREFIX + type)
        // The source URL is placed, unencoded, between encoded double quotes in the src parameter.
        url_type.append(
            AMPERSAND + "src=" +
                UrlEncoder.encode(dquot) +
                url +
                UrlEncoder.encode(dquot)
        )
        url_type.append("$AMPERSAND" + "service=selective")
        return url_type.toString()
    }

    /**
     * 전달된 이미지 URL 에 디바이스 종류별 썸네일 페러미터를 추가합니다.
     * @param imageUrl 원본 이미지 URL
     * @param mobileType 일반 모바일용 썸네일 타입
     * @param tabletType 태블릿용 썸네일 타입
     */
    fun appendSizeParam(
        imageUrl: String?,
        mobileType: String,
        tabletType: String = mobileType
    ): String? {
        // Blank URLs, and URLs that already carry "type=" without the selective service marker,
        // are returned unchanged.
        if (imageUrl.isNullOrBlank() || (lacksServiceParam(imageUrl) && hasTypeParam(imageUrl))) {
            return imageUrl
        }

        val urlBuilder = StringBuilder(imageUrl)
        // A URL containing THUMBNAIL_TYPE is taken to have a query already, so "&" is used. Any
        // URL that already contains "?" also gets "&". Any other URL gets "?".
        urlBuilder.append(
            if (imageUrl.contains(THUMBNAIL_TYPE) || imageUrl.contains(QUESTION_MARK)) AMPERSAND else QUESTION_MARK
        )
        urlBuilder.append(
            if (ScreenMetrics.isTablet()) {
                buildTypeParam(tabletType)
            } else {
                buildTypeParam(mobileType)
            }
        )
        return urlBuilder.toString()
    }

    /**
     * A blank type or the literal "null" adds no parameter, which can leave a trailing "?" or "&".
     */
    private fun buildTypeParam(type: String?): String =
        if (StringUtils.isBlank(type) || NULL_STRING == type) "" else TYPE_PARAM_PREFIX + type

    private fun hasTypeParam(imageUrl: String): Boolean = imageUrl.contains(TYPE_PARAM_PREFIX)

    private fun lacksServiceParam(imageUrl: String): Boolean = !imageUrl.contains("service=selective")

}
