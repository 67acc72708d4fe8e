/*
 * Declares an empty class with no members, so only its type carries meaning.
 */
package cl.recorrido.booking.search.stuff.events;

public class StartSessionEvent {
}
