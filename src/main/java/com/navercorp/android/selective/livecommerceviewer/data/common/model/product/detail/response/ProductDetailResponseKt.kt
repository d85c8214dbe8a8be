/*
 * Turns a product's shopping answer into the option sheet's state and into order request bodies,
 * as stateless extensions over the response passed in. The sale checks decide which buttons show.
 * The group builders list option levels and supplements and mark sold-out values from stock
 * counts, where a null stock always counts as zero. The find functions map the names the user
 * picked back to a combination, ids or a supplement. The request builders serialize the picks into
 * JSON bodies and throw when a required field is missing.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.response

import app.zaltania.option.DisplayOptionGroupInfo
import app.zaltania.option.DisplayOptionItemInfo
import app.zaltania.option.DisplayOptionSelectedInfo
import app.zaltania.option.ProductOptionCompleteInfo
import app.zaltania.option.isOptionEnable
import app.zaltania.option.toOptionElements
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.DeliveryFeePayType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ItemType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ProductType
import com.navercorp.android.selective.livecommerceviewer.tools.LiveViewerType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.toJsonRequestBody
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import f5.CalreDexProductCartCreate
import f5.CalreDexProductDetailCartProduct
import f5.CalreDexProductLogEyeCreate
import f5.CalreDexProductPurchaseCreate
import okhttp3.RequestBody
import res.R

// The option sheet's rules over a product's options (ProductDetailViewModel), and the bodies of
// its orders (CalreDexViewerSandBoxApi).

private const val ON_SALE = "ONSALE"

/** The number of option levels a combination is picked through. */
internal fun ProductDetailResponse.calculateOptionDepth(): Int = options?.size ?: 0

/** Whether the option sheet can sell the product: as it is, or through options of a known type. */
internal fun ProductOptionSelectResponse.isSuccessResponse(): Boolean {
    // Without a product detail nothing can be offered, so the check fails before any field is
    // read.
    val detail = productDetail ?: return false
    // A null optionSupportYn counts as false. After that only the first option group's type is
    // consulted, so a product whose first group has no type fails even if a later group has one.
    return detail.optionSupportYn == true || detail.options?.getOrNull(0)?.optionType != null
}

/** How the delivery fee is paid unless the buyer picks: in advance when that is allowed. */
internal fun ProductOptionSelectResponse.getDeliveryFeePayType(): DeliveryFeePayType? {
    // Missing delivery info or pay types yields null rather than a default.
    val payTypes = productDetail?.deliveryInfo?.payTypes ?: return null
    // PREPAID wins wherever it sits in the list, so [A, PREPAID] gives PREPAID. Without it the
    // first listed type is used, and an empty list gives null.
    return if (DeliveryFeePayType.PREPAID in payTypes) DeliveryFeePayType.PREPAID else payTypes.firstOrNull()
}

/**
 * The status must match exactly; a null response, a missing detail or any other status counts as
 * not on sale.
 */
private fun ProductOptionSelectResponse?.isOnSale(): Boolean = this?.productDetail?.status == ON_SALE

private fun ProductDetailResponse.isSoldOut(): Boolean = when {
    // When optionSupportYn is true, stock is not consulted and the product is never sold out here.
    optionSupportYn == true -> false
    // For combinations, the product is sold out when no combination has stock, which includes
    // having none at all. Otherwise a single group whose values are all out of stock, or that has
    // no values, sells out the product, since every group needs a pick. With no groups it is never
    // sold out.
    options?.getOrNull(0)?.optionType == ProductType.COMBINATION -> optionCombinations.orEmpty().none { (it.stockQuantity ?: 0) > 0 }
    else -> options.orEmpty().any { group -> group.values.orEmpty().none { (it.stockQuantity ?: 0) > 0 } }
}

/** The product may be bought: it is on sale and not sold out. */
internal fun ProductOptionSelectResponse?.isPurchasable(): Boolean =
    isOnSale() && this?.productDetail?.isSoldOut() == false

/** The product may be put in the cart: it may be bought, takes the cart, and the viewer shows the cart. */
internal fun ProductOptionSelectResponse?.isCartAvailable(): Boolean =
    isPurchasable() && this?.productDetail?.cartYn == true && ShoppingLiveViewerSdkUiConfigsManager.isCartShow()

/** Its options can be picked: it is on sale. */
internal fun ProductOptionSelectResponse?.isOptionReady(): Boolean = isOnSale()

/** The purchase bar shows once the product is loaded: its buttons, or that it is sold out. */
@Suppress("UNUSED_PARAMETER")
internal fun ProductDetailResponse?.isOrderReady(
    select: DisplayOptionSelectedInfo?,
    selectedPosition: Int?,
    completeOptionInfos: List<ProductOptionCompleteInfo>?,
    soldOut: Boolean?
): Boolean = this != null

private fun ProductDetailResponse.isValueSoldOut(level: Int, value: ProductOptionValue, select: DisplayOptionSelectedInfo?): Boolean {
    // Non-combination values stand alone, so only the value's own stock counts.
    if (options?.getOrNull(0)?.optionType != ProductType.COMBINATION) return (value.stockQuantity ?: 0) <= 0
    // Only picks before this level constrain the value; picks at or after it are ignored.
    val chosen = select?.selectedOptionList.orEmpty()
    // The value is available when some combination in stock has it at this level and agrees with
    // every earlier pick, where an unpicked level matches anything. Example: with picks [Red],
    // value L at level 1 needs a combination like [Red, L] with stock above zero; [Blue, L] does
    // not count.
    return optionCombinations.orEmpty().none { combination ->
        val names = combination.optionNames.orEmpty()
        (combination.stockQuantity ?: 0) > 0 && names.getOrNull(level) == value.name &&
            (0 until level).all { chosen.getOrNull(it) == null || names.getOrNull(it) == chosen[it] }
    }
}

private fun displayName(name: String, soldOut: Boolean, extra: Long = 0): String {
    // Only a positive extra adds the price text, grouped by the default locale, so 1500 shows as
    // 1,500 in English. Zero or a negative extra leaves the name bare.
    val priced = if (extra > 0) ResourceUtils.getFormattedString(R.string.option_additional_price, name, "%,d".format(extra)) else name
    // The sold-out mark wraps the already priced text, so a sold-out supplement still shows its
    // price inside the mark.
    return if (soldOut) ResourceUtils.getFormattedString(R.string.option_sold_out, priced) else priced
}

/**
 * The option groups as the sheet shows them: each with its values (a sold-out value disabled and
 * marked), the value chosen, whether it can be opened (the one before it is chosen) and whether
 * it is the open one.
 */
internal fun ProductDetailResponse.buildOptionGroups(select: DisplayOptionSelectedInfo?): List<DisplayOptionGroupInfo> =
    options.orEmpty().mapIndexed { level, group ->
        val chosen = select?.selectedOptionList?.getOrNull(level)
        // There is one group per option level. The level index serves as its regOrder and as the
        // index of its pick, and the group is the open one when postEnableRegOrder equals that
        // level.
        DisplayOptionGroupInfo(
            title = group.name.orEmpty(),
            selectedOptionValue = chosen,
            optionItems = group.values.orEmpty().map { value ->
                val soldOut = isValueSoldOut(level, value, select)
                // Sold-out values stay listed but disabled. Option values never show an added
                // price, because displayName is called here without one.
                DisplayOptionItemInfo(
                    optionName = value.name.orEmpty(),
                    displayOptionName = displayName(value.name.orEmpty(), soldOut),
                    isSelected = chosen == value.name,
                    regOrder = level,
                    isEnabled = !soldOut,
                    todayDispatch = value.todayDispatch
                )
            },
            isEnable = select.isOptionEnable(select?.postEnableRegOrder, level),
            isSelected = select?.postEnableRegOrder == level,
            regOrder = level
        )
    }

/** The supplement groups, the one at [selected] open; a group's position is its order. */
internal fun ProductDetailResponse?.buildOptionItems(selected: Int?): List<DisplayOptionGroupInfo> =
    this?.supplements.orEmpty().groupBy { it.groupName.orEmpty() }.entries.mapIndexed { index, (groupName, supplements) ->
        DisplayOptionGroupInfo(
            title = groupName,
            optionItems = supplements.map {
                // A supplement's availability comes from its own stock only; the product's options
                // do not affect it.
                val soldOut = (it.stockQuantity ?: 0) <= 0
                // groupBy keeps the order in which group names first appear, so that order gives
                // each group its index and regOrder. Supplements with a null group name all share
                // one group.
                DisplayOptionItemInfo(
                    optionName = it.name.orEmpty(),
                    displayOptionName = displayName(it.name.orEmpty(), soldOut, it.additionalPrice ?: 0),
                    regOrder = index,
                    isEnabled = !soldOut
                )
            },
            isEnable = true,
            isSelected = index == selected,
            regOrder = index,
            isRequiredOption = false
        )
    }

/** The combination of the values chosen, when one is sold. */
internal fun ProductOptionSelectResponse.findOptionCombination(select: DisplayOptionSelectedInfo): OptionCombination? {
    // No detail gives null; a detail without options gives depth zero.
    val depth = productDetail?.calculateOptionDepth() ?: return null
    // Picks beyond the option levels are dropped before comparing.
    val chosen = select.selectedOptionList.take(depth)
    // The pick list must equal optionNames element by element. A combination whose names match but
    // whose stock is 0 is skipped, so picks [Red, L] return null when [Red, L] has no stock.
    return productDetail.optionCombinations?.firstOrNull { it.optionNames == chosen && (it.stockQuantity ?: 0) > 0 }
}

/**
 * Each level's pick resolves to the value of the same name in that group. The return inside the
 * lambda leaves chosenValues itself, so one unmatched level, or a group with no values, makes the
 * whole result null. An empty options list gives an empty list, which hasOptionMatch counts as a
 * match.
 */
private fun ProductOptionSelectResponse.chosenValues(select: DisplayOptionSelectedInfo): List<ProductOptionValue>? =
    productDetail?.options?.mapIndexed { level, group ->
        group.values?.firstOrNull { it.name == select.selectedOptionList.getOrNull(level) } ?: return null
    }

/** The ids of the values chosen, one a group; null until each group has an available value chosen. */
internal fun ProductOptionSelectResponse.findOptionIds(select: DisplayOptionSelectedInfo): List<Long>? =
    chosenValues(select)?.map { value -> value.id?.takeIf { (value.stockQuantity ?: 0) > 0 } ?: return null }

/** Whether each value chosen ships today. */
internal fun ProductOptionSelectResponse.hasOptionMatch(select: DisplayOptionSelectedInfo): Boolean =
    chosenValues(select)?.all { it.todayDispatch == true } == true

/** The supplement [optionName] of the group [parentOption], while it is in stock. */
internal fun ProductOptionSelectResponse.findSupplementOption(parentOption: String, optionName: String): SupplementOption? =
    productDetail?.supplements?.firstOrNull { it.groupName == parentOption && it.name == optionName && (it.stockQuantity ?: 0) > 0 }

/**
 * [quantity] kept within the quantities one order may hold (a supplement: at least one); a quantity
 * outside them is refused: [rangeBound] hears which end it passed and the quantity that takes its
 * place.
 */
internal fun ProductDetailResponse?.updateOptionQuantity(
    itemType: ItemType,
    quantity: Int,
    rangeBound: (RangeBound, Int) -> Unit
): Int {
    // A supplement always starts at one and ignores the product's minimum. Other items use the
    // product's minimum, or one when it is absent.
    val min = if (itemType == ItemType.SUPPLEMENTED) 1 else this?.quantityInfo?.minQuantity ?: 1
    // Without a maximum the bound is Int.MAX_VALUE, so no quantity is ever over it.
    val max = this?.quantityInfo?.maxQuantity ?: Int.MAX_VALUE
    // The minimum is checked first, and the callback fires only when the quantity is replaced.
    return when {
        // With minimum 2, a quantity of 1 returns 2 and reports (MIN, 2).
        quantity < min -> min.also { rangeBound(RangeBound.MIN, it) }
        // With maximum 10, a quantity of 12 returns 10 and reports (MAX, 10); a quantity of 5
        // returns 5 with no report.
        quantity > max -> max.also { rangeBound(RangeBound.MAX, it) }
        else -> quantity
    }
}

/**
 * This builds the tr value of every request body: a fixed prefix, then the viewer type lowercased,
 * so a viewerType of "ABC" gives "calredex_abc".
 */
private fun LiveViewerType.trackingCode() = "calredex_${viewerType.lowercase()}"

/**
 * A null from toJsonRequestBody throws IllegalArgumentException naming the object, so no builder
 * returns without a body.
 */
private fun Any.toBody(): RequestBody = requireNotNull(toJsonRequestBody()) { "not a JSON body: $this" }

/**
 * This is the body shared by purchase and gift orders; they differ only in the delivery fee pay
 * type passed in.
 */
private fun ProductOptionSelectResponse.purchaseCreate(
    items: List<ProductOptionCompleteInfo>,
    viewerType: LiveViewerType,
    payType: DeliveryFeePayType?
): RequestBody {
    // The channel product number is required and also tags each item through toOptionElements; a
    // null id throws IllegalArgumentException.
    val channelProductNo = requireNotNull(id) { "no channel product number" }
    // Delivery method and channel type are required like the id. The seller number and price fall
    // back to 0 and the text fields to empty, while category, benefits and extras pass through,
    // null included.
    return CalreDexProductPurchaseCreate(
        channelProductNo = channelProductNo,
        naverPaySellerNo = naverPaySellerNo ?: 0L,
        salePrice = price ?: 0,
        items = items.toOptionElements(channelProductNo),
        deliveryMethodType = requireNotNull(deliveryMethodType) { "no delivery method" },
        deliveryFeePayType = payType,
        channelType = requireNotNull(channelType) { "no channel type" },
        productName = productName.orEmpty(),
        tr = viewerType.trackingCode(),
        naSiteId = naSiteId.orEmpty(),
        category = category,
        benefitsView = benefitsView,
        benefitsPolicy = benefitsPolicy,
        mobileBenefitsPolicy = mobileBenefitsPolicy,
        extras = extras
    ).toBody()
}

/** The order of [completeOptionInfoList], its delivery fee paid as [giftInfo] says. */
internal fun ProductOptionSelectResponse.buildPurchaseRequest(
    completeOptionInfoList: List<ProductOptionCompleteInfo>,
    viewerType: LiveViewerType,
    giftInfo: DeliveryFeePayType?
): RequestBody = purchaseCreate(completeOptionInfoList, viewerType, giftInfo)

/** A gift of [completeOptionInfoList]: the giver pays its delivery. */
@Suppress("UNUSED_PARAMETER")
internal fun ProductOptionSelectResponse.buildGiftRequest(
    completeOptionInfoList: List<ProductOptionCompleteInfo>,
    viewerType: LiveViewerType,
    giftInfo: DeliveryFeePayType?
): RequestBody = purchaseCreate(completeOptionInfoList, viewerType, DeliveryFeePayType.PREPAID)

/**
 * The cart body has the same required fields as a purchase. The product goes inside a cart product
 * with extraData, the channel number (0 when missing) is sent beside it, and no seller, name or
 * benefit fields are sent. giftInfo is sent as the delivery fee pay type.
 */
internal fun ProductOptionSelectResponse.buildCartRequest(
    completeOptionInfoList: List<ProductOptionCompleteInfo>,
    viewerType: LiveViewerType,
    giftInfo: DeliveryFeePayType?
): RequestBody {
    val channelProductNo = requireNotNull(id) { "no channel product number" }
    return CalreDexProductCartCreate(
        cartRequestProduct = CalreDexProductDetailCartProduct(
            channelProductNo = channelProductNo,
            salePrice = price ?: 0,
            deliveryMethodType = requireNotNull(deliveryMethodType) { "no delivery method" },
            deliveryFeePayType = giftInfo,
            extraData = extraData,
            items = completeOptionInfoList.toOptionElements(channelProductNo),
            naSiteId = naSiteId.orEmpty()
        ),
        channelType = requireNotNull(channelType) { "no channel type" },
        channelNo = channelNo ?: 0L,
        tr = viewerType.trackingCode()
    ).toBody()
}

/** The log of the product's sheet being seen. */
internal fun ProductOptionSelectResponse.buildLogEyeRequest(viewerType: LiveViewerType): RequestBody =
    CalreDexProductLogEyeCreate(merchantNo = merchantNo.orEmpty(), tr = viewerType.trackingCode()).toBody()

/** The log line of a failed request of [apiType] for this product. */
internal fun ProductOptionSelectResponse?.describeRequest(apiType: ApiType): String =
    "상품구매(${apiType.label}) API 요청 실패 > productKey=${this?.productKey}, id=${this?.id}"
