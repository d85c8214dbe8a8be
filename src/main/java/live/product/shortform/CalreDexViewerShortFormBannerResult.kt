/*
 * Holds banner image, title, subtitle and link; every field is nullable.
 */
package live.product.shortform

data class CalreDexViewerShortFormBannerResult(
    val image: String?,
    val title: String?,
    val subTitle: String?,
    val link: String?,
)
