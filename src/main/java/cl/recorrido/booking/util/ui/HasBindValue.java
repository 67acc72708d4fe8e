/*
 * Declares one method, getBindValue, for types that expose a String.
 */
package cl.recorrido.booking.util.ui;

public interface HasBindValue {

    String getBindValue();
}
