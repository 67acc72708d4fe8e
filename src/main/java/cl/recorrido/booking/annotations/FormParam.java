/*
 * Runtime field annotation with two string members, both empty by default.
 */
package cl.recorrido.booking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FormParam {

    /**
     * Equals both member defaults, so code reading the annotation can compare against it to spot
     * an unset member.
     */
    public static final String DEFAULT_VALUE = "";

    String omitIf() default "";

    String value() default "";
}
