/*
 * A runtime-retained marker for fields, parameters and local variables. Its ExcludedModifier
 * meta-annotation comes from the same package and takes ModifierKind.FINAL.
 */
package app.marker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({
        ElementType.FIELD,
        ElementType.PARAMETER,
        ElementType.LOCAL_VARIABLE
})
@ExcludedModifier(modifier = ModifierKind.FINAL)
public @interface FinalField { }
