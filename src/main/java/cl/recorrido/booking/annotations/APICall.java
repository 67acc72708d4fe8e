/*
 * Runtime annotation for types that pairs a required value with five boolean flags, all false
 * unless set.
 */
package cl.recorrido.booking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface APICall {

    boolean directUrl() default false;

    /**
     * Has no default, so every use must supply it.
     */
    String value();

    boolean sessionRequired() default false;

    boolean accessTokenRequired() default false;

    boolean endSession() default false;

    boolean startSession() default false;
}
