/*
 * A runtime-retained marker for type uses and type parameters, with no elements.
 */
package app.annotation.meta;

import qualifier.WrapsAnnotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * It points at NullableMarker through WrapsAnnotation rather than ForAnnotation.
 */
@WrapsAnnotation(NullableMarker.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface WrapperMarker { }
