/*
 * Kept at runtime and allowed only on annotation types, so reflection can read the list.
 */
package qualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the annotations that the marked qualifier relates to. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ForAnnotation {
    /**
     * Takes any number of annotation classes and has no default, so every use must give the array.
     */
    Class<? extends java.lang.annotation.Annotation>[] value();
}
