package cl.recorrido.booking.util;

/**
 * Told when a chain of requests has completed, or why one failed.
 */
public interface ComplitedHandler extends RequestErrorHandler {

    void requestComplited(Object result);
}
