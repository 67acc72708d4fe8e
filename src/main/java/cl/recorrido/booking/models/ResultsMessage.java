/*
 * Holds one message string from a response, read through its getter.
 */
package cl.recorrido.booking.models;

public class ResultsMessage implements DataModel {

    private String message;

    public String getMessage() {
        return message;
    }
}
