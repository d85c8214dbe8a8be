/*
 * Carries the viewer details that a web page needs to send the user back, written as a query
 * string whose values are joined without encoding. For example, viewerType "shop", liveId 7,
 * shortClipId null and externalServiceId "" give viewerType=shop&liveId=7. liveId always appears,
 * because its text is never empty.
 */
package params

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo

/**
 * What a web page needs to send the user back to the viewer it was opened from.
 */
data class ReturnParams(
    val viewerType: String,
    val liveId: Long,
    val shortClipId: String?,
    val externalServiceId: String?
) {
    /** `key=value` pairs joined with `&`; empty values are left out. */
    fun toQueryString(): String = listOf(
        "viewerType" to viewerType,
        "liveId" to liveId.toString(),
        "shortClipId" to shortClipId,
        "externalServiceId" to externalServiceId
    ).filterNot { it.second.isNullOrEmpty() }
        .joinToString("&") { "${it.first}=${it.second}" }

    companion object {
        /**
         * Copies the four fields from the request info, taking the viewer type's own string rather
         * than the type itself.
         */
        fun from(requestInfo: CalreDexViewerRequestInfo) = ReturnParams(
            viewerType = requestInfo.viewerType.viewerType,
            liveId = requestInfo.liveId,
            shortClipId = requestInfo.clipId,
            externalServiceId = requestInfo.externalServiceId
        )
    }
}
