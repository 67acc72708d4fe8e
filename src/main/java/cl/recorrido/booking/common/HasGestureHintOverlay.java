/*
 * Contract that CustomPagerFragment checks on each selected page to decide whether to show a hint
 * overlay.
 */
package cl.recorrido.booking.common;

public interface HasGestureHintOverlay {

    public void deactivateOvelay();
    public boolean isOvelayRequired();
    public String getHintText();
}
