package cl.recorrido.booking.util;

/**
 * A function from T to R.
 */
public interface Callable<T, R> {

    R call(T obj);
}
