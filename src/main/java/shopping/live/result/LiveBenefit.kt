/*
 * Pairs a benefit's text with its type, whose only value is ONAIR; both may be null.
 */
package shopping.live.result

/** A product or event benefit that can be bought or joined while the broadcast runs, with its text. */
data class LiveBenefit(
    val type: LiveBenefitType?,
    val text: String?
)

enum class LiveBenefitType {
    ONAIR
}
