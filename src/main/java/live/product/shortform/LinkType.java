/*
 * Lists three link kinds that carry no data beyond their names and ordinals.
 */
package live.product.shortform;

public enum LinkType {
    SHOPPING,
    PLACE,
    EXTERNAL
}
