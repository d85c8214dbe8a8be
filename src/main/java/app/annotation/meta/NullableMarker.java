/*
 * A runtime-retained marker for type uses and type parameters, carrying QualifierAlias and
 * QualifierDefault.
 */
package app.annotation.meta;

import qualifier.ForAnnotation;
import qualifier.QualifierAlias;
import qualifier.QualifierDefault;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@QualifierAlias
@QualifierDefault
@ForAnnotation({})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface NullableMarker {
}
