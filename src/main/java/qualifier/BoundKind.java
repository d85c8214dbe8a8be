/*
 * Used by TypeKindRestriction's value, which defaults to ANY.
 */
package qualifier;

/** Which bound of a type a qualifier applies to. */
public enum BoundKind {
    ANY,
    UPPER_BOUND,
    LOWER_BOUND
}
