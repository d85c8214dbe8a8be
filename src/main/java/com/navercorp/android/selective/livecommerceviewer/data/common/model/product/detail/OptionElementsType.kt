/*
 * Tags an amount with the element it prices, one of three kinds.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model.product.detail

/** What an option's amount applies to: a combination of options, a single option, or a supplement. */
enum class OptionElementsType {
    COMBINATION,
    OPTION,
    SUPPLEMENT
}
