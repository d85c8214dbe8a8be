/*
 * Allowed only on annotation types and kept at runtime, so the kinds can be read by reflection.
 */
package qualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The kinds of values the marked qualifier may be written on. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface AllowedTypeKinds {
    /**
     * Can list several kinds, such as PRIMITIVE and STRING, and has no default.
     */
    ValueKind[] value();
}
