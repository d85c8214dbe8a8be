/*
 * Reads and updates per-slot option picks: setOptionAtIndex stores a pick and moves the enabled
 * order past it, and isOptionEnable uses that order to decide which slots are enabled.
 */
package app.zaltania.option

internal fun DisplayOptionSelectedInfo?.joinToOptionDisplayName(): String {
    this?.selectedOptionList?.let { strings ->
        return buildString {
            // Non-empty names are joined with " / ", so ["Red", null, "L"] gives "Red / L"; a null
            // receiver gives "".
            strings.forEachIndexed { index, s ->
                if (index == 0) {
                    if (!s.isNullOrEmpty()) {
                        append(s)
                    }
                } else {
                    if (!s.isNullOrEmpty()) {
                        append(" / $s")
                    }
                }
            }
        }
    } ?: return ""
}

internal fun DisplayOptionSelectedInfo?.isOptionEnable(
    postEnableRegOrder: Int?,
    regOrder: Int
): Boolean {
    // Uses the passed postEnableRegOrder, not the receiver's field; a null receiver disables every
    // slot, and for slot 0 getOrNull(-1) is null.
    this?.selectedOptionList?.let { strings ->
        val optionSlotFilledForLoop = (strings.getOrNull(regOrder - 1) != null)
        if (postEnableRegOrder == null) {
            // regOrder 가 0 이라면 무조건 enable, 아니면 바로 이전 옵션이 선택 되었는지 검사
            return regOrder == 0 || optionSlotFilledForLoop
        } else {
            // 선점된 옵션 순서 보다 같거나 작다면 enable, 크더라도 바로 이전 옵션값이 선택되었다면 enable
            return (regOrder <= postEnableRegOrder) || optionSlotFilledForLoop
        }
    } ?: return false
}

/**
 * Returns a copy: picking "B" for slot 1 on [A, null, …] gives [A, B, …] with postEnableRegOrder
 * 2; an out-of-range index changes no slot.
 */
internal fun DisplayOptionSelectedInfo.setOptionAtIndex(
    clickRegOrder: Int,
    optionName: String
) = DisplayOptionSelectedInfo(
    this.selectedOptionList.mapIndexed { index, s ->
        if (index == clickRegOrder) optionName else s
    },
    clickRegOrder + 1
)

internal fun DisplayOptionSelectedInfo?.getOptionItemName(regOrder: Int): String? {
    return this?.selectedOptionList?.getOrNull(regOrder)
}
