package app.zaltania.option

/**
 * todayDispatch is nullable; only true adds the same-day dispatch label.
 */
data class DisplayOptionItemInfo(
    val optionName: String,
    val displayOptionName: String?,
    val isSelected: Boolean = false, // 해당 옵션 item 선택했는 지
    val regOrder: Int = 0,
    val isEnabled: Boolean = true,
    val todayDispatch: Boolean? = false // 당일발송인지 아닌지
)
