/*
 * Turns a product's delivery terms into the option sheet's visibility flags and texts. isFree
 * drives most of them: a free fee hides both the pay-type dropdown and the free-condition line,
 * and the fee line shows the free text. For non-null info, exactly one of the fee line and the
 * dropdown shows; for null info, every visibility check is false.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.DeliveryFeePayType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.formatWithCommas
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import res.R

/**
 * A product's delivery terms, from the product's detail.
 *
 * @property baseFee the delivery fee (0 or absent: free)
 * @property payTypes how the fee may be paid: in advance, on delivery, or either (the buyer picks)
 * @property freeConditionAmount the order amount from which delivery is free, if there is one
 * @property jejuExtraFee what Jeju adds to the fee
 * @property islandExtraFee what remote islands add to the fee
 * @property differentialFeeText the seller's own note on fees that differ by area
 * @property installationFee whether the product is installed on delivery, for a fee
 */
data class ProductDeliveryInfoResult(
    val baseFee: Long? = null,
    val payTypes: List<DeliveryFeePayType>? = null,
    val freeConditionAmount: Long? = null,
    val jejuExtraFee: Long? = null,
    val islandExtraFee: Long? = null,
    val differentialFeeText: String? = null,
    val installationFee: Boolean? = null
)

/** The option sheet's delivery lines. */
object ProductDeliveryInfoUtils {

    /**
     * A null or non-positive fee counts as free, so baseFee 0 or -100 both show the free text.
     */
    private fun ProductDeliveryInfoResult.isFree() = (baseFee ?: 0L) <= 0L

    private fun price(amount: Long?) = ResourceUtils.getString(R.string.price_format, amount.formatWithCommas())

    /** The buyer picks how to pay only for a fee that may be paid either way. */
    fun isDeliveryFeeDropboxVisible(info: ProductDeliveryInfoResult?): Boolean =
        info != null && !info.isFree() && info.payTypes.orEmpty().containsAll(DeliveryFeePayType.values().toList())

    /**
     * This is the complement of the dropdown. containsAll needs both PREPAID and COLLECT, so a
     * paid fee with only [PREPAID] shows here as a plain price.
     */
    fun isDeliveryFeeVisible(info: ProductDeliveryInfoResult?): Boolean =
        info != null && !isDeliveryFeeDropboxVisible(info)

    fun deliveryFeeText(info: ProductDeliveryInfoResult?): String = when {
        info == null -> ""
        info.isFree() -> ResourceUtils.getString(R.string.delivery_fee_free)
        // Only a list exactly equal to [COLLECT] gets the collect wording; any other paid case,
        // such as baseFee 3000, shows the bare price.
        info.payTypes == listOf(DeliveryFeePayType.COLLECT) -> deliveryFeeDropboxText(info, false)
        else -> price(info.baseFee)
    }

    /**
     * Shared by the dropdown rows and the collect-only fee line, so both use the same wording.
     */
    fun deliveryFeeDropboxText(info: ProductDeliveryInfoResult?, isPrepaid: Boolean): String =
        ResourceUtils.getString(
            if (isPrepaid) R.string.delivery_fee_prepaid else R.string.delivery_fee_collect,
            price(info?.baseFee)
        )

    /** A paid delivery that turns free from some order amount. */
    fun isDeliveryFeeConditionVisible(info: ProductDeliveryInfoResult?): Boolean =
        info != null && !info.isFree() && (info.freeConditionAmount ?: 0L) > 0L

    /**
     * Has text only for a paid fee with a positive threshold; baseFee 3000 with
     * freeConditionAmount 50000 shows it, and a threshold of 0 shows nothing.
     */
    fun deliveryFeeDescText(info: ProductDeliveryInfoResult?): String =
        if (isDeliveryFeeConditionVisible(info)) {
            ResourceUtils.getString(R.string.delivery_fee_free_condition, info?.freeConditionAmount.formatWithCommas())
        } else {
            ""
        }

    /**
     * Either extra fee above zero is enough, with null counting as zero; a free base fee does not
     * hide this.
     */
    fun isRegionalDeliveryAreaFeeVisible(info: ProductDeliveryInfoResult?): Boolean =
        (info?.jejuExtraFee ?: 0L) > 0L || (info?.islandExtraFee ?: 0L) > 0L

    /**
     * Uses the same rule, so the area fee row and its description show together.
     */
    fun isRegionalDeliveryAreaFeeDescVisible(info: ProductDeliveryInfoResult?): Boolean =
        isRegionalDeliveryAreaFeeVisible(info)

    fun regionalDeliveryAreaFeeDescText(info: ProductDeliveryInfoResult?): String =
        if (isRegionalDeliveryAreaFeeVisible(info)) {
            // Both amounts fill the format whenever either is positive, so one of them may be zero
            // or null.
            ResourceUtils.getString(
                R.string.regional_delivery_area_fee_desc,
                info?.jejuExtraFee.formatWithCommas(),
                info?.islandExtraFee.formatWithCommas()
            )
        } else {
            ""
        }

    /**
     * A blank or whitespace-only note counts as absent.
     */
    fun isDifferentialDeliveryFeeByAreaVisible(info: ProductDeliveryInfoResult?): Boolean =
        !info?.differentialFeeText.isNullOrBlank()

    /**
     * Only an explicit true shows the installation line.
     */
    fun isInstallationFeeVisible(info: ProductDeliveryInfoResult?): Boolean = info?.installationFee == true
}
