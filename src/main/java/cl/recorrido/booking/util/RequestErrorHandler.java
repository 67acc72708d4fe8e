package cl.recorrido.booking.util;

/**
 * Receives the message of a failed request.
 */
public interface RequestErrorHandler {

    void showRequestError(String error);
}
