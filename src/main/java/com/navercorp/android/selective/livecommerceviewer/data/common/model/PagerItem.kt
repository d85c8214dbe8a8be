/*
 * Turns one pager list entry into a pager page. A page is reused when the same item already sits
 * beside the same paired item; otherwise a fresh viewer request is built from the item's link plus
 * extras.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import android.net.Uri
import app.url.CalreDexViewerUrlMaker.makeExternalViewerUrl2
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexPagerPage

/** One broadcast or clip of the pager's list, opened by its [linkUrl]. */
data class PagerItem(
    val id: Long = 0L,
    val linkUrl: String? = null,
    val available: Boolean? = null,
    val extras: Map<String, String>? = null,
) {
    /**
     * Derived on each read by parsing linkUrl, with a null link passed as an empty string.
     */
    val viewerType: LiveViewerType get() = CalreDexViewerRequestInfo(linkUrl.orEmpty()).viewerType

    /**
     * Only an explicit false makes the item unavailable; null counts as available.
     */
    val isAvailable: Boolean get() = available != false

    /**
     * A null or empty id returns this item unchanged; otherwise only linkUrl is rewritten, and a
     * null linkUrl stays null.
     */
    fun withExternalServiceId(externalServiceId: String?): PagerItem =
        if (externalServiceId.isNullOrEmpty()) this else copy(linkUrl = linkUrl?.makeExternalViewerUrl2(externalServiceId))

    /**
     * The page that shows this item, beside [pairedId]'s page: a page of [currentPagerList] that
     * already shows it there is kept, else a new one is made whose player is [playerId]. The page's
     * request keeps where the viewer was opened from, and carries [extras] as URL parameters.
     */
    fun toPagerPage(
        currentPagerList: List<CalreDexPagerPage>?,
        pairedId: Long?,
        playerId: Long,
        viewerRequestInfo: CalreDexViewerRequestInfo,
        extras: Map<String, String>?,
    ): CalreDexPagerPage {
        // Both id and pairedId must match, so the same item beside a different neighbour gets a
        // new page.
        currentPagerList?.firstOrNull { it.id == id && it.pairedId == pairedId }?.let { return it }
        val url = Uri.parse(linkUrl.orEmpty()).buildUpon().apply {
            // Parameters are appended, not replaced, so a key already in the link ends up twice.
            extras?.forEach { (key, value) -> appendQueryParameter(key, value) }
        }.build().toString()
        val requestInfo = CalreDexViewerRequestInfo(
            url,
            viewerRequestInfo.viewerTypeCode,
            viewerRequestInfo.entryCode,
            viewerRequestInfo.sourceCode,
            viewerRequestInfo.referrerCode,
        )
        return CalreDexPagerPage(id, pairedId, playerId, requestInfo)
    }
}
