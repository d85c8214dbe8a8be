/*
 * Checks how selected product options become order elements and prices. toOptionElements maps each
 * option by its itemType: optional items keep the product number, priced options and supplements
 * use their first option id, and branch rows carry nothing. The helper builds an option with two
 * ids and two names but only one value, so the tests also show what happens when values run short.
 */
package app.zaltania.option

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ItemType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.OptionElementsType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductOptionUtilsTest {

    /**
     * Two option ids and two names against one value; price 1000, optionPrice 200, quantity 3.
     */
    private fun option(itemType: ItemType, todayDispatch: Boolean? = false) = ProductOptionCompleteInfo(
        optionId = listOf(11L, 12L),
        optionName = "Red / L",
        quantity = 3,
        price = 1000,
        optionPrice = 200,
        todayDispatch = todayDispatch,
        optionNames = mutableListOf("Color", "Size"),
        optionValues = mutableListOf("Red"),
        optionElementsType = OptionElementsType.COMBINATION,
        itemType = itemType
    )

    @Test
    fun optionalItemsKeepTheProductNumberAndSplitOneElementPerOptionId() {
        val item = listOf(option(ItemType.OPTIONAL)).toOptionElements(99L).single()

        assertEquals(99L, item.itemNo)
        // An optional item uses price, not optionPrice, and gives its quantity as a Long.
        assertEquals(1000, item.price)
        assertEquals(3L, item.quantity)
        assertEquals(listOf(11L, 12L), item.optionItems.map { it.optionid })
        // The second option has no value at its index, so it is sent empty.
        assertEquals(listOf(listOf("Red"), listOf("")), item.optionItems.map { it.value })
    }

    @Test
    fun pricedOptionsAndSupplementsAreOrderedUnderTheirFirstOptionIdAtTheOptionPrice() {
        // Each option in the list becomes one element, in list order.
        val (pricing, supplement) = listOf(option(ItemType.PRICING_OPTIONAL), option(ItemType.SUPPLEMENTED))
            .toOptionElements(99L)

        // The element's item number is the first option id, 11, and its price is optionPrice, 200.
        assertEquals(11L, pricing.itemNo)
        assertEquals(200, pricing.price)
        // A pricing option has a single option item that holds every name.
        assertEquals(listOf("Color", "Size"), pricing.optionItems.single().name)
        // toPricingOptionElement gives the same element as the list mapping.
        assertEquals(pricing, option(ItemType.PRICING_OPTIONAL).toPricingOptionElement())

        assertEquals(11L, supplement.itemNo)
        assertEquals(200, supplement.price)
        // A supplement gets one option item per name instead.
        assertEquals(listOf(listOf("Color"), listOf("Size")), supplement.optionItems.map { it.name })
    }

    @Test
    fun branchRowsCarryNoQuantityOrPriceAndNoListGivesNoItems() {
        val branch = listOf(option(ItemType.BRANCH)).toOptionElements(99L).single()

        // Branch rows report zero quantity, zero price and no option items.
        assertEquals(0L, branch.quantity)
        assertEquals(0, branch.price)
        assertTrue(branch.optionItems.isEmpty())
        // A null list gives an empty result rather than failing.
        assertTrue(null.toOptionElements(99L).isEmpty())
    }

    @Test
    fun totalPriceUsesTheOptionPriceForSupplementsAndDoesNotOverflow() {
        // SINGLE multiplies price by quantity: 1000 × 3 = 3000.
        assertEquals(3000L, option(ItemType.SINGLE).calculateTotalPrice())
        // SUPPLEMENTED multiplies optionPrice instead: 200 × 3 = 600; BRANCH totals 0.
        assertEquals(600L, option(ItemType.SUPPLEMENTED).calculateTotalPrice())
        assertEquals(0L, option(ItemType.BRANCH).calculateTotalPrice())
        // 300000 × 10000 = 3,000,000,000, which is above Int's maximum of 2,147,483,647, so the
        // product must be computed as a Long.
        assertEquals(
            3_000_000_000L,
            option(ItemType.SINGLE).copy(price = 300_000, quantity = 10_000).calculateTotalPrice()
        )
    }

    @Test
    fun onlyAKnownLaterDispatchOfAnOrderedItemCountsAsNotToday() {
        // Only a todayDispatch of false counts as not today; null does not.
        assertTrue(option(ItemType.SINGLE, todayDispatch = false).isNotTodayDispatch())
        assertFalse(option(ItemType.SINGLE, todayDispatch = null).isNotTodayDispatch())
        assertFalse(option(ItemType.SINGLE, todayDispatch = true).isNotTodayDispatch())
        // A supplement is not counted as a later dispatch, even with false.
        assertFalse(option(ItemType.SUPPLEMENTED, todayDispatch = false).isNotTodayDispatch())
    }
}
