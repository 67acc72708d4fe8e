/*
 * Marker annotation for methods with no members, kept at runtime so reflection can find the
 * methods that carry it.
 */
package cl.recorrido.booking.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FirebaseAnalyticsBundle {
}
