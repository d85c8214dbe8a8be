package shortclip

/**
 * One short clip as `v1/shortclip/{shortclipId}` sends it: what it is, whose channel it belongs to,
 * its status and how often the page polls it.
 */
data class ShortClipResult(
    val clipId: Long?,
    val vid: String?,
    val title: String?,
    val description: String?,
    val clipStatus: ClipStatus?,
    val statUniqueId: String?,
    val pollingInterval: Long?,
    val dtPollingInterval: Long?,
    val channelId: Long?,
    val channelName: String?,
    val channelLinkUrl: String?,
    val overlayText: String?,
    val hasProductTip: Boolean?,
    val productTipTitle: String?,
    val isVodDescriptionOpen: Boolean?,
    val headerTitle: String?,
    val headerSubtitle: String?,
) {
    /** Only a ready clip with a video can be played. */
    val isVideoAvailable: Boolean get() = clipStatus == ClipStatus.READY && !vid.isNullOrBlank()

    /** The clip plays: leaving it may offer the recommend popup. */
    fun isRecommendPopupVisible(): Boolean = isVideoAvailable

    fun isPollingEnabled(): Boolean = (pollingInterval ?: 0L) > 0L

    fun isDtPollingEnabled(): Boolean = (dtPollingInterval ?: 0L) > 0L
}
