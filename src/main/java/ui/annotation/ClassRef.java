package ui.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import meta.MetaAnnotation;

/**
 * 애노테이션이 부착된 요소가 대상으로 삼는 {@link Class} 참조를 지정한다.
 *
 * @see StringRef
 * @see LongRef
 * @see IntRef
 */
@MetaAnnotation
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ClassRef {

    /**
     * @return 클래스 참조
     */
    Class<?> value();
}
