package ui.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import meta.MetaAnnotation;

/**
 * 요소가 참조하는 정수 값을 선언한다.
 *
 * @see StringRef
 * @see LongRef
 * @see ClassRef
 */
@MetaAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface IntRef {

    /**
     * @return int 타입 값
     */
    int value();
}
