/*
 * A documented marker for types and packages. Its retention is CLASS, so it is kept in class files
 * but reflection cannot see it at runtime.
 */
package app.annotation.target;

import defaults.ElementTargets;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.PACKAGE})
@ElementTargets({ElementType.METHOD, ElementType.PARAMETER})
@ApiScope
public @interface ApiMarker {
}
