/*
 * Names the two live discount period kinds, NONE and PERIOD.
 */
package externalproduct

/** Whether a product's live discount runs for a period (until liveDiscountEndDate) or not at all. */
enum class LiveDiscountPeriodType {
    NONE,
    PERIOD
}
