/*
 * isValid and toRecyclerItems both read recommends and accept null: with no recommendations,
 * isValid is false and the row list is empty. Each recommendation becomes one row in list order,
 * and all rows share the same click callback.
 */
package calredex.recommend

import com.navercorp.android.selective.livecommerceviewer.ui.common.recommendpopup.CalreDexViewerRecommendPopupItem
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.RecyclerItem

/**
 * The recommend popup shown when a broadcast ends: its "more" link, its description and the
 * broadcasts it recommends; without any recommendation there is no popup.
 */
data class ReplayRecommendPopup(
    val linkUrl: String?,
    val description: String?,
    val recommends: List<RecommendPopupResult>?,
) {
    /**
     * Returns false for both a null list and an empty one.
     */
    val isValid: Boolean
        get() = !recommends.isNullOrEmpty()

    /** The popup's rows, each tap handed to [onClick]. */
    fun toRecyclerItems(onClick: (RecyclerItem<*>) -> Unit): List<RecyclerItem<*>> =
        recommends.orEmpty().map { CalreDexViewerRecommendPopupItem(it, onClick) }
}
