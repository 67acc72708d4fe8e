/*
 * Runtime field annotation with a single criteria string, empty by default.
 */
package cl.recorrido.booking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SearchableField {

    String criteria() default "";

    /**
     * Matches the criteria default, so code reading the annotation can tell when criteria was left
     * unset.
     */
    public static final String DEFAULT_VALUE = "";
}
