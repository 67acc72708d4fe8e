/*
 * Binds each Traveler in a shared list into an editable passenger row of a RecyclerView, covering
 * the seat label, names, identity document, nationality and, when enabled, extra schema-driven
 * fields with an optional accompanying minor. The caller configures the adapter through its
 * setters before binding: checkInboundPass must be non-null whenever a row shows the outbound
 * checkbox, and ticketsSchema must be set whenever hasAdditionalData is true. Row edits flow back
 * into the Traveler through saveToTraveler, and name edits pass through the holder's watcher
 * callback. Validation results supplied from outside are matched to fields by view id plus a
 * traveler-identifier tag and then drawn in the EntryLine that follows each field.
 */
package cl.recorrido.booking.search.stuff;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.db.JsonBaseTable;
import cl.recorrido.booking.models.APIDataSchema;
import cl.recorrido.booking.models.AdditionalTravelerData;
import cl.recorrido.booking.models.Nationality;
import cl.recorrido.booking.models.TicketsSchemaValuesItem;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.profile.NationalitiesSpinnerAdapter;
import cl.recorrido.booking.search.BookingSeatsFragment;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.CustomTextView;
import cl.recorrido.booking.util.ui.DateFieldView;
import cl.recorrido.booking.util.ui.EntryLine;
import cl.recorrido.booking.util.ui.ValidatedField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Passengers adapter
 */
public class PassengerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Its refreshPassengerLists is called after each toggle of the minor checkbox.
     */
    public BookingSeatsFragment parentFragment;
    /**
     * Set on the select button when a row is not a valid stored traveler, and also handed to each
     * holder so that a name edit can restore it.
     */
    private View.OnClickListener selectPersonLst;
    /**
     * Set on the select button instead of selectPersonLst when the traveler is valid and already
     * has a database id.
     */
    private View.OnClickListener clearTravelerLst;
    /**
     * Attached to the outbound checkbox only after its checked state is restored, so binding
     * itself does not fire it.
     */
    private CompoundButton.OnCheckedChangeListener selectIdaLst;
    private Context activity;
    /**
     * The caller's list is stored by reference, so the caller's later changes show up at the next
     * bind.
     */
    protected List<Traveler> mDataset;
    /**
     * Sorted in place by name in the constructor, which reorders the caller's list; spinner
     * positions index straight into this list.
     */
    private List<Nationality> nationalities;
    // Nationalities adapter
    private NationalitiesSpinnerAdapter nationalityAdapter;
    /**
     * A second adapter over the same sorted list, used by the minor's nationality spinner.
     */
    private NationalitiesSpinnerAdapter childNationalityAdapter;
    /**
     * The first nationality whose code matches "CL" ignoring case, or null if none matches; rows
     * with no stored nationality default to it.
     */
    private Nationality chile;
    private static final String CHILE_CODE = "CL";
    /**
     * Keys are the travelers whose outbound checkbox shows as checked. It is read with
     * containsKey, so it must be set before any row shows that checkbox.
     */
    private Map<Traveler, Traveler> checkInboundPass;
    /**
     * Only its size is read here. A non-outbound traveler at a position below this size gets the
     * outbound checkbox.
     */
    private List<Traveler> outbounds = new ArrayList<>();
    /**
     * When null, showValidation tags the fields but changes no error state.
     */
    private List<ValidatedField> validatedPassengerFields;
    /**
     * Read only while hasAdditionalData is true. Its properties must then contain
     * "marital_status", while "gender" is optional.
     */
    private APIDataSchema ticketsSchema;
    /**
     * Toggles the whole additional-data block of every row at the next bind.
     */
    private boolean hasAdditionalData = false;

    /**
     * Constructor
     *
     * @param activity         context
     * @param dataset          traveler list
     * @param nationalities    nationalities list
     * @param selectPersonLst  select traveler listener
     * @param clearTravelerLst clear traveler listener
     * @param selectIdaLst     select outbound listener
     */
    public PassengerAdapter(Context activity, List<Traveler> dataset,
                            List<Nationality> nationalities, View.OnClickListener selectPersonLst, View.OnClickListener clearTravelerLst,
                            CompoundButton.OnCheckedChangeListener selectIdaLst, BookingSeatsFragment parentFragment) {

        this.mDataset = dataset;
        this.nationalities = nationalities;
        this.selectPersonLst = selectPersonLst;
        this.clearTravelerLst = clearTravelerLst;
        this.selectIdaLst = selectIdaLst;

        // Chile is looked up before sorting; the loop keeps the object itself, so the sort does
        // not invalidate it.
        for (Nationality nationality : nationalities) {
            if (Strings.equalsIgnoreCase(CHILE_CODE, nationality.getCode())) {
                chile = nationality;
                break;
            }
        }

        // String.compareTo gives a case-sensitive order. Both adapters share this sorted list, so
        // a spinner position equals the list index used in the listeners.
        Collections.sort(nationalities, new Comparator<Nationality>() {
            @Override
            public int compare(Nationality nacionality1, Nationality nationality2) {
                return nacionality1.getName().compareTo(nationality2.getName());
            }
        });
        nationalityAdapter = new NationalitiesSpinnerAdapter(activity, R.layout.nationality_item, nationalities);
        childNationalityAdapter = new NationalitiesSpinnerAdapter(activity, R.layout.nationality_item, nationalities);
        this.activity = activity;
        this.parentFragment = parentFragment;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
        // A null entry binds nothing, and the row keeps what the holder already shows.
        final Traveler pTraveler = mDataset.get(position);

        if (pTraveler != null) {

            final PassangerHolder holder = (PassangerHolder) genericHolder;
            // Pointing the holder at this traveler first means any name-change callback during the
            // rest of this bind updates this traveler and not the one the recycled holder showed
            // before.
            holder.initPassengerNameTextWatcher(pTraveler, selectPersonLst);

            final Context context = RecorridoApp.getInstance().getApplicationContext();
            Utils.fillViewFromObj(pTraveler, holder.rowView);
            // For distinct travelers this equals position + 1, so the third entry shows 3. indexOf
            // relies on equals, so equal travelers would all get the first match's number.
            int passengerNumber = mDataset.indexOf(pTraveler) + 1;
            holder.passangerNumber.setText(context.getResources().getString(R.string.passanger_number, passengerNumber));
            // When the document choice changes, the identification hint names the chosen type: RUT
            // if the rut button is checked, otherwise passport.
            holder.document.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    String doc = holder.rut.isChecked() ? context.getResources().getString(R.string.booking_radio_rut) : context.getResources().getString(R.string.booking_radio_passport);
                    holder.passenger_identification.setHint(context.getResources().getString(R.string.booking_passenger_identification, doc));
                }
            });

            // The seat number must have the form "class-number": "2-14" gives class "2" and seat
            // "14". A value with no hyphen makes index 1 throw.
            String seatClass = pTraveler.getNumber().split("-")[0];
            String seatNumber = pTraveler.getNumber().split("-")[1];

            // The star count must parse as an integer. 1 maps to premium, 2 to cama, 3 to semi,
            // and any other number to classic; each case sets both the icon and the label.
            switch (Integer.parseInt(pTraveler.getSeatKlassStars())) {
                case 3:
                    holder.imgClass.setImageResource(R.drawable.bus_semi);
                    holder.seatClass.setText(context.getResources().getString(R.string.passanger_seat, context.getResources().getString(R.string.class_semi), seatClass, seatNumber));
                    break;
                case 1:
                    holder.imgClass.setImageResource(R.drawable.bus_premium);
                    holder.seatClass.setText(context.getResources().getString(R.string.passanger_seat, context.getResources().getString(R.string.class_premium), seatClass, seatNumber));
                    break;
                case 2:
                    holder.imgClass.setImageResource(R.drawable.bus_cama);
                    holder.seatClass.setText(context.getResources().getString(R.string.passanger_seat, context.getResources().getString(R.string.class_cama), seatClass, seatNumber));
                    break;
                default:
                    holder.imgClass.setImageResource(R.drawable.bus_classic);
                    holder.seatClass.setText(context.getResources().getString(R.string.passanger_seat, context.getResources().getString(R.string.class_classic), seatClass, seatNumber));
                    break;
            }

            // The stored nationality code is selected when it matches an entry. If the code is
            // empty, Chile is selected when present. A non-empty code with no match selects
            // nothing here.
            holder.nationality.setAdapter(nationalityAdapter);
            if (!Strings.isEmpty(pTraveler.getNationality())) {
                for (Nationality nationality : nationalities) {
                    if (Strings.equals(pTraveler.getNationality(), nationality.getCode())) {
                        holder.nationality.setSelection(nationalities.indexOf(nationality));
                        break;
                    }
                }
            } else if (chile != null) {
                holder.nationality.setSelection(nationalities.indexOf(chile));
            }

            // Each branch first checks the other button and then the target, so the checked id
            // always changes and the document listener refreshes the hint even when the target was
            // already checked. Chile allows only RUT; any other nationality allows only passport.
            holder.nationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                    Nationality nat = nationalities.get(pos);
                    if (nat != null) {
                        if (CHILE_CODE.equals(nat.getCode())) {
                            holder.rut.setEnabled(true);
                            holder.document.check(holder.passport.getId());
                            holder.document.check(holder.rut.getId());
                            holder.passport.setEnabled(false);
                        } else {
                            holder.passport.setEnabled(true);
                            holder.document.check(holder.rut.getId());
                            holder.document.check(holder.passport.getId());
                            holder.rut.setEnabled(false);
                        }
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Config for Select Button
            holder.select.setTag(pTraveler);
            // The tag lets the shared listeners find the row's traveler. A traveler that is valid
            // and stored (its db id is not NEW_ENTRY) gets the clear action; all others get the
            // select action.
            if (pTraveler.isValid() && pTraveler.getDbId() != JsonBaseTable.NEW_ENTRY) {
                holder.select.setOnClickListener(clearTravelerLst);
                holder.select.setText(RecorridoApp.getInstance().getString(R.string.clear_traveler));
                holder.select.setCompoundDrawablesWithIntrinsicBounds(RecorridoApp.getInstance().getResources().getDrawable(R.drawable.icon_clear_traveler), null, null, null);
            } else {
                holder.select.setOnClickListener(selectPersonLst);
                holder.select.setText(RecorridoApp.getInstance().getString(R.string.select_traveler));
                holder.select.setCompoundDrawablesWithIntrinsicBounds(RecorridoApp.getInstance().getResources().getDrawable(R.drawable.icon_select_traveler), null, null, null);
            }

            // With two outbounds, rows 0 and 1 can show the checkbox and row 2 cannot. Outbound
            // travelers never show it.
            if (pTraveler.isOtbound() || position >= outbounds.size()) {
                holder.selectOutbndChk.setVisibility(View.GONE);
            } else {
                holder.selectOutbndChk.setVisibility(View.VISIBLE);
                holder.selectOutbndChk.setTag(pTraveler);
                // The listener is detached before setChecked, so restoring a recycled row's state
                // does not report a user selection.
                holder.selectOutbndChk.setOnCheckedChangeListener(null);
                holder.selectOutbndChk.setChecked(checkInboundPass.containsKey(pTraveler));
                holder.selectOutbndChk.setOnCheckedChangeListener(selectIdaLst);
            }

            // The first row has nothing above it to separate.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            // These fields are checked by showValidation. The list grows with profession and
            // birthdate in the additional block, and with the minor's fields when a minor is
            // stored.
            ArrayList<EditText> requiredFields = new ArrayList<>();
            requiredFields.add(holder.firstName);
            requiredFields.add(holder.lastName);
            requiredFields.add(holder.passenger_identification);

            holder.firstName.setText(pTraveler.getFirstName());
            holder.lastName.setText(pTraveler.getLastName());
            holder.passenger_identification.setText(pTraveler.getIdentification());

            // The maximum date is the current moment, so neither date picker accepts a future
            // birthdate.
            Calendar CalYesterday = Calendar.getInstance();
            CalYesterday.setTime(new Date());
            holder.birthdate.setMaxDate(CalYesterday.getTime());
            holder.minor_birthdate.setMaxDate(CalYesterday.getTime());

            if (hasAdditionalData) {
                holder.additionalInfo.setVisibility(View.VISIBLE);
                requiredFields.add(holder.profession);
                requiredFields.add(holder.birthdate);
                APIDataSchema.PropertyValue[] values = null;
                TicketsSchemaValuesItem[] genderArray = new TicketsSchemaValuesItem[0];
                // When the schema has no "gender" property, genderArray stays empty, so the gender
                // selection loop further down matches nothing.
                if (ticketsSchema.getProperties().containsKey("gender")) {
                    values = ticketsSchema.getProperties().get("gender").getValues();
                    genderArray = new TicketsSchemaValuesItem[values.length];
                    for (int i = 0; i < values.length; i++) {
                        // Each item pairs the display title with the value as a string. That bind
                        // value is what gets compared with the stored gender.
                        genderArray[i] = new TicketsSchemaValuesItem(values[i].getTitle(), values[i].getValue().getAsString());
                    }
                    TicketsSchemaValuesAdapter genderAdapter = new TicketsSchemaValuesAdapter(activity, genderArray);
                    holder.gender.setAdapter(genderAdapter);
                    holder.gender.setVisibility(View.VISIBLE);
                    holder.genderLine.setVisibility(View.VISIBLE);
                }
                // The schema must contain "marital_status", since its values are read without a
                // presence check.
                values = ticketsSchema.getProperties().get("marital_status").getValues();
                TicketsSchemaValuesItem[] parentesco = new TicketsSchemaValuesItem[values.length];
                for (int i = 0; i < values.length; i++) {
                    parentesco[i] = new TicketsSchemaValuesItem(values[i].getTitle(), values[i].getValue().getAsString());
                }
                TicketsSchemaValuesAdapter familyAdapter = new TicketsSchemaValuesAdapter(activity, parentesco);
                holder.maritalStatus.setAdapter(familyAdapter);

                // Saved data is restored into the additional fields. Without it, the fields are
                // cleared in the else branch.
                if (pTraveler.getAdditionalData() != null) {
                    holder.birthdate.setStoredDate(pTraveler.getAdditionalData().getDateOfBirth());
                    holder.profession.setText(pTraveler.getAdditionalData().getProfession());
                    // The minor's fields are filled and made required only when the saved data
                    // says a minor travels along.
                    if (pTraveler.getAdditionalData().isTravelingWithMinor()) {
                        requiredFields.add(holder.minor_birthdate);
                        requiredFields.add(holder.minor_identification);
                        holder.minor_firstname.setText(pTraveler.getAdditionalData().getMinorFirstName());
                        holder.minor_lastname.setText(pTraveler.getAdditionalData().getMinorLastName());
                        holder.minor_birthdate.setStoredDate(pTraveler.getAdditionalData().getMinorDateOfBirth());
                        // This mirrors the adult document listener: the minor's identification
                        // hint follows the checked minor document button.
                        holder.minor_document.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                String doc = holder.minor_rut.isChecked() ? context.getResources().getString(R.string.booking_radio_rut) : context.getResources().getString(R.string.booking_radio_passport);
                                holder.minor_identification.setHint(context.getResources().getString(R.string.booking_passenger_identification, doc));
                            }
                        });

                        holder.minor_nationality.setAdapter(childNationalityAdapter);
                        if (!Strings.isEmpty(pTraveler.getAdditionalData().getMinorNationality())) {
                            for (Nationality nationality : nationalities) {
                                if (Strings.equals(pTraveler.getAdditionalData().getMinorNationality(), nationality.getCode())) {
                                    holder.minor_nationality.setSelection(nationalities.indexOf(nationality));
                                    break;
                                }
                            }
                        } else {
                            // With no stored minor nationality, the minor spinner copies the
                            // passenger spinner's current position.
                            holder.minor_nationality.setSelection(holder.nationality.getSelectedItemPosition());
                        }
                        // Same check-other-then-target order as the passenger listener, so the
                        // minor's hint refreshes. Chile disables the minor passport button, and
                        // any other nationality disables the minor rut button.
                        holder.minor_nationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                                Nationality nat = nationalities.get(pos);
                                if (nat != null) {
                                    if (CHILE_CODE.equals(nat.getCode())) {
                                        holder.minor_document.check(holder.minor_passport.getId());
                                        holder.minor_document.check(holder.minor_rut.getId());
                                        holder.minor_passport.setEnabled(false);
                                    } else {
                                        holder.minor_document.check(holder.minor_rut.getId());
                                        holder.minor_document.check(holder.minor_passport.getId());
                                        holder.minor_rut.setEnabled(false);
                                    }
                                }
                            }

                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // Selects the stored minor nationality again after the listener is
                        // attached. An empty stored code matches no entry, so the fallback
                        // position from above stays.
                        for (Nationality nationality : nationalities) {
                            if (Strings.equals(pTraveler.getAdditionalData().getMinorNationality(), nationality.getCode())) {
                                holder.minor_nationality.setSelection(nationalities.indexOf(nationality));
                                break;
                            }
                        }
                        holder.minor_identification.setText(pTraveler.getAdditionalData().getMinorPassengerIdentification());
                    }
                    // The listener is cleared so that restoring the checkbox does not run the
                    // toggle handler, which would save the row and refresh the parent's lists.
                    holder.minor.setOnCheckedChangeListener(null);
                    holder.minor.setChecked(pTraveler.getAdditionalData().isTravelingWithMinor());

                    // The spinners are matched by bind value. A stored value that matches no item
                    // leaves the spinner's selection unchanged.
                    for (int i = 0; i < genderArray.length; i++) {
                        if (Strings.equals(pTraveler.getAdditionalData().getGender(), genderArray[i].getBindValue())) {
                            holder.gender.setSelection(i);
                            break;
                        }
                    }
                    for (int i = 0; i < parentesco.length; i++) {
                        if (Strings.equals(pTraveler.getAdditionalData().getMaritalStatus(), parentesco[i].getBindValue())) {
                            holder.maritalStatus.setSelection(i);
                            break;
                        }
                    }
                } else {
                    // With no saved data, the dates, the minor's identification and the minor
                    // checkbox are reset, so a recycled row does not show another traveler's
                    // values.
                    holder.birthdate.setText("");
                    holder.minor_birthdate.setText("");
                    holder.minor_identification.setText("");
                    holder.minor.setOnCheckedChangeListener(null);
                    holder.minor.setChecked(false);
                }
                // Visibility is read from the checkbox after its state was restored above.
                holder.minorInfo.setVisibility(holder.minor.isChecked() ? View.VISIBLE : View.GONE);
                // saveToTraveler runs before the minor nationality is set. When the box is checked
                // it creates AdditionalTravelerData if missing, so getAdditionalData is non-null
                // on the next lines. The minor then inherits the passenger's nationality, and the
                // parent refreshes its lists in both cases.
                holder.minor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        holder.minorInfo.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        saveToTraveler(holder, pTraveler);
                        if (isChecked) {
                            pTraveler.getAdditionalData().setMinorNationality(pTraveler.getNationality());
                            for (Nationality nationality : nationalities) {
                                if (Strings.equals(pTraveler.getAdditionalData().getMinorNationality(), nationality.getCode())) {
                                    holder.minor_nationality.setSelection(nationalities.indexOf(nationality));
                                    break;
                                }
                            }
                        }
                        parentFragment.refreshPassengerLists();
                    }
                });
            } else {
                holder.additionalInfo.setVisibility(View.GONE);
            }

            this.showValidation(requiredFields, pTraveler);
        }
    }


    /**
     * Additional data is created only when the minor box is checked and none exists yet, so
     * fillObjectFromView has an object to write the minor's fields into.
     */
    public void saveToTraveler(PassangerHolder holder, Traveler passenger) {
        if (holder.minor.isChecked() && passenger.getAdditionalData() == null) {
            passenger.setAdditionalData(new AdditionalTravelerData());
        }
        Utils.fillObjectFromView(holder.rowView, passenger);
    }

    /**
     * Each field is tagged with its traveler's identifier, so an entry applies only when both the
     * view id and the tag match. The error view must be the next sibling of the field in its
     * parent and must be an EntryLine. A valid entry hides the error; an invalid one shows its
     * required-message string.
     */
    private void showValidation(List<EditText> fields, Traveler pTraveler) {
        for (EditText edField : fields) {
            edField.setTag(pTraveler.getTravelerIdentifier());
            if (validatedPassengerFields != null) {
                for (ValidatedField valField : validatedPassengerFields) {

                    EditText valTextView = valField.getTextView();
                    if (valTextView.getId() == edField.getId() && Strings.equals(valTextView.getTag(), edField.getTag())) {
                        ViewGroup parent = (ViewGroup) edField.getParent();
                        int index = parent.indexOfChild(edField);
                        EntryLine entryError = (EntryLine) parent.getChildAt(index + 1);
                        Log.d(this.getClass().getName(), "|||| === " + valTextView.getId() + " " + valTextView.getTag() + " " + valField.isValid());
                        if (valField.isValid()) {
                            entryError.hideError();
                        } else {
                            entryError.showError(edField.getResources().getString(valField.getRequiredMessage()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_passenger_item, parent, false);
        return new PassangerHolder(v);
    }

    /**
     * @return passanger item
     */
    public Traveler getItem(int position) {
        return mDataset.get(position);
    }

    /**
     * A traveler found as a key here has its outbound checkbox shown as checked at bind.
     */
    public void setCheckInboundPass(Map<Traveler, Traveler> checkInboundPass) {
        this.checkInboundPass = checkInboundPass;
    }

    /**
     * Replaces the list whose size limits which positions show the outbound checkbox.
     */
    public void setOutbounds(List<Traveler> outbounds) {
        this.outbounds = outbounds;
    }

    /**
     * The rows pick up these results at their next bind.
     */
    public void setValidatedPassengerFields(List<ValidatedField> validatedPassengerFields) {
        this.validatedPassengerFields = validatedPassengerFields;
    }

    public boolean hasAdditionalData() {
        return this.hasAdditionalData;
    }

    /**
     * Takes effect at the next bind. When true, ticketsSchema must already be set.
     */
    public void setHasAdditionalData(boolean hasAdditionalData) {
        this.hasAdditionalData = hasAdditionalData;
    }

    public void setTicketsSchema(APIDataSchema ticketsSchema) {
        this.ticketsSchema = ticketsSchema;
    }

    /**
     * ViewHolder for Passanger view item reference for faster access to views
     */
    public static class PassangerHolder extends RecyclerView.ViewHolder implements PassengerNameTextWatcher.PassengerNameChangedListener {

        /**
         * Replaced at every bind, so the callbacks always act on the traveler the row currently
         * shows.
         */
        public Traveler passenger;
        private View.OnClickListener selectPersonLst;
        /**
         * Holders are reused across binds, and this flag keeps each name field to one watcher
         * instead of adding another on every rebind.
         */
        private boolean nameWatchersAdded;
        public View rowView;
        public CustomTextView passangerNumber;
        public EditText passenger_identification;
        public RadioGroup document;
        public RadioButton rut;
        public RadioButton passport;
        public ImageView imgClass;
        public CustomTextView seatClass;
        public Spinner nationality;
        public CustomTextView select;
        public CheckBox selectOutbndChk;
        public View divider;
        public EditText firstName;
        public EditText lastName;
        public LinearLayout additionalInfo;
        public Spinner gender;
        public EntryLine genderLine;
        public EditText profession;
        public Spinner maritalStatus;
        public DateFieldView birthdate;
        public CheckBox minor;
        public LinearLayout minorInfo;
        public EditText minor_firstname;
        public EditText minor_lastname;
        public Spinner minor_nationality;
        public DateFieldView minor_birthdate;
        public EditText minor_identification;
        public RadioGroup minor_document;
        public RadioButton minor_rut;
        public RadioButton minor_passport;

        /**
         * Every view is looked up once here from the inflated booking_passenger_item layout. The
         * binding code reads these fields directly.
         */
        public PassangerHolder(View v) {
            super(v);

            this.rowView = v;
            passangerNumber = v.findViewById(R.id.passanger_number);
            passenger_identification = v.findViewById(R.id.passenger_identification);
            document = v.findViewById(R.id.passenger_document);
            rut = v.findViewById(R.id.rut);
            passport = v.findViewById(R.id.passport);
            imgClass = v.findViewById(R.id.seat_icon);
            seatClass = v.findViewById(R.id.passanger_seat);
            nationality = v.findViewById(R.id.passenger_nationality);
            select = v.findViewById(R.id.select_traveler);
            selectOutbndChk = v.findViewById(R.id.select_outbnd_pass);
            divider = v.findViewById(R.id.devider);
            firstName = v.findViewById(R.id.passenger_first_name);
            lastName = v.findViewById(R.id.passenger_last_name);
            additionalInfo = v.findViewById(R.id.additional_info);
            gender = v.findViewById(R.id.passenger_gender);
            genderLine = v.findViewById(R.id.passenger_gender_line);
            profession = v.findViewById(R.id.passenger_profession);
            maritalStatus = v.findViewById(R.id.passenger_family);
            birthdate = v.findViewById(R.id.passenger_birthdate);
            minor = v.findViewById(R.id.passenger_minor);
            minorInfo = v.findViewById(R.id.passenger_minor_info);
            minor_firstname = v.findViewById(R.id.passenger_minor_first_name);
            minor_lastname = v.findViewById(R.id.passenger_minor_last_name);
            minor_nationality = v.findViewById(R.id.passenger_minor_nationality);
            minor_birthdate = v.findViewById(R.id.passenger_minor_birthdate);
            minor_identification = v.findViewById(R.id.passenger_minor_identification);
            minor_document = v.findViewById(R.id.passenger_minor_document);
            minor_rut = v.findViewById(R.id.rut_minor);
            minor_passport = v.findViewById(R.id.passport_minor);
        }


        /**
         * This updates the target traveler and listener on every bind but adds the watchers only
         * the first time.
         */
        public void initPassengerNameTextWatcher(Traveler currentPassenger, View.OnClickListener selectPersonLst) {
            this.passenger = currentPassenger;
            this.selectPersonLst = selectPersonLst;
            if (!nameWatchersAdded) {
                nameWatchersAdded = true;
                firstName.addTextChangedListener(new PassengerNameTextWatcher(this));
                lastName.addTextChangedListener(new PassengerNameTextWatcher(this));
            }
        }

        @Override
        public void passengerNameChanged() {
            select.setOnClickListener(selectPersonLst);
            select.setText(RecorridoApp.getInstance().getString(R.string.select_traveler));
            select.setCompoundDrawablesWithIntrinsicBounds(RecorridoApp.getInstance().getResources().getDrawable(R.drawable.icon_select_traveler), null, null, null);
            selectOutbndChk.setChecked(false);
            this.passenger.setDbId(JsonBaseTable.NEW_ENTRY);
        }
    }
}
