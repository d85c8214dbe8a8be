/*
 * A runtime-retained method marker tagged with ThreadQualifier, with the same retention and target
 * as MainThread and WorkerThread.
 */
package app.annotation.meta;

import qualifier.ThreadQualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ThreadQualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface UiThread { }
