/*
 * Converts selected option lines into display text, request items and price totals.
 * buildOptionDisplayText can put a colored label before the option name. toOptionElements maps
 * each line to a ShoppingProductItemCreate according to its ItemType, often matching optionId
 * entries to optionNames and optionValues by position. calculateTotalPrice picks price or
 * optionPrice by the same type, and isNotTodayDispatch reads the nullable dispatch flag.
 */
package app.zaltania.option

import android.text.SpannableStringBuilder
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ItemType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.setForegroundColorRes
import com.navercorp.android.selective.livecommerceviewer.tools.utils.ResourceUtils
import f5.OptionItem
import f5.ShoppingProductItemCreate
import viewer.R

fun ProductOptionCompleteInfo.buildOptionDisplayText(): SpannableStringBuilder {
    val spannableStringBuilder = SpannableStringBuilder()
    // The flag is nullable, and only true takes the labeled branch; null and false both show the
    // bare name.
    if (this.todayDispatch == true) {
        val todayLabel = ResourceUtils.getString(R.string.today_dispatch)
        // The label is appended first, so it occupies indices 0 until todayLabel.length, which is
        // exactly the range colored below. For a 4-character label, indices 0 to 4 get the color,
        // while the space and the name keep the default color.
        spannableStringBuilder.append("$todayLabel ")
        spannableStringBuilder.append(this.optionName)
        spannableStringBuilder.setForegroundColorRes(
            R.color.today_dispatch,
            0,
            todayLabel.length
        )
    } else {
        spannableStringBuilder.append(this.optionName)
    }
    return spannableStringBuilder
}

/**
 * A null receiver yields an empty list; otherwise there is one item per input line, in the same
 * order. The itemNo argument is used only for SINGLE, OPTIONAL and BRANCH, and the other types
 * send the first option id instead.
 */
fun List<ProductOptionCompleteInfo>?.toOptionElements(
    itemNo: Long
): List<ShoppingProductItemCreate> {
    return this?.map { productOptionCompleteInfo ->
        when (productOptionCompleteInfo.itemType) {
            ItemType.SINGLE -> ShoppingProductItemCreate(
                itemNo = itemNo,
                itemType = productOptionCompleteInfo.itemType,
                quantity = productOptionCompleteInfo.quantity.toLong(),
                price = productOptionCompleteInfo.price,
                optionItems = mutableListOf()
            )
            ItemType.OPTIONAL -> {
                val optionItems = mutableListOf<OptionItem>()
                // Builds one OptionItem per id, taking the name and value at the same index and
                // using an empty string where none exists. For example, ids [10, 11] with names
                // ["Color"] give the second item the name [""].
                productOptionCompleteInfo.optionId.forEachIndexed { index, optionId ->
                    optionItems.add(
                        OptionItem(
                            optionId,
                            productOptionCompleteInfo.optionElementsType,
                            listOf(productOptionCompleteInfo.optionNames.getOrNull(index) ?: ""),
                            listOf(productOptionCompleteInfo.optionValues.getOrNull(index) ?: "")
                        )
                    )
                }

                ShoppingProductItemCreate(
                    itemNo = itemNo,
                    itemType = productOptionCompleteInfo.itemType,
                    quantity = productOptionCompleteInfo.quantity.toLong(),
                    price = productOptionCompleteInfo.price,
                    optionItems = optionItems
                )
            }

            ItemType.PRICING_OPTIONAL -> {
                // An empty optionId falls back to 0L for both itemNo and the option id. Unlike
                // OPTIONAL, this builds a single OptionItem that carries the whole name and value
                // lists, and it sends optionPrice as the price.
                val optionId = productOptionCompleteInfo.optionId.getOrNull(0) ?: 0L
                ShoppingProductItemCreate(
                    itemNo = optionId,
                    itemType = productOptionCompleteInfo.itemType,
                    quantity = productOptionCompleteInfo.quantity.toLong(),
                    price = productOptionCompleteInfo.optionPrice,
                    optionItems = listOf(
                        OptionItem(
                            optionid = optionId,
                            type = productOptionCompleteInfo.optionElementsType,
                            name = productOptionCompleteInfo.optionNames,
                            value = productOptionCompleteInfo.optionValues
                        )
                    )
                )
            }

            ItemType.SUPPLEMENTED -> {
                // The first id (or 0L) becomes itemNo, while the loop still builds one OptionItem
                // per id as in OPTIONAL; the loop's own optionId parameter shadows this value.
                val optionId = productOptionCompleteInfo.optionId.getOrNull(0) ?: 0L
                val optionItems = mutableListOf<OptionItem>()
                productOptionCompleteInfo.optionId.forEachIndexed { index, optionId ->
                    optionItems.add(
                        OptionItem(
                            optionid = optionId,
                            type = productOptionCompleteInfo.optionElementsType,
                            name = listOf(productOptionCompleteInfo.optionNames.getOrNull(index) ?: ""),
                            value = listOf(productOptionCompleteInfo.optionValues.getOrNull(index) ?: "")
                        )
                    )
                }
                ShoppingProductItemCreate(
                    itemNo = optionId,
                    itemType = ItemType.SUPPLEMENTED,
                    quantity = productOptionCompleteInfo.quantity.toLong(),
                    price = productOptionCompleteInfo.optionPrice,
                    optionItems = optionItems
                )
            }

            // BRANCH lines are sent with zero quantity and zero price, whatever values are stored.
            ItemType.BRANCH -> ShoppingProductItemCreate(
                itemNo = itemNo,
                itemType = ItemType.BRANCH,
                quantity = 0L,
                price = 0,
                optionItems = mutableListOf()
            )
        }
    } ?: mutableListOf()
}

/**
 * Builds the same item as the PRICING_OPTIONAL branch above for a single line, but keeps the
 * receiver's itemType whatever it is.
 */
fun ProductOptionCompleteInfo.toPricingOptionElement(): ShoppingProductItemCreate {
    return ShoppingProductItemCreate(
        itemNo = optionId.getOrNull(0) ?: 0L,
        itemType = itemType,
        quantity = quantity.toLong(),
        price = optionPrice,
        optionItems = listOf(
            OptionItem(
                optionid = optionId.getOrNull(0) ?: 0L,
                type = optionElementsType,
                name = optionNames,
                value = optionValues
            )
        )
    )
}

/**
 * Both operands are widened to Long before multiplying, so a total beyond the Int range stays
 * correct: 30,000 × 100,000 = 3,000,000,000.
 */
fun ProductOptionCompleteInfo.calculateTotalPrice(): Long = when (itemType) {
    ItemType.SINGLE, ItemType.OPTIONAL, ItemType.PRICING_OPTIONAL -> {
        price.toLong() * quantity.toLong()
    }

    // SUPPLEMENTED lines are priced by optionPrice rather than price.
    ItemType.SUPPLEMENTED -> {
        optionPrice.toLong() * quantity.toLong()
    }

    ItemType.BRANCH -> 0L * quantity
}

/**
 * Returns true only when the flag is explicitly false and the line is not SUPPLEMENTED; a null
 * flag returns false.
 */
fun ProductOptionCompleteInfo.isNotTodayDispatch(): Boolean {
    return todayDispatch == false && itemType != ItemType.SUPPLEMENTED
}
