/*
 * Holds one option group's title, its items, the chosen value, its order and its enable state.
 */
package app.zaltania.option

data class DisplayOptionGroupInfo(
    val title: String,
    val selectedOptionValue: String? = null,
    val optionItems: List<DisplayOptionItemInfo>,
    val isEnable: Boolean = false, // 이전 옵션이 모두 선택되었는가 여부
    val isSelected: Boolean = false,
    val regOrder: Int = 0,
    val isRequiredOption: Boolean = true
)
