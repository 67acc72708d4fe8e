/*
 * Runtime field annotation carrying one or more int values; nullIfInvisible stays off unless set.
 */
package cl.recorrido.booking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindTo {

    int[] value();

    boolean nullIfInvisible() default false;
}
