/*
 * A runtime-retained, documented marker with no elements, usable on type uses and on type
 * parameters.
 */
package app.annotation.meta;

import qualifier.BoundKind;
import qualifier.ForAnnotation;
import qualifier.TypeKindRestriction;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The qualifier meta-annotations give it BoundKind.LOWER_BOUND and link it to TypeUseMarker
 * through ForAnnotation.
 */
@TypeKindRestriction(BoundKind.LOWER_BOUND)
@ForAnnotation(TypeUseMarker.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface LowerBoundMarker { }
