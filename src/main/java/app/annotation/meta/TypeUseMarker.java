/*
 * A runtime-retained marker for type uses and type parameters, limited by qualifier
 * meta-annotations and linked to NullableMarker through ForAnnotation.
 */
package app.annotation.meta;

import qualifier.AllowedTypeKinds;
import qualifier.ForAnnotation;
import qualifier.PrimitiveKind;
import qualifier.TypeKindRestriction;
import qualifier.ValueKind;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * All eight Java primitive kinds are listed, so the restriction leaves out no primitive type.
 */
@TypeKindRestriction(
        typeKinds = {
                PrimitiveKind.BOOLEAN,
                PrimitiveKind.BYTE,
                PrimitiveKind.CHAR,
                PrimitiveKind.DOUBLE,
                PrimitiveKind.FLOAT,
                PrimitiveKind.INT,
                PrimitiveKind.LONG,
                PrimitiveKind.SHORT
        }
)
@AllowedTypeKinds({
        // The allowed value kinds are only primitives and strings.
        ValueKind.PRIMITIVE,
        ValueKind.STRING
})
@ForAnnotation(NullableMarker.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeUseMarker { }
