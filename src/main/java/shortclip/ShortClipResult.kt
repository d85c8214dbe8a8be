package shortclip

import clip.ChatType
import com.navercorp.android.selective.livecommerceviewer.ui.common.lounge.LoungeInfo
import com.navercorp.android.selective.livecommerceviewer.data.shortclip.model.rewards.ShortClipRewardResult
import externalproduct.CalreDexProductResult
import externalproduct.ExternalProductResult
import live.product.shortform.CalreDexViewerShortFormBannerResult
import live.product.shortform.ZaltaNiaStatus
import model.ShortClipLayer
import model.ShortClipLayerType
import rewards.ShortClipRewardType

/**
 * One short clip as `v1/shortclip/{shortclipId}` sends it: what it is, whose channel it belongs to,
 * its status and how often the page polls it, its products, notices and rewards, and the channel's
 * live on air when there is one (`relatedBroadcastId`).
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
    val products: List<CalreDexProductResult>? = null,
    val externalProducts: List<ExternalProductResult>? = null,
    val banner: CalreDexViewerShortFormBannerResult? = null,
    val notices: List<ShortClipLayer>? = null,
    val rewards: List<ShortClipRewardResult>? = null,
    val relatedBroadcastId: Long? = null,
    val lounge: Boolean? = null,
) : LoungeInfo {
    /** The clip's channel has a lounge that the page offers. */
    override fun isLoungeEnabled(): Boolean = lounge == true

    /** Only a clip on air with a video can be played. */
    val isVideoAvailable: Boolean get() = clipStatus == ClipStatus.ONAIR && !vid.isNullOrBlank()

    /** A clip that is open to watch. */
    val isAvailable: Boolean get() = clipStatus == ClipStatus.ONAIR

    /** The clip's status as the product list reads it. */
    val zaltaNiaStatus: ZaltaNiaStatus? get() = clipStatus

    /** The clip has no products of its own or of an external service. */
    val isEmpty: Boolean get() = products.isNullOrEmpty() && externalProducts.isNullOrEmpty()

    /** How many products the clip shows. */
    val count: Int get() = products.orEmpty().size + externalProducts.orEmpty().size

    fun isPollingEnabled(): Boolean = (pollingInterval ?: 0L) > 0L

    fun isDtPollingEnabled(): Boolean = (dtPollingInterval ?: 0L) > 0L

    /** The clip's notice of [type] (its maintenance notice or its layer). */
    fun findLayer(type: ShortClipLayerType): ShortClipLayer? = notices?.firstOrNull { it.noticeType == type.name }

    /** The clip's chat item of [type] (its fixed chat). */
    fun getChatItem(type: ChatType): ShortClipLayer? = notices?.firstOrNull { it.noticeType == type.name }

    /** The kinds of reward the clip gives. */
    fun rewardTypes(): List<ShortClipRewardType>? = rewards?.mapNotNull { it.type() }

    /** No reward of the clip is still running (a clip without rewards has none). */
    fun isAllRewardsFinished(): Boolean = rewards.orEmpty().all { it.isFinished() }

    fun isPageViewFinished(): Boolean = isRewardFinished(ShortClipRewardType.PAGE_VIEW)

    fun isProductClickFinished(): Boolean = isRewardFinished(ShortClipRewardType.PRODUCT_CLICK)

    /** A kind of reward the clip does not give counts as finished. */
    private fun isRewardFinished(type: ShortClipRewardType): Boolean =
        rewards?.firstOrNull { it.type() == type }?.isFinished() ?: true
}
