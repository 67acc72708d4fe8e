package cl.recorrido.booking.models;

/**
 * Images in the same three sizes as the icons, picked the same way for the display density.
 */
public class CommonImages extends CommonIcons {
}
