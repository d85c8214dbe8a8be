/*
 * Holds the chosen name for each slot, five by default, and the next enabled order.
 */
package app.zaltania.option

internal data class DisplayOptionSelectedInfo(
    val selectedOptionList: List<String?> = listOf(null, null, null, null, null),
    val postEnableRegOrder: Int? = 0
)
