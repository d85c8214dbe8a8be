/*
 * Mirrors the replay popup for short clips, and both members handle a null recommends list.
 * isValid is false exactly when toRecyclerItems would return no rows. Each clip row is built with
 * the same click callback, in the list's order.
 */
package calredex.recommend

import com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup.CalreDexViewerRecommendPopupShortClipItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem

/**
 * The recommend popup shown when a short clip is left: its "more" link, its description and the
 * clips it recommends; without any recommendation there is no popup.
 */
data class ShortClipRecommendPopup(
    val linkUrl: String?,
    val description: String?,
    val recommends: List<CalreDexViewerRecommendPopupShortClipResult>?,
) {
    /**
     * Returns false for a null list as well as an empty one.
     */
    val isValid: Boolean
        get() = !recommends.isNullOrEmpty()

    /** The popup's rows, each tap handed to [onClick]. */
    fun toRecyclerItems(onClick: (RecyclerItem<*>) -> Unit): List<RecyclerItem<*>> =
        recommends.orEmpty().map { CalreDexViewerRecommendPopupShortClipItem(it, onClick) }
}
