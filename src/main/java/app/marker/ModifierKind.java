/*
 * Covers only final, static and abstract, so no other modifier can be excluded.
 */
package app.marker;

/** Java modifiers that an annotation can exclude. */
public enum ModifierKind {
    FINAL,
    STATIC,
    ABSTRACT
}
