package cl.recorrido.booking.util;

/**
 * Owns a progress view; visibility is a View visibility constant.
 */
public interface ProgressVisibleOwner {

    void visibleProgress(int visibility);
}
