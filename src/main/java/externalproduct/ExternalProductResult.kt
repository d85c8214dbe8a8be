/*
 * Adapts one external-service item, read with Gson field names, to the viewer's ProductDetail
 * interface. Its texts follow the sale status: a status with exposed text replaces the price and,
 * for banners, the description, while the discount rate shows only for an active status with a
 * nonzero price. Keys and links depend on the SDK config: the key is the numeric id or
 * refProductKey, and the link is either rebuilt by the URL maker or the raw bridge URL. Badges and
 * sale, selection and purchase states are fixed, so callers get NONE or false for them.
 */
package externalproduct

import android.content.Context
import android.text.SpannableStringBuilder
import app.url.CalreDexViewerUrlMaker
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrZero
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDrawableSpan
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductBadge
import com.google.gson.annotations.SerializedName
import live.product.shortform.ZaltaNiaStatus
import live.product.shortform.ProductDetail
import logging.Logger
import resources.ChatStrings

/**
 * price and bannerDescription come from the discountPrice and description keys; every field is
 * nullable, and the getters below turn null into false, zero or empty text.
 */
data class ExternalProductResult(
    val id: Long?,
    val refProductKey: String?,
    val refProductType: ProductSourceType?,
    val broadcastId: Int?,
    val imageUrl: String?,
    val title: String?,
    @SerializedName("discountPrice")
    val price: Int?,
    val discountRate: Int?,
    val productBridgeUrl: String?,
    val externalProductStatus: BroadcastProductStatus?,
    val represent: Boolean?,
    val type: ExternalProductType?,
    val rental: Boolean?,
    val monthlyPriceExpose: Boolean?,
    val rangePriceExpose: Boolean?,
    @SerializedName("description")
    private val bannerDescription: String?
) : ProductDetail {
    companion object {
        private val TAG = ExternalProductResult::class.java.simpleName
    }

    /**
     * Example: with the external-only flag on, id 42 gives "42"; with it off, refProductKey is
     * returned even when id is set. Either path can give null.
     */
    override fun getProductKey(): String? =
        if (ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductOnlyExpose()) {
            id?.toString()
        } else {
            refProductKey
        }

    /**
     * Empty when hasDiscountRate() is false, so a 0% or missing rate never shows; otherwise the
     * rate plus a percent sign, e.g. 15 gives "15%".
     */
    override fun getDiscountRateText(): String = if (hasDiscountRate()) "$discountRate%" else ""

    /**
     * Example: ONSALE, price 12000, monthly and range exposure on gives the monthly label, then
     * the price format filled with "12,000", then " ~".
     */
    override fun getPriceText(): String {
        // A shown status text replaces the whole price string, so monthly label and range postfix
        // are skipped too.
        if (isStatusTextShown) {
            return ResourceUtils.getString(externalStatusOrDefault)
        }
        // A null price counts as zero and shows the free-price text, still wrapped by the monthly
        // label and range postfix.
        return if (isPriceZero) {
            getMonthlyLabelText() + ResourceUtils.getString(
                ChatStrings.StringResIds.freePriceText
            ) + getRangePostfix()
        } else {
            getMonthlyLabelText() + ResourceUtils.getFormattedString(
                ChatStrings.StringResIds.priceFormat,
                formattedPrice
            ) + getRangePostfix()
        }
    }

    override fun buildBadges(
        context: Context,
        deliveryFlag: ProductBadge,
        loungeFlag: ProductBadge
    ): CharSequence {
        // The builder starts empty and the title is appended last, so with no badges the result is
        // just the title; hasNewFlag is false here, so the new badge never appears.
        val sb = SpannableStringBuilder("")
        // Each badge is two spaces with a drawable span on the first character, so badges sit
        // before the title in a fixed order: new, lounge, delivery.
        if (hasNewFlag()) {
            val presetItemName = SpannableStringBuilder("  ")
            presetItemName.setDrawableSpan(context, ChatStrings.Flags.firstFlagText, 0, 1)
            sb.append(presetItemName)
        }
        // 라운지 플래그 표시
        if (loungeFlag == ProductBadge.LOUNGE) {
            val lounge = SpannableStringBuilder("  ")
            lounge.setDrawableSpan(context, ChatStrings.Flags.loungeFlagText, 0, 1)
            sb.append(lounge)
        }
        // Any delivery badge other than NONE draws its own flag resource, while only LOUNGE draws
        // the lounge flag.
        if (deliveryFlag != ProductBadge.NONE) {
            val deliveryText = SpannableStringBuilder("  ")
            deliveryText.setDrawableSpan(context, deliveryFlag.flag, 0, 1)
            sb.append(deliveryText)
        }
        sb.append(getDisplayName())
        return sb
    }

    override fun getDisplayName(): CharSequence = title ?: ""

    override fun getDescription(): String? {
        // Non-banner products never carry a banner description; for banners a shown status text
        // wins over description.
        return if (type != ExternalProductType.BANNER) {
            null
        } else if (isStatusTextShown) {
            ResourceUtils.getString(externalStatusOrDefault)
        } else bannerDescription
    }

    /**
     * External products report none of these states, even with a SOLDOUT status; sale state goes
     * through isBroadcastStatusActive and isStatusFlagged instead.
     */
    override fun isAdProduct(): Boolean = false

    override fun isSoldOut(): Boolean = false

    override fun isOnSale(): Boolean = false

    override fun isPurchasable(): Boolean = false

    override fun isSelected(): Boolean = false

    override fun isHighlighted(): Boolean = false

    /**
     * Example: rate 15 with SOLDOUT and price 9000 is true; the same with PRESALE, or with a null
     * or 0 price, is false.
     */
    override fun hasDiscountRate(): Boolean =
        !discountRate.isNullOrZero() && isStatusActive && !isPriceZero

    override fun getProductLink(info: CalreDexViewerRequestInfo?): String {
        // Without request info the raw bridge URL is returned after logging, or an empty string
        // when it is null.
        if (info == null) {
            Logger.logErrorMessage(
                TAG,
                "$TAG > getProductLink > message=viewerRequestInfo is Null, url=$productBridgeUrl",
                NullPointerException()
            )
            return productBridgeUrl ?: ""
        }
        // Only when external exposure is off is the link rebuilt through the URL maker, with the
        // place flag and request info.
        if (!ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()) {
            return CalreDexViewerUrlMaker.makeProductBridgeUrl(
                isPlaceProduct(),
                productBridgeUrl,
                info
            )
        }
        // With external product exposure the bridge URL is used as is.
        return productBridgeUrl ?: ""
    }

    /**
     * A null source type is checked as an empty name.
     */
    override fun isPlaceProduct(): Boolean =
        ProductSourceType.isPlaceName(refProductType?.name ?: "")

    /**
     * Status badges are always NONE for external products, whatever status is passed.
     */
    override fun getDeliveryBadge(status: ZaltaNiaStatus?): ProductBadge = ProductBadge.NONE

    override fun getLoungeBadge(status: ZaltaNiaStatus?): ProductBadge = ProductBadge.NONE

    override fun getOutOfStockBadge(
        status: ZaltaNiaStatus?,
        type: LiveViewerType?
    ): ProductBadge = ProductBadge.NONE

    /**
     * The enum constant name, e.g. "BANNER", or null when type is missing.
     */
    override fun getType(): String? = type?.name

    val isBanner: Boolean
        get() = type == ExternalProductType.BANNER

    override fun hasNewFlag(): Boolean = false

    /**
     * A null imageUrl gives an empty string, not null.
     */
    override fun getThumbnailUrl(thumbNailType: ThumbnailType): String =
        imageUrl?.toThumbnailUrl(thumbNailType) ?: ""

    /**
     * A null represent or rental flag counts as false.
     */
    override fun isRepresent(): Boolean = represent.isTrue()

    override fun isRentalFlag(): Boolean = rental.isTrue()

    /**
     * True exactly when the status replaces the price with text; a null status gives false.
     */
    override fun isStatusFlagged(): Boolean = externalProductStatus?.flag ?: false

    // Price formatted with grouping separators, or 0 when there is no price.
    private val formattedPrice: Any
        get() = price?.let { String.format("%,d", it) } ?: 0

    /**
     * Null and 0 both count as a zero price, which shows the free-price text and hides the
     * discount rate.
     */
    private val isPriceZero: Boolean
        get() = (price ?: 0) == 0

    private val isStatusTextShown: Boolean
        get() = externalProductStatus?.statusTextExposed.isTrue()

    /**
     * True for ONSALE and SOLDOUT; PRESALE, SALEEND and a null status give false.
     */
    private val isStatusActive: Boolean
        get() = externalProductStatus?.active == true

    /**
     * LiveInfoResult.getExposedProducts keeps only products for which this is true.
     */
    override fun isBroadcastStatusActive(): Boolean = isStatusActive

    /**
     * The label is put before both the free-price text and the formatted price.
     */
    private fun getMonthlyLabelText(): String = if (monthlyPriceExpose.isTrue()) {
        ResourceUtils.getString(ChatStrings.StringResIds.monthlyExposeLabel)
    } else ""

    /**
     * A null rangePriceExpose counts as off, so no tilde is appended.
     */
    private fun getRangePostfix(): String =
        if (rangePriceExpose == true) " ~" else ""

    private val externalStatusOrDefault: Int
        get() {
            val status = externalProductStatus
            // A missing status or text falls back to resource id 0.
            return status?.text ?: 0
        }
}
