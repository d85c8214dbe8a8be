package calredex.recommend

/**
 * The recommend popup shown when a broadcast ends: its "more" link, its description and the
 * broadcasts it recommends; without any recommendation there is no popup.
 */
data class ReplayRecommendPopup(
    val linkUrl: String?,
    val description: String?,
    val recommends: List<RecommendPopupResult>?,
) {
    val isValid: Boolean
        get() = !recommends.isNullOrEmpty()
}
