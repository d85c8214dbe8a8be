/*
 * Meta-annotation allowed only on annotation types and kept at runtime, so reflection can read the
 * ElementType array given as value.
 */
package defaults;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The elements that the marked annotation applies to by default. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ElementTargets {
    ElementType[] value();
}
