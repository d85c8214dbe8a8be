/*
 * Models one product shown in a live-commerce viewer and implements ProductDetail on top of
 * nullable fields with defaults. Instances come from external results, from other instances, or
 * from a ProductDataItem through copyWithItem. The rest of the class turns fields into display
 * output: price and discount text, a name with a rental label, and badge icon spans. Many checks
 * require broadcastProductStatus to be a sale status, and an SDK config flag hides the
 * live-discount icon and exposability. The only var is productBridgeUrl: updateBridgeUrlTrCode
 * rewrites it and getProductLink reads it, so the tr update must happen first to reach the link.
 */
package externalproduct

import android.content.Context
import android.text.SpannableStringBuilder
import app.live.session.ProductDataItem
import app.url.CalreDexViewerUrlMaker
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.applyColorResSpan
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isNullOrZero
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isTrue
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setDrawableSpan
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toThumbnailUrl
import com.navercorp.android.selective.livecommerceviewer.tools.extension.updateUrlParameter
import com.navercorp.android.selective.livecommerceviewer.tools.glide.ThumbnailType
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import com.navercorp.android.selective.livecommerceviewer.ui.common.product.ProductBadge
import live.product.shortform.ZaltaNiaStatus
import live.product.shortform.ProductDetail
import logging.Logger
import resources.ChatStrings

/**
 * Every property is nullable with a default, so the checks below compare with `== true` or
 * coalesce with `?:`, and a null flag counts as false.
 */
data class CalreDexProductResult(
    val key: String? = "",
    val name: String? = "",
    val image: String? = "",
    val brandName: String? = "",

    val mallName: String? = "",

    val price: Int? = 0, // 정액 가격

    val represent: Boolean? = false, // 대표상품 여부

    val discountRate: Int? = 0,

    val specialPrice: Int? = 0,

    val zzim: Boolean? = false, // 찜 여부

    val liveDiscountProductPeriodType: LiveDiscountPeriodType? = LiveDiscountPeriodType.NONE,

    val liveDiscountEndDate: String? = "",

    val broadcastProductStatus: BroadcastProductStatus? = null,

    val rangePrice: Boolean? = false, // true=가격범위

    val productType: String? = "", // 상품 유형

    val isNpaySaving: Boolean? = false,

    private var productBridgeUrl: String? = null,

    val activeLiveDiscount: Boolean? = false,

    val calreDexPurchaseView: Boolean? = null,

    val todayDispatch: Boolean? = false,

    val almostSoldOut: Boolean? = false,

    val arrivalGuarantee: Boolean? = false,

    val rental: Boolean? = false,

    val lounge: Boolean? = false,

    ) : ProductDetail {

    companion object {
        // Keeps only the basic product fields; the rest take their defaults.
        fun fromResult(result: CalreDexProductResult): CalreDexProductResult {
            // Because broadcastProductStatus becomes null and discountRate becomes 0, the copy
            // fails hasBroadcastStatus, so hasDiscountRate, hasTodayDispatch and isExposable are
            // always false for it.
            return CalreDexProductResult(
                key = result.key,
                name = result.name,
                image = result.image,
                brandName = result.brandName,
                mallName = result.mallName,
                price = result.price,
                represent = result.represent
            )
        }

        /**
         * Only key, title, image, price, represent, discount rate, status, type and bridge URL are
         * carried over; brandName, mallName, specialPrice and every badge flag keep their
         * defaults.
         */
        fun fromExternalResult(externalProductResult: ExternalProductResult): CalreDexProductResult {
            val productKey = externalProductResult.getProductKey()

            // The enum constant's name becomes productType, which isProductTypeValid later checks;
            // a null type becomes "".
            val type = externalProductResult.refProductType?.name ?: ""

            val image = externalProductResult.imageUrl ?: ""

            val title = externalProductResult.title ?: ""

            val discountRateValue = externalProductResult.discountRate

            val priceValue = externalProductResult.price

            val productBridgeUrl = externalProductResult.productBridgeUrl

            val broadcastProductStatus = externalProductResult.externalProductStatus

            val represent = externalProductResult.represent

            return CalreDexProductResult(
                key = productKey,
                name = title,
                image = image,
                price = priceValue,
                represent = represent,
                discountRate = discountRateValue,
                broadcastProductStatus = broadcastProductStatus,
                productType = type,
                productBridgeUrl = productBridgeUrl
            )
        }

        /**
         * Resolves to "CalreDexProductResult" and tags every log line written by this class.
         */
        private val logTag = CalreDexProductResult::class.java.simpleName
    }

    override fun getProductKey(): String? {
        return key
    }

    override fun isLounge(): Boolean {
        return lounge == true
    }

    // Replaces the "tr" parameter of the bridge URL.
    fun updateBridgeUrlTrCode(trCode: String?) {

        // A null or empty code logs and returns early, so an existing tr value in the URL is left
        // as it was.
        if (trCode.isNullOrEmpty()) {
            Logger.log(
                logTag,
                "CalreDexProductResult > updateProductBridgeUrlTrCode(): trCode 파라미터 = $trCode trCode is null or Empty"
            )

            return
        }

        // The old URL is still held until after the log below, so the log shows both the before
        // and after values.
        val updatedProductBridgeUrl = productBridgeUrl.updateUrlParameter("tr", trCode)

        Logger.log(
            logTag,
            "데이터확인 CalreDexProductResult > updateProductBridgeUrlTrCode(): " +
                    "\ntrCode 파라미터 = $trCode, " +
                    "\nproductBridgeUrl= $productBridgeUrl, " +
                    "\nupdatedProductBridgeUrl= $updatedProductBridgeUrl"
        )

        // productBridgeUrl is a constructor property of a data class, so this mutation also
        // changes equals and hashCode; copies made earlier keep the old URL.
        productBridgeUrl = updatedProductBridgeUrl
    }

    /**
     * For objects built by fromExternalResult, productType holds the refProductType enum name, so
     * this tests that name.
     */
    override fun isProductTypeValid(): Boolean {
        return ProductSourceType.isPlaceName(productType)
    }

    override fun isCalreDexPurchaseView(): Boolean {
        return calreDexPurchaseView == true
    }

    /**
     * A null status gives false.
     */
    override fun isBroadcastStatusActive(): Boolean {
        return broadcastProductStatus?.isActive() == true
    }

    override fun isAlmostSoldOut(): Boolean {
        return almostSoldOut == true
    }

    /**
     * Delegates unchanged to ProductDetail's default, as do getType, isTodayDispatch,
     * isSpecialDeliverable and getProductLinkInfo.
     */
    override fun getDescription(): String? {
        return super.getDescription()
    }

    override fun isOnSale(): Boolean = broadcastProductStatus?.isOnSale() == true

    override fun isRepresent(): Boolean {
        return represent.isTrue()
    }

    override fun isRentalFlag(): Boolean {
        return rental.isTrue()
    }

    override fun isTodayDispatch(): Boolean {
        return super.isTodayDispatch()
    }

    override fun isArrivalGuarantee(): Boolean {
        return arrivalGuarantee == true
    }

    /**
     * The flag only counts while the status is a sale status, so a product not on sale can never
     * get the TODAY_DISPATCH badge.
     */
    override fun hasTodayDispatch(): Boolean {
        return hasBroadcastStatus() && todayDispatch == true
    }

    /**
     * Hidden whenever the SDK config reports isSolutionExternalProductExpose, even with
     * activeLiveDiscount true; buildBadges uses this to decide on the live-discount icon.
     */
    override fun isActiveLiveDiscountVisible(): Boolean {
        return activeLiveDiscount.isTrue() && !ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()
    }

    override fun isSpecialDeliverable(): Boolean {
        return super.isSpecialDeliverable()
    }

    override fun getType(): String? {
        return super.getType()
    }

    /**
     * All three must hold: the NPay saving flag is true, the status is a sale status, and the
     * config flag is off.
     */
    override fun isExposable(): Boolean {
        return isNpaySaving == true && hasBroadcastStatus() && !ShoppingLiveViewerSdkConfigsManager.isSolutionExternalProductExpose()
    }

    /**
     * A rental false or null gives the raw name. For a rental, the label is colored over its whole
     * length (a 4-character label gives the span 0..4) and then the name is appended; if the span
     * helper returns null, the plain name is used without the label.
     */
    override fun getDisplayName(): CharSequence = when {
        rental != true -> name ?: ""
        else -> {
            val productText = ResourceUtils.getString(ChatStrings.string.rental_label)
            productText.applyColorResSpan(
                colorResId = ChatStrings.color.rental_label_color,
                startIndex = 0,
                endIndex = productText.length
            )?.append(name ?: "") ?: name ?: ""
        }
    }

    override fun buildBadges(
        context: Context,
        deliveryFlag: ProductBadge,
        loungeFlag: ProductBadge,
    ): CharSequence {

        // Badges come in a fixed order (live discount, lounge, delivery) followed by the display
        // name. Each badge is two spaces with the drawable only on the first character, range
        // [0,1), so the second space separates it from what follows.
        return SpannableStringBuilder("").apply {

            if (isActiveLiveDiscountVisible()) {
                append(
                    SpannableStringBuilder("  ").apply {
                        setDrawableSpan(
                            context = context,
                            drawableResId = ChatStrings.drawable.ic_live_discount,
                            start = 0,
                            end = 1
                        )
                    }
                )
            }

            // Only the LOUNGE value draws an icon, while deliveryFlag below draws one for any
            // value other than NONE.
            if (loungeFlag == ProductBadge.LOUNGE) {
                append(
                    SpannableStringBuilder("  ").apply {
                        setDrawableSpan(
                            context = context,
                            drawableResId = loungeFlag.getIconResId(),
                            start = 0,
                            end = 1
                        )
                    }
                )
            }

            if (deliveryFlag != ProductBadge.NONE) {
                append(
                    SpannableStringBuilder("  ").apply {
                        setDrawableSpan(
                            context = context,
                            drawableResId = deliveryFlag.getIconResId(),
                            start = 0,
                            end = 1
                        )
                    }
                )
            }

            append(getDisplayName())
        }

    }

    override fun getProductLinkInfo(
        viewerRequestInfo: CalreDexViewerRequestInfo?,
    ): String {
        return super.getProductLinkInfo(viewerRequestInfo)
    }

    override fun getDeliveryBadge(zaltaNiaStatus: ZaltaNiaStatus?): ProductBadge {
        return when {
            // Arrival guarantee is checked first, so when both delivery badges qualify only
            // ARRIVAL_GUARANTEE is shown; a null zaltaNiaStatus gives NONE.
            isArrivalGuarantee() && zaltaNiaStatus?.isArrivalGuaranteeEnabled().isTrue() ->
                ProductBadge.ARRIVAL_GUARANTEE

            // Needs both a sale status, through hasTodayDispatch, and the flag enabled on
            // zaltaNiaStatus.
            hasTodayDispatch() && zaltaNiaStatus?.isTodayDispatchEnabled().isTrue() ->
                ProductBadge.TODAY_DISPATCH

            else -> ProductBadge.NONE
        }
    }

    /**
     * Example: a rate of 15 with a sale status and a price of 10000 gives true. A rate of null or
     * 0, a price of null or 0, or no sale status gives false.
     */
    override fun hasDiscountRate(): Boolean = !discountRate.isNullOrZero() && hasBroadcastStatus() && !isPriceZero()

    override fun getOutOfStockBadge(
        zaltaNiaStatus: ZaltaNiaStatus?,
        type: LiveViewerType?,
    ): ProductBadge {
        return when {
            // Only LIVE and SHORT_CLIP viewers can show this badge; a null type or any other
            // viewer type gives NONE.
            isAlmostSoldOut() && zaltaNiaStatus?.isOutOfStockSoonEnabled().isTrue() && (type == LiveViewerType.LIVE || type == LiveViewerType.SHORT_CLIP) -> {
                ProductBadge.OUT_OF_STOCK_SOON
            }

            else -> ProductBadge.NONE
        }
    }

    override fun getProductLink(
        viewerRequestInfo: CalreDexViewerRequestInfo?,
    ): String {

        // With no request info, nothing is thrown: the error is logged with a fresh
        // NullPointerException for the stack trace, and the stored URL, with any tr update, is
        // returned as is, or "" when it is null.
        if (viewerRequestInfo == null) {
            Logger.logError(logTag, "$logTag > getProductLink > message=viewerRequestInfo is Null, url=$productBridgeUrl", e = NullPointerException())
            return productBridgeUrl ?: ""
        }

        return CalreDexViewerUrlMaker.makeProductBridgeUrl(
            isProductTypeValid(),
            productBridgeUrl,
            viewerRequestInfo
        )
    }

    /**
     * Example: a discount rate of 20 that passes hasDiscountRate gives "20%"; a rate that fails
     * gives an empty string.
     */
    override fun getDiscountRateText(): String = if (hasDiscountRate()) {
        "$discountRate%"
    } else {
        ""
    }

    override fun getPriceText(): String {
        val productStatus = broadcastProductStatus
        return when {
            // Status text has top priority: when the status supplies text, that text replaces the
            // price even if the price is nonzero.
            productStatus != null && productStatus.hasStatusText() ->
                ResourceUtils.getString(productStatus.getStatusTextResId())

            // A null price counts as zero here, and the " ~" range suffix is still added when
            // rangePrice is true.
            isPriceZero() ->
                ResourceUtils.getString(ChatStrings.string.price_zero_text) + getRangePriceSuffix()

            else ->
                getRentalText() +
                        ResourceUtils.getFormattedString(
                            ChatStrings.string.price_format,
                            formatPrice()
                        ) +
                        getRangePriceSuffix()
        }
    }

    override fun getLoungeBadge(zaltaNiaStatus: ZaltaNiaStatus?): ProductBadge {
        return if (isLounge() && zaltaNiaStatus?.isLoungeEnabled().isTrue()) {
            ProductBadge.LOUNGE
        } else {
            ProductBadge.NONE
        }
    }

    private fun getRentalText(): String = if (rental.isTrue()) {
        ResourceUtils.getString(ChatStrings.string.rental_price_prefix)
    } else {
        ""
    }
    private fun getRangePriceSuffix(): String = if (rangePrice == true) {
        " ~"
    } else {
        ""
    }
    /**
     * Groups thousands with the default locale's separator, so 1234567 gives "1,234,567" under an
     * English locale. The 0 fallback is never reached from getPriceText, because this branch needs
     * a non-null, nonzero price.
     */
    private fun formatPrice(): Any = price?.let { String.format("%,d", it) } ?: 0
    /**
     * A null status gives false. This uses isSaleStatus, which is a different check from the
     * isActive and isOnSale used above.
     */
    private fun hasBroadcastStatus() = broadcastProductStatus?.isSaleStatus() == true

    private fun isPriceZero(): Boolean = (price ?: 0) == 0

    /**
     * A null image gives "" instead of a thumbnail URL.
     */
    override fun getThumbnailUrl(thumbNailType: ThumbnailType): String {
        return image?.let { it.toThumbnailUrl(thumbNailType) } ?: ""
    }

    /**
     * Replaces every field except brandName and zzim, which keep this instance's values.
     * productBridgeUrl is also replaced, so an earlier tr update is lost unless newItem's URL
     * already carries it.
     */
    fun copyWithItem(newItem: ProductDataItem) = copy(
        key = newItem.key,
        name = newItem.name,
        image = newItem.image,
        mallName = newItem.mallName,
        price = newItem.price,
        represent = newItem.represent,
        discountRate = newItem.discountRate,
        specialPrice = newItem.specialPrice,
        liveDiscountProductPeriodType = newItem.liveDiscountProductPeriodType,
        liveDiscountEndDate = newItem.liveDiscountEndDate,
        broadcastProductStatus = newItem.broadcastProductStatus,
        rangePrice = newItem.rangePrice,
        productType = newItem.productType,
        isNpaySaving = newItem.isNpaySaving,
        productBridgeUrl = newItem.productBridgeUrl,
        activeLiveDiscount = newItem.activeLiveDiscount,
        calreDexPurchaseView = newItem.calreDexPurchaseView,
        todayDispatch = newItem.todayDispatch,
        almostSoldOut = newItem.almostSoldOut,
        arrivalGuarantee = newItem.arrivalGuarantee,
        rental = newItem.rental,
        lounge = newItem.lounge,
    )

    /**
     * Builds a new Gson on each call and serializes the fields by reflection, including the
     * private productBridgeUrl; with default settings Gson leaves out null fields.
     */
    fun toJsonObject(): JsonObject {
        return GsonBuilder()
            .create()
            .toJsonTree(this)
            .asJsonObject
    }
}
