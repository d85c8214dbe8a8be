/*
 * AllowedTypeKinds.value lists these to say which values a qualifier fits.
 */
package qualifier;

/** Kinds of values: primitives, strings, or other references. */
public enum ValueKind {
    PRIMITIVE,
    STRING,
    REFERENCE
}
