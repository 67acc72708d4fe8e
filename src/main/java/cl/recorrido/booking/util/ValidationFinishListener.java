package cl.recorrido.booking.util;

import android.view.View;

/**
 * Told the outcome once a form view has been validated (some checks ask the server).
 */
public interface ValidationFinishListener {

    void validationFinished(View view, boolean isValid);
}
