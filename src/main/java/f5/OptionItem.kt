package f5

import com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail.OptionElementsType

/**
 * One option element of an ordered item: its id and type, with the option names and the chosen values.
 */
data class OptionItem(
    val optionid: Long,
    val type: OptionElementsType,
    val name: List<String>,
    val value: List<String>
)
