/*
 * toPagerItems matches items to the viewer by id and swaps in the viewer's URL for every match. A
 * null contents list gives an empty list.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

/**
 * The pager API's answer: the broadcasts and clips to swipe through, the index of the one shown,
 * and the links that fetch the lists before and after this one.
 */
data class PagerResponse(
    val currentIndex: Int = 0,
    val contents: List<PagerItem>? = null,
    val previousLink: PagerLink? = null,
    val nextLink: PagerLink? = null,
) {
    /** The list's items; the one shown keeps the URL (and its parameters) it was opened with. */
    fun toPagerItems(viewerRequestInfo: CalreDexViewerRequestInfo): List<PagerItem> =
        contents.orEmpty().map { item ->
            if (item.id == viewerRequestInfo.viewerId) item.copy(linkUrl = viewerRequestInfo.url) else item
        }
}

/**
 * Holds the address of a neighbouring list.
 */
data class PagerLink(val url: String? = null)
