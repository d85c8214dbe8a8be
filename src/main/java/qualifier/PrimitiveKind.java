/*
 * Lists Java's eight primitives, for TypeKindRestriction.typeKinds to name.
 */
package qualifier;

/** The primitive kinds of values. */
public enum PrimitiveKind {
    BOOLEAN,
    BYTE,
    CHAR,
    DOUBLE,
    FLOAT,
    INT,
    LONG,
    SHORT
}
