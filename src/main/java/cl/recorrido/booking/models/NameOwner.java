/*
 * Contract for any model that exposes a display name through getName.
 */
package cl.recorrido.booking.models;

public interface NameOwner {

    public String getName();

}
