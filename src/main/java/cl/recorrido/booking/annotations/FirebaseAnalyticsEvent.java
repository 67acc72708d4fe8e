/*
 * Runtime type annotation with a name and an int value; left unset, they read as the empty string
 * and 0.
 */
package cl.recorrido.booking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FirebaseAnalyticsEvent {

    /**
     * Name of this event.
     */
    String name() default "";

    int value() default 0;
}
