/*
 * Holds one EditText together with its validation rules, which are whether it is required and
 * whether it must be an email. It also holds the string resource ids shown when each rule fails.
 * Validator reads these values and writes the latest outcome back through setValid.
 */
package cl.recorrido.booking.util.ui;

import android.widget.EditText;

public class ValidatedField<T extends EditText> {

    private T textView;
    private boolean required;
    private boolean email;
    /**
     * Starts true, so a field that has never been checked counts as valid.
     */
    private boolean isValid = true;
    /**
     * A string resource id, resolved through the fragment's resources only when the required rule
     * fails.
     */
    private int requiredMessage;
    private int emailMessage;

    public ValidatedField(T textView, boolean required, boolean email, int requiredMessage, int emailMessage) {
        this.textView = textView;
        this.required = required;
        this.email = email;
        this.requiredMessage = requiredMessage;
        this.emailMessage = emailMessage;
    }

    public T getTextView() {
        return textView;
    }

    public void setTextView(T textView) {
        this.textView = textView;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public int getRequiredMessage() {
        return requiredMessage;
    }

    public void setRequiredMessage(int requiredMessage) {
        this.requiredMessage = requiredMessage;
    }

    public int getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(int emailMessage) {
        this.emailMessage = emailMessage;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

}
