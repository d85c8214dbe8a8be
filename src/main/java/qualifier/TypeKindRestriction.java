/*
 * Allowed only on annotation types and kept at runtime.
 */
package qualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Restricts the marked qualifier to a bound or to some primitive kinds. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface TypeKindRestriction {
    /**
     * When left out, the bound is ANY.
     */
    BoundKind value() default BoundKind.ANY;

    /**
     * Defaults to an empty array, so no primitive kind is named unless one is given.
     */
    PrimitiveKind[] typeKinds() default {};
}
