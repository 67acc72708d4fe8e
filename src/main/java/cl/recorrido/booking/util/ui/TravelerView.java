/*
 * Traveler form: the caller assigns the public views, messages and helpers, then calls init, which
 * wires a nationality spinner and a RUT-or-passport radio group. Choosing a nationality fills the
 * phone prefix and forces the document type: RUT for CL, passport otherwise. validate stores a
 * callback and an optional identification list, then runs validateRUT (RUT duplicates and, when
 * online, RUT validity) and validateForm (required fields, name and passport length, passport
 * duplicates), which reports one combined result. Duplicates are sought in stored travelers plus
 * the user's profile, or in the given list.
 */
package cl.recorrido.booking.util.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.Validated;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.Nationality;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.profile.NationalitiesSpinnerAdapter;
import cl.recorrido.booking.profile.TravelerManager;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ValidationFinishListener;

import java.util.ArrayList;
import java.util.List;

public class TravelerView extends LinearLayout {

    /**
     * Assigned by the caller. infos feeds the spinner, userInfo and dbHelper feed the database
     * duplicate check, and travelerManager validates RUTs.
     */
    public Infos infos;
    public UserInfo userInfo;
    public TravelerManager travelerManager;
    public DatabaseHelper dbHelper;

    @Validated
    public EditText passengerFirstName;
    @Validated
    public EditText passengerLastName;
    @Validated
    public EditText travelerTelephoneNumber;
    @Validated
    public EditText travelerIdentification;
    public Spinner passengerNationality;
    public RadioGroup document;
    public RadioButton travelerRadioRut;
    public RadioButton travelerRadioPassport;

    /**
     * Assigned by the caller. radioRut and radioPassport fill the identification hint, and the
     * rest are validation errors.
     */
    public String radioRut;
    public String radioPassport;
    public String documentInUseMessage;
    public String requiredFieldMessage;
    public String firstNameTooLongMessage;
    public String passportLengthMessage;
    public String incorrectRUTMessage;

    /**
     * Built in init from the four validated inputs; validateForm and hideValidationErrors walk it
     * in this order.
     */
    private EditText[] fields;

    /**
     * When false, the next nationality selection keeps the phone text and resets this flag to
     * true, so exactly one prefix fill is skipped.
     */
    private boolean changePhoneNumber = true;
    private NationalitiesSpinnerAdapter nationalityAdapter;

    private ValidationFinishListener validationFinishListener;
    /**
     * Null means duplicates are sought in the database; otherwise the list given to validate is
     * used.
     */
    private List<String> identifications;

    public TravelerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * To be called once the form views and {@code infos} have been set.
     */
    public void init() {
        // Built even in edit mode. The rest needs a non-empty nationality list; otherwise the
        // spinner gets no adapter and no listeners.
        fields = new EditText[] { passengerFirstName, passengerLastName, travelerTelephoneNumber, travelerIdentification };
        if (!isInEditMode()) {
            if (infos != null && infos.getNationalities() != null && !infos.getNationalities().isEmpty()) {
                nationalityAdapter = new NationalitiesSpinnerAdapter(getContext(), R.layout.spinner_entry_item, infos.getNationalities());
                document.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Puts the name of the checked document type into the identification hint.
                        String doc = travelerRadioRut.isChecked() ? radioRut : radioPassport;
                        travelerIdentification.setHint(getResources().getString(R.string.booking_passenger_identification, doc));
                    }
                });
                passengerNationality.setAdapter(nationalityAdapter);
                passengerNationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                        // The adapter wraps this same list, so the spinner position indexes it
                        // directly.
                        Nationality country = infos.getNationalities().get(pos);
                        if (country != null) {
                            if (changePhoneNumber) {
                                travelerTelephoneNumber.setText(country.getPhonePrefix());
                                if (travelerTelephoneNumber.getText() != null) {
                                    travelerTelephoneNumber.setSelection(travelerTelephoneNumber.getText().length());
                                }
                            } else
                                changePhoneNumber = true;

                            if ("CL".equals(country.getCode())) {
                                // Checking the other button first makes the group report a change
                                // even if this one was already checked, so the hint listener still
                                // runs. The other option is then disabled.
                                document.check(travelerRadioPassport.getId());
                                document.check(travelerRadioRut.getId());
                                travelerRadioPassport.setEnabled(false);
                                travelerRadioRut.setEnabled(true);
                            } else {
                                document.check(travelerRadioRut.getId());
                                document.check(travelerRadioPassport.getId());
                                travelerRadioRut.setEnabled(false);
                                travelerRadioPassport.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                // Selecting CL, or position 0 when CL is absent, goes through the listener above,
                // which applies the default prefix and document type.
                passengerNationality.setSelection(getDefaultNationalityPos());
            }
        }
    }

    /**
     * Validates the traveler form. Checks that every field has information, that the document number is valid and that it is
     * not duplicated.
     * @param callback listener to call when form validation is ready
     */
    public void validate(ValidationFinishListener callback) {
        validate(callback, null);
    }

    /**
     * Validates the traveler form. Checks that every field has information, that the document number is valid and that it is
     * not duplicated. Checks for duplicates against a list of identifications.
     * @param callback  listener to call when form validation is ready
     * @param identificationsList list of identifications to compare against
     */
    public void validate(ValidationFinishListener callback, List<String> identificationsList) {
        // Kept for the chain's last step, validateForm. A null list switches the duplicate check
        // to the database.
        validationFinishListener = callback;
        identifications = identificationsList;

        validateRUT();
    }

    /**
     * Adds the specified text watcher to the passenger first name, last name, identification, and telephone number form fields.
     * @param watcher  text watcher to add
     */
    public void addTextWatcher(TextWatcher watcher) {
        passengerFirstName.addTextChangedListener(watcher);
        passengerLastName.addTextChangedListener(watcher);
        travelerIdentification.addTextChangedListener(watcher);
        travelerTelephoneNumber.addTextChangedListener(watcher);
    }

    public void validateRUT() {
        // If the document is RUT, validate it
        boolean valid = true;
        String errorMessage = null;
        // Only a non-empty RUT is checked here; passports are checked in validateForm. Passing
        // false means no error is shown here, and errorMessage carries it on.
        if (travelerRadioRut.isChecked() && Strings.notEmpty(travelerIdentification.getText())) {
            valid = checkDocumentDuplicates(false);
            if (!valid) {
                errorMessage = documentInUseMessage;
            }
            // Runs only after the duplicate check passes and only while online, so offline a
            // non-duplicate RUT counts as valid.
            if (valid && Utils.isOnline()) {
                valid = travelerManager.checkRUTValidity(travelerIdentification.getText().toString());
                if (!valid) {
                    errorMessage = incorrectRUTMessage;
                }
            }
        }
        validateForm(valid, errorMessage);
    }

    public void validateForm(boolean validDocument, String errorMessage) {
        boolean valid = true;
        // Each field's error is cleared before validateEditText runs with the required-field
        // message. Only fields that pass get the first-name and identification rules.
        for (EditText et : fields) {
            Validator.hideError(et);
            if (Validator.validateEditText(et, requiredFieldMessage))
                switch (et.getId()) {
                    case R.id.passenger_first_name:
                        // Up to 19 characters pass; a 20-character first name fails.
                        if (et.getText().length() > 19) {
                            Validator.showError(passengerFirstName, firstNameTooLongMessage);
                            valid = false;
                        }
                        break;
                    case R.id.passenger_identification:
                        // validatePassport passes unless the passport option is checked, and it
                        // shows its own errors.
                        if (!validatePassport())
                            valid = false;
                        break;
                }
            else {
                valid = false;
            }
        }

        // Shown after the loop, which has already cleared this field's error, so the document
        // error from validateRUT stays visible.
        if (!validDocument) {
            Validator.showError(travelerIdentification, errorMessage);
        }

        validationFinishListener.validationFinished(this, valid && validDocument);
    }

    public void hideValidationErrors() {
        for (EditText et : fields) {
            Validator.hideError(et);
        }
    }

    public void setChangePhoneNumber(boolean changePhoneNumber) {
        this.changePhoneNumber = changePhoneNumber;
    }

    /**
     * Gets the nationality adapter position of Chile (CL).
     * @return  the nationality adapter position of Chile (CL), or 0 if not available
     */
    private int getDefaultNationalityPos() {
        return getNationalityPos("CL");
    }

    /**
     * Gets the nationality adapter position corresponding to the specified country.
     * @param country  country code of the nationality to search
     * @return  the nationality adapter position corresponding to the specified country, or 0 if not available
     */
    private int getNationalityPos(String country) {
        // pos doubles as the found flag, so the scan stops after the first match beyond index 0. A
        // match at 0 and no match both return 0; CL at index 5 returns 5.
        int pos = 0;
        for (int i = 0; i < nationalityAdapter.getCount() && pos == 0; i++) {
            Nationality n = nationalityAdapter.getItem(i);
            if (country.equals(n.getCode())) {
                pos = i;
            }
        }
        return pos;
    }

    private boolean validatePassport() {
        boolean valid = true;
        if (travelerRadioPassport.isChecked()) {
            // Passports need 5 to 10 characters: 4 fails, 10 passes, 11 fails.
            valid = travelerIdentification.getText().length() > 4 && travelerIdentification.getText().length() < 11;
            if (valid) {
                valid = checkDocumentDuplicates(true);      // Only validate passport duplicates
            } else {
                Validator.showError(travelerIdentification, passportLengthMessage);
            }
        }
        return valid;
    }

    private boolean checkDocumentDuplicates(boolean isPassport) {
        boolean valid = true;
        if (identifications == null) {
            // The user's profile gets the fixed own-traveler id and goes first, so it is compared
            // too; the id is written into that shared profile object.
            ArrayList<Traveler> entries = dbHelper.travelers.getAllEntries();
            userInfo.getProfile().setDbId(Traveler.ME_TRAVELER_ID);
            entries.add(0, userInfo.getProfile());
            for (Traveler entry : entries) {
                // Skips the entry whose dbId equals this view's tag, so a stored traveler is not
                // matched with itself. equals needs the tag to have the id's boxed type.
                if (getTag() != null && getTag().equals(entry.getDbId()))
                    continue;
                String entryId = entry.getIdentification();
                if (isIdentificationDuplicate(entryId)) {
                    valid = false;
                    break;
                }
            }
        } else {
            // Example: with own identification A, the list A, B, A gives 2 and fails, and a list
            // without A gives 0 and fails.
            int repeated = 0;
            for (String id : identifications) {
                if (isIdentificationDuplicate(id))
                    repeated++;
            }
            // The list is expected to hold this traveler's own identification exactly once
            if (repeated != 1)
                valid = false;
        }

        // Passport checks show the error here; the RUT path passes false and shows it through
        // validateForm.
        if (!valid && isPassport)
            Validator.showError(travelerIdentification, documentInUseMessage);

        return valid;
    }

    private boolean isIdentificationDuplicate(String userIdentification) {
        // For RUT, dots and hyphens are stripped from both sides, so 1.234.567-k matches 1234567K.
        // Passports are compared as typed; both compare ignoring case.
        String traveler = travelerIdentification.getText().toString();
        String user = userIdentification;
        if (travelerRadioRut.isChecked()) {
            traveler = traveler.replaceAll("[\\.\\-]", "");
            user = userIdentification.replaceAll("[\\.\\-]", "");
        }
        return Strings.equalsIgnoreCase(traveler, user);
    }
}
