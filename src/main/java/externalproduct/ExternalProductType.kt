/*
 * Kinds of external item; only BANNER gives a product its description text.
 */
package externalproduct

/** An external service's item: a product, or a banner that links to a page. */
enum class ExternalProductType {
    PRODUCT,
    BANNER
}
