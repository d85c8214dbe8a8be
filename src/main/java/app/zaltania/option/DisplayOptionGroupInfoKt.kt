/*
 * Treats a group as chosen once its selected value is non-null.
 */
package app.zaltania.option

internal fun DisplayOptionGroupInfo.hasSelectedOptionValue(): Boolean {
    return this.selectedOptionValue != null
}
