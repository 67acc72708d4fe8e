/*
 * Contract for an item that exposes an update stamp and an image picked for the current screen
 * density.
 */
package cl.recorrido.booking.models;

public interface ImageResource {

    public String getUpdatedAt();

    public String getImageForCurrentDPI();

}
