/*
 * Adapts one nullable short-form product record to the ProductDetail interface, turning raw fields
 * into the link, price, discount, badge and name values the viewer shows. Most answers depend on
 * the broadcast status: the private hasLiveStatus check, which is true only when that status
 * reports on-sale, gates the discount, almost-sold-out and exposure results. Link methods pass the
 * viewer request info to the URL maker and fall back to a plain string when that info is null.
 * buildBadges joins the live-discount, lounge and delivery icons, then appends getDisplayName,
 * whose rental prefix comes from string resources.
 */
package live.product.shortform

import android.content.Context
import android.text.SpannableStringBuilder
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyColorResSpan
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNotNullOrBlank
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrZero
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDrawableSpan
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductBadge
import logging.Logger
import externalproduct.BroadcastProductStatus
import app.url.ServiceUrls
import app.url.CalreDexViewerUrlMaker
import resources.ChatStrings

data class ShortFormProductItem(
    val key: String?,
    val name: String?,
    val imageUrl: String?,
    val productBridgeUrl: String?,
    val price: Int?,
    val discountRate: Int?,
    val stock: Int?,
    val zaltaNiaStatus: BroadcastProductStatus?,
    val rangePrice: Boolean?,
    val productType: LinkType?,
    val represent: Boolean?,
    val activeLiveDiscount: Boolean?,
    val calreDexPurchaseView: Boolean?,
    val tooltip: String?,
    val isNpaySaving: Boolean?,
    val arrivalGuarantee: Boolean?,
    val getOutOfStockSoonFlag: Boolean?,
    val rental: Boolean?,
    val lounge: Boolean?,
) : ProductDetail {

    /**
     * A null price counts as zero, so "no price" and "price 0" behave the same in the price text
     * and the discount check.
     */
    private val isPriceEmpty: Boolean
        get() = (price ?: 0) == 0

    /**
     * A null status counts as not on sale, which also makes every check built on this one false.
     */
    private val hasLiveStatus: Boolean
        get() = zaltaNiaStatus?.isOnSale() ?: false

    // Price with thousands separators; a missing price counts as 0
    private fun formatPrice(): String {
        return String.format("%,d", price ?: 0)
    }

    /**
     * Builds the short-clip product list link, not the link for this single product; the bridge
     * URL is always built with the place flag set to false.
     */
    override fun getProductLinkInfo(viewerRequestInfo: CalreDexViewerRequestInfo?): String {
        // With no request info the error is logged and an empty string is returned, so callers
        // must handle "" as "no link".
        if (viewerRequestInfo == null) {
            Logger.error(
                tag,
                "ProductModule > $tag > getProductMoreLink > message=viewerRequestInfo is Null",
                NullPointerException(),
            )
            return ""
        }
        val productsUrl = ServiceUrls.getShortClipProductsUrl(
            viewerRequestInfo.liveId,
            viewerRequestInfo.trCode,
        )
        return CalreDexViewerUrlMaker.makeProductBridgeUrl(
            false,
            productsUrl,
            viewerRequestInfo,
        )
    }

    /**
     * A null image URL yields "" rather than a thumbnail URL.
     */
    override fun getThumbnailUrl(thumbNailType: ThumbnailType): String {
        return imageUrl?.toThumbnailUrl(thumbNailType) ?: ""
    }

    /**
     * True only for a status that reports on-sale and a known stock of 5 or less: stock 5 gives
     * true, stock 6 or null gives false.
     */
    override fun isAlmostSoldOut(): Boolean {
        return zaltaNiaStatus != null &&
            hasLiveStatus &&
            (stock != null && stock <= 5)
    }

    /**
     * Unlike getProductLinkInfo, the null case returns the raw bridge URL (or "") instead of an
     * empty string, so the user can still reach the product.
     */
    override fun getProductLink(viewerRequestInfo: CalreDexViewerRequestInfo?): String {
        if (viewerRequestInfo == null) {
            Logger.error(
                tag,
                "ProductModule > $tag > getProductLink > message=viewerRequestInfo == null, url=$productBridgeUrl",
                NullPointerException(),
            )
            return productBridgeUrl ?: ""
        }
        // The place flag tells the URL maker that this is a PLACE-type link.
        return CalreDexViewerUrlMaker.makeProductBridgeUrl(
            isPlaceProduct(),
            productBridgeUrl,
            viewerRequestInfo,
        )
    }

    override fun isBroadcastStatusActive(): Boolean {
        return zaltaNiaStatus?.isActive() ?: false
    }

    override fun isLounge(): Boolean {
        return lounge.isTrue()
    }

    override fun getProductKey(): String? {
        return key
    }

    override fun isPlaceProduct(): Boolean {
        return productType == LinkType.PLACE
    }

    override fun isRentalFlag(): Boolean {
        return rental.isTrue()
    }

    override fun isRepresent(): Boolean {
        return represent.isTrue()
    }

    /**
     * Requires represent to be exactly true and a tooltip that is neither null nor blank.
     */
    fun hasTooltip(): Boolean {
        return represent == true && tooltip.isNotNullOrBlank
    }

    override fun isArrivalGuarantee(): Boolean {
        return arrivalGuarantee == true
    }

    /**
     * Short-form items never report sold out; almost-sold-out is the only stock state they expose.
     */
    override fun isSoldOut(): Boolean = false

    override fun isSpecialDeliverable(): Boolean = false

    /**
     * Shows the rate only when hasDiscountRate passes, so 15 gives "15%", and 0, null or a status
     * that is not on sale gives "".
     */
    override fun getDiscountRateText(): String {
        return if (hasDiscountRate()) "${discountRate}%" else ""
    }

    override fun isActiveLiveDiscountVisible(): Boolean = activeLiveDiscount ?: false

    /**
     * Requires the Npay-saving flag to be exactly true and an on-sale status.
     */
    override fun isExposable(): Boolean {
        return isNpaySaving == true && hasLiveStatus
    }

    /**
     * The branches are checked in order, and the first match wins. A status with its own text
     * replaces the price completely. A zero or missing price shows the zero-price string.
     * Otherwise the optional rental prefix, the formatted price and " ~" for range prices are
     * joined, so 12000 with rangePrice true gives the priceFormat text for "12,000" followed by "
     * ~".
     */
    override fun getPriceText(): String {
        return if (zaltaNiaStatus != null && zaltaNiaStatus.hasStatusText()) {
            ResourceUtils.getString(zaltaNiaStatus.getStatusTextResId())
        } else if (isPriceEmpty) {
            // The " ~" range suffix is added here as well, so a range product with no price still
            // shows that it is a range.
            ResourceUtils.getString(ChatStrings.string.price_zero_text) + if (rangePrice == true) " ~" else ""
        } else {
            val rentalText = if (rental.isTrue()) ResourceUtils.getString(ChatStrings.string.rental_price_prefix) else ""
            "$rentalText${
                ResourceUtils.getString(
                    ChatStrings.StringResIds.priceFormat,
                    formatPrice(),
                )
            }${if (rangePrice == true) " ~" else ""}"
        }
    }

    /**
     * A discount needs all three: a nonzero rate, an on-sale status and a nonzero price, so a free
     * item never shows a rate.
     */
    override fun hasDiscountRate(): Boolean {
        return !discountRate.isNullOrZero() && hasLiveStatus && !isPriceEmpty
    }

    /**
     * The lounge check uses the status passed in, not the item's own zaltaNiaStatus. A null
     * parameter gives NONE.
     */
    override fun getLoungeBadge(zaltaNiaStatus: ZaltaNiaStatus?): ProductBadge {
        return when {
            isLounge() && zaltaNiaStatus?.isLoungeEnabled().isTrue() ->
                ProductBadge.LOUNGE

            else -> ProductBadge.NONE
        }
    }

    /**
     * Non-rental items return the bare name. Rental items get a coloured rental label in front of
     * the name.
     */
    override fun getDisplayName(): CharSequence {
        if (!isRentalFlag()) return name ?: ""
        val rentalPrefix = ResourceUtils.getString(ChatStrings.string.rental_label)
        val prefixBuilder = rentalPrefix.applyColorResSpan(
            ChatStrings.color.rental_label_color,
            0,
            rentalPrefix.length,
        )
        // If the span helper returns null, the plain name is returned without the rental prefix; a
        // null name is appended to the builder as an empty string.
        return prefixBuilder?.append(name ?: "") ?: name ?: ""
    }

    /**
     * Stock and on-sale come from the item's own status through isAlmostSoldOut, while the feature
     * switch comes from the status passed in; both must hold.
     */
    override fun getOutOfStockBadge(
        zaltaNiaStatus: ZaltaNiaStatus?,
        type: LiveViewerType?,
    ): ProductBadge {
        return when (isAlmostSoldOut() && zaltaNiaStatus?.isOutOfStockSoonEnabled() == true) {
            true -> ProductBadge.OUT_OF_STOCK_SOON
            else -> ProductBadge.NONE
        }
    }

    /**
     * Short-form items never produce a delivery badge of their own.
     */
    override fun getDeliveryBadge(zaltaNiaStatus: ZaltaNiaStatus?): ProductBadge {
        return ProductBadge.NONE
    }

    /**
     * Badges come in a fixed order: live discount, lounge, delivery, then the display name. Each
     * icon is a two-space string whose drawable span covers only index 0 to 1, so the second space
     * acts as a gap before the next element.
     */
    override fun buildBadges(
        context: Context,
        deliveryFlag: ProductBadge,
        loungeFlag: ProductBadge,
    ): CharSequence {
        return SpannableStringBuilder("").apply {
            if (isActiveLiveDiscountVisible()) {
                val iconLiveDiscount = SpannableStringBuilder("  ").apply {
                    setDrawableSpan(
                        context,
                        ChatStrings.drawable.ic_live_discount,
                        0,
                        1,
                    )
                }
                append(iconLiveDiscount)
            }
            // Only the LOUNGE value draws the lounge icon; any other flag value is ignored here.
            if (loungeFlag == ProductBadge.LOUNGE) {
                val iconLounge = SpannableStringBuilder("  ").apply {
                    setDrawableSpan(
                        context,
                        ChatStrings.Flags.loungeFlagText,
                        0,
                        1,
                    )
                }
                append(iconLounge)
            }
            // Any value other than NONE draws the icon that the flag itself supplies.
            if (deliveryFlag != ProductBadge.NONE) {
                val iconDelivery = SpannableStringBuilder("  ").apply {
                    setDrawableSpan(
                        context,
                        deliveryFlag.getIconResId(),
                        0,
                        1,
                    )
                }
                append(iconDelivery)
            }
            append(getDisplayName())
        }
    }

    /**
     * Compares every constructor field in turn and returns false at the first field that differs;
     * this keeps it consistent with hashCode, which hashes the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShortFormProductItem) return false
        if (key != other.key) return false
        if (name != other.name) return false
        if (imageUrl != other.imageUrl) return false
        if (productBridgeUrl != other.productBridgeUrl) return false
        if (price != other.price) return false
        if (discountRate != other.discountRate) return false
        if (stock != other.stock) return false
        if (zaltaNiaStatus != other.zaltaNiaStatus) return false
        if (rangePrice != other.rangePrice) return false
        if (productType != other.productType) return false
        if (represent != other.represent) return false
        if (activeLiveDiscount != other.activeLiveDiscount) return false
        if (calreDexPurchaseView != other.calreDexPurchaseView) return false
        if (tooltip != other.tooltip) return false
        if (isNpaySaving != other.isNpaySaving) return false
        if (arrivalGuarantee != other.arrivalGuarantee) return false
        if (getOutOfStockSoonFlag != other.getOutOfStockSoonFlag) return false
        if (rental != other.rental) return false
        if (lounge != other.lounge) return false
        return true
    }

    /**
     * Folds each field into the result in declaration order with the factor 31, and a null field
     * adds 0. For example, if only key is set, the result is key's hash times 31 raised to the
     * power 18, with Int overflow wrapping.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + (key?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (productBridgeUrl?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (discountRate?.hashCode() ?: 0)
        result = 31 * result + (stock?.hashCode() ?: 0)
        result = 31 * result + (zaltaNiaStatus?.hashCode() ?: 0)
        result = 31 * result + (rangePrice?.hashCode() ?: 0)
        result = 31 * result + (productType?.hashCode() ?: 0)
        result = 31 * result + (represent?.hashCode() ?: 0)
        result = 31 * result + (activeLiveDiscount?.hashCode() ?: 0)
        result = 31 * result + (calreDexPurchaseView?.hashCode() ?: 0)
        result = 31 * result + (tooltip?.hashCode() ?: 0)
        result = 31 * result + (isNpaySaving?.hashCode() ?: 0)
        result = 31 * result + (arrivalGuarantee?.hashCode() ?: 0)
        result = 31 * result + (getOutOfStockSoonFlag?.hashCode() ?: 0)
        result = 31 * result + (rental?.hashCode() ?: 0)
        result = 31 * result + (lounge?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists every field; null fields print as "null".
     */
    override fun toString(): String {
        return "CalreDexViewerShortFormProductItemResult(" +
            "key=$key, " +
            "name=$name, " +
            "imageUrl=$imageUrl, " +
            "productBridgeUrl=$productBridgeUrl, " +
            "price=$price, " +
            "discountRate=$discountRate, " +
            "stock=$stock, " +
            "zaltaNiaStatus=$zaltaNiaStatus, " +
            "rangePrice=$rangePrice, " +
            "productType=$productType, " +
            "represent=$represent, " +
            "activeLiveDiscount=$activeLiveDiscount, " +
            "calreDexPurchaseView=$calreDexPurchaseView, " +
            "tooltip=$tooltip, " +
            "isNpaySaving=$isNpaySaving, " +
            "arrivalGuarantee=$arrivalGuarantee, " +
            "getOutOfStockSoonFlag=$getOutOfStockSoonFlag, " +
            "rental=$rental, " +
            "lounge=$lounge" +
            ")"
    }

    companion object {
        /**
         * Used as the log tag and inside the error messages of the two link methods.
         */
        val tag: String = ShortFormProductItem::class.java.simpleName
    }
}
