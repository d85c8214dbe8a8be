/*
 * Holds one selected option line (ids, display name, quantity, unit and option prices, type tags),
 * which ProductOptionUtils turns into display text, request items and totals.
 */
package app.zaltania.option

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.ItemType
import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.OptionElementsType

/**
 * Entries in optionId pair with optionNames and optionValues by index. createAt defaults to the
 * time the instance is built.
 */
data class ProductOptionCompleteInfo(
    val optionId: List<Long>,
    val optionName: String,
    val quantity: Int,
    val price: Int,
    val optionPrice: Int,
    val todayDispatch: Boolean? = false,
    val createAt: Long = System.currentTimeMillis(),
    /** 사용자가 옵션을 삭제할 수 있는지 여부 */
    val isRemovable: Boolean = true,
    val optionNames: MutableList<String> = mutableListOf(),
    val optionValues: MutableList<String> = mutableListOf(),
    val optionElementsType: OptionElementsType,
    val itemType: ItemType,
    val isSupportSupplements: Boolean = false
)
