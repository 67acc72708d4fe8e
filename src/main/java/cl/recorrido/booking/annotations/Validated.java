/*
 * Runtime field annotation: a field is required by default, email is off, title is 0, and both
 * message members have fixed int defaults.
 */
package cl.recorrido.booking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Validated {

    boolean required() default true;

    boolean email() default false;

    int title() default 0;

    int requiredMessage() default 2131493687;

    int emailMessage() default 2131493653;
}
