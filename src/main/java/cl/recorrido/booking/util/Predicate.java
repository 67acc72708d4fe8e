package cl.recorrido.booking.util;

/**
 * Tells whether an element is kept by Collections2.filter.
 */
public interface Predicate<T> {

    boolean apply(T input);
}
