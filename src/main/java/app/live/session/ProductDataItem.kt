package app.live.session

import externalproduct.BroadcastProductStatus
import externalproduct.LiveDiscountPeriodType

/**
 * A product of the live as the live session sends it on every change; the live info's product
 * with the same key takes all of these fields (CalreDexProductResult.copyWithItem).
 */
data class ProductDataItem(
    val key: String?,
    val name: String?,
    val image: String?,
    val mallName: String?,
    val price: Int?,
    val represent: Boolean?,
    val discountRate: Int?,
    val specialPrice: Int?,
    val liveDiscountProductPeriodType: LiveDiscountPeriodType?,
    val liveDiscountEndDate: String?,
    val broadcastProductStatus: BroadcastProductStatus?,
    val rangePrice: Boolean?,
    val productType: String?,
    val isNpaySaving: Boolean?,
    val productBridgeUrl: String?,
    val activeLiveDiscount: Boolean?,
    val calreDexPurchaseView: Boolean?,
    val todayDispatch: Boolean?,
    val almostSoldOut: Boolean?,
    val arrivalGuarantee: Boolean?,
    val rental: Boolean?,
    val lounge: Boolean?,
) {
    /** The fields a log line needs to tell one product update from another. */
    fun toMajorInfoString(): String =
        "key=$key, name=$name, price=$price, discountRate=$discountRate, status=$broadcastProductStatus"
}
