package cl.recorrido.booking.search.stuff;

import android.text.Editable;
import android.text.TextWatcher;

import cl.recorrido.booking.util.Strings;

/*
 * Watch change in passenger's first and last name field in passenger edit dialog.
 */
public class PassengerNameTextWatcher implements TextWatcher {
    /**
     * Passenger name change call back interface.
     */
    public interface PassengerNameChangedListener {
        /**
         * Invoked if first or last name has been changed
         */
        public void passengerNameChanged();
    }

    /**
     * The listener is only called for edits that change a non-empty previous text. Text typed into
     * an empty field never calls it.
     */
    PassengerNameChangedListener changeListener;
    private String prevValue;

    public PassengerNameTextWatcher(PassengerNameChangedListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Snapshot of the text before each edit. onTextChanged compares the new text against it.
        prevValue = charSequence.toString();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // if both are empty we should not invoke changeListener.passengerNameChanged();
        if (Strings.isEmpty(prevValue)) {
            // The old text was empty, so this is the first input. It is only recorded and no
            // change is reported.
            prevValue = charSequence.toString();
        } else if (!Strings.equals(charSequence.toString(), prevValue) && Strings.notEmpty(prevValue)) {
            changeListener.passengerNameChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
