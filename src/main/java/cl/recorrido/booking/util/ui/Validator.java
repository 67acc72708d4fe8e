/*
 * Checks form EditTexts and shows or hides their error lines. There are two sources: fields of a
 * fragment's class marked with @Validated, read by reflection, and explicit ValidatedField lists.
 * Every error display assumes that the EditText's next sibling in its parent is an EntryLine. The
 * form-level methods check every field, with no early exit, so all errors appear together.
 * initListeners instead checks each field when it loses focus.
 */
package cl.recorrido.booking.util.ui;

import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.annotations.Validated;
import cl.recorrido.booking.util.Strings;

import java.lang.reflect.Field;
import java.util.List;

public class Validator {

    public static boolean validateForm(final BaseFragment fragment, final Class<?> clazz) {
        return validateForm(fragment, clazz, null);
    }

    /**
     * getDeclaredFields sees only fields declared in clazz itself, not in its superclasses;
     * fragment must be an instance of clazz or field.get throws.
     */
    public static boolean validateForm(final BaseFragment fragment, final Class<?> clazz, final List<ValidatedField> fields) {
        Field[] fields1 = clazz.getDeclaredFields();
        boolean isValid = true;
        for(Field field : fields1){
            field.setAccessible(true);
            Validated required = field.getAnnotation(Validated.class);
            if(required != null) {
                try {
                    // A reflection or cast failure is caught and logged below, and that field then
                    // does not affect isValid.
                    EditText editText = (EditText) field.get(fragment);
                    if(!validateSingle(fragment, required, editText)) {
                        isValid = false;
                    }
                } catch (Exception e) {
                    Log.e("Validator", "Error reflecting field. " + e.toString());
                }
            }
        }
        if(fields != null) {
            for (ValidatedField field : fields) {
                if(!validateSingle(fragment, field)) {
                    isValid = false;
                    // Records the outcome on the field itself so callers can find which entries
                    // failed.
                    field.setValid(false);
                } else {
                    field.setValid(true);
                }
            }
        }
        return isValid;
    }

    public static void hideErrors(final BaseFragment fragment, final Class<?> clazz) {
        hideErrors(fragment, clazz, null);
    }

    public static void hideErrors(final BaseFragment fragment, final Class<?> clazz, final List<ValidatedField> fields) {
        Field[] fields1 = clazz.getDeclaredFields();
        for(Field field : fields1){
            field.setAccessible(true);
            Validated required = field.getAnnotation(Validated.class);
            if(required != null) {
                try {
                    EditText editText = (EditText) field.get(fragment);
                    ViewGroup container = ((ViewGroup)editText.getParent());
                    // If the EditText is its parent's last child, getChildAt returns null and the
                    // resulting exception is caught and logged.
                    EntryLine entryLine = ((EntryLine) container.getChildAt(container.indexOfChild(editText) + 1));
                    entryLine.hideError();
                } catch (Exception e) {
                    Log.e("Validator", "Error reflecting field. " + e.toString());
                }
            }
        }
        if(fields != null) {
            for (ValidatedField field : fields) {
                // Unlike the reflective loop, this loop has no try, so a missing EntryLine here
                // propagates.
                ViewGroup container = ((ViewGroup) field.getTextView().getParent());
                EntryLine entryLine = ((EntryLine) container.getChildAt(container.indexOfChild(field.getTextView()) + 1));
                entryLine.hideError();
            }
        }
    }

    public static boolean validateSingle(final BaseFragment fragment, final Validated required, final EditText editText) {
        return validateSingle(fragment, editText, required.required(), required.email(), required.requiredMessage(), required.emailMessage());
    }

    public static boolean validateSingle(final BaseFragment fragment, final ValidatedField field) {
        return validateSingle(fragment, field.getTextView(), field.isRequired(), field.isEmail(), field.getRequiredMessage(), field.getEmailMessage());
    }

    /**
     * The required rule trims, so "   " counts as empty; the email rule tests the untrimmed text.
     * For "   " with both rules, both fail and the email message is shown after the required one.
     * The error is hidden only when every enabled rule passes.
     */
    public static boolean validateSingle(final BaseFragment fragment, final EditText editText, final boolean required, final boolean email, final int requiredMessage, final int emailMessage) {
        boolean isValid = true;
        ViewGroup container = ((ViewGroup)editText.getParent());
        EntryLine entryLine = ((EntryLine) container.getChildAt(container.indexOfChild(editText) + 1));
        if(required && editText.getText().toString().trim().isEmpty()) {
            entryLine.showError(fragment.getResources().getString(requiredMessage));
            isValid = false;
        }
        if(email && (
                TextUtils.isEmpty(editText.getText().toString()) ||
                        !Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()
                )) {
            isValid = false;
            entryLine.showError(fragment.getResources().getString(emailMessage));
        }
        if(isValid) {
            entryLine.hideError();
        }
        return isValid;
    }

    public static void initListeners(final BaseFragment fragment, final Class<?> clazz) {
        initListeners(fragment, clazz, null, null);
    }

    /**
     * fields must not be null; every entry gets a listener that validates on focus loss.
     */
    public static void initListeners(final BaseFragment fragment, final List<ValidatedField> fields, final Runnable onInvalid) {
        for(final ValidatedField field : fields) {
            field.getTextView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        if(!validateSingle(fragment, field)) {
                                // On failure with a callback, the callback runs, the field is
                                // marked invalid, and the method returns before the setValid(true)
                                // below.
                                if(onInvalid != null) {
                                    onInvalid.run();
                                    field.setValid(false);
                                    return;
                                }
                        }
                        field.setValid(true);
                    }
                }
            });
        }
    }
    /**
     * Listeners on annotated fields only update the error line; onInvalid is used only for the
     * ValidatedField list.
     */
    public static void initListeners(final BaseFragment fragment, final Class<?> clazz, final List<ValidatedField> fields, final Runnable onInvalid) {
        Field[] fields1 = clazz.getDeclaredFields();
        for (Field field : fields1) {
            field.setAccessible(true);
            final Validated annotation = field.getAnnotation(Validated.class);
            if (annotation != null) {
                try {
                    final EditText editText = (EditText) field.get(fragment);
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                // The result is dropped; only the visible error state changes.
                                validateSingle(fragment, annotation, editText);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("Validator", "Error reflecting field. " + e.toString());
                }
            }
        }
        if (fields != null) {
            initListeners(fragment, fields, onInvalid);
        }
    }

    public static void showError(View editText, final String message) {
        ViewGroup container = ((ViewGroup)editText.getParent());
        EntryLine entryLine = ((EntryLine) container.getChildAt(container.indexOfChild(editText) + 1));
        entryLine.showError(message);
    }

    public static void hideError(View editText) {
        hideError(editText, true);
    }

    public static void hideError(View editText, boolean animate) {
        ViewGroup container = ((ViewGroup)editText.getParent());
        EntryLine entryLine = ((EntryLine) container.getChildAt(container.indexOfChild(editText) + 1));
        entryLine.hideError(animate);
    }

    public static boolean validateEditText(final EditText editText) {
        return validateEditText(editText, null);
    }

    public static boolean validateEditText(final EditText editText, final String message) {
        final boolean valid;
        // The email check applies only when the input type equals exactly TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_EMAIL_ADDRESS; adding any flag, such as
        // TYPE_TEXT_FLAG_NO_SUGGESTIONS, makes only emptiness count.
        if(Strings.isEmpty(editText.getText()) || (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) && !validateEmail(editText.getText().toString()))) {
            // From the one-argument overload the message is null, which goes straight to
            // EntryLine.showError.
            showError(editText, (message == null ? null : message));
            valid = false;
        } else {
            hideError(editText);
            valid = true;
        }
        return valid;
    }


    /**
     * Requires the whole string to match the platform email pattern.
     */
    public static boolean validateEmail(final String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
