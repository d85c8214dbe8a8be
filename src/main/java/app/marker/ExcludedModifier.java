/*
 * Marks an annotation type with the single modifier, from ModifierKind, that must not be written
 * together with it. Runtime retention lets reflection read it.
 */
package app.marker;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The modifier that may not be written together with the marked annotation. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ExcludedModifier {
    ModifierKind modifier();
}
