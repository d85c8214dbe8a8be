/*
 * Kept at runtime and allowed only on annotation types.
 */
package qualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the annotation that the marked one wraps. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface WrapsAnnotation {
    /**
     * Takes exactly one annotation class and has no default, so every use must name it.
     */
    Class<? extends java.lang.annotation.Annotation> value();
}
