package ui.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import meta.MetaAnnotation;

/**
 * 요소가 의존하는 Java {@link String} 값을 선언한다.
 *
 * @see LongRef
 * @see IntRef
 * @see ClassRef
 */
@MetaAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StringRef {

    /**
     * @return 요소가 참조하는 String 값
     */
    String value();
}
