/*
 * Read-only date input: the keyboard cannot edit it, and a click opens a material date picker
 * seeded from the text already shown. The text holds a long, locale-dependent display form.
 * setStoredDate and getFormattedDate convert to and from a fixed day-month-year storage form,
 * using formatters built with the app's current locale. A date picked in the dialog arrives
 * through onDateSet and replaces the text. Outside edit mode, the constructors run initDate, which
 * creates the dialog and formatters that setMinDate, setMaxDate and setDate rely on.
 */
package cl.recorrido.booking.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Strings;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFieldView extends AppCompatEditText implements DatePickerDialog.OnDateSetListener {

    /**
     * Created once in initDate and reused on every click, so limits set through setMinDate and
     * setMaxDate persist between openings.
     */
    private DatePickerDialog dpd;
    private SimpleDateFormat datef;
    private SimpleDateFormat storedf;

    private static final String dateFormat = "d MMMM yyyy";
    private static final String storedDateFormat = "dd-MM-yyyy";

    public DateFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDate(context);
    }

    public DateFieldView(Context context) {
        super(context);
        initDate(context);
    }

    public DateFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDate(context);
    }

    public void initDate(final Context activity) {
        // A null key listener stops the keyboard from editing the text, so changes come only
        // through the picker or the setters.
        this.setKeyListener(null);
        // The layout preview skips the dialog, the formatters and the app locale, and shows a
        // fixed sample text instead.
        if (this.isInEditMode()) {
            this.setText("1 June 2016");
        } else {
            datef = new SimpleDateFormat(dateFormat, RecorridoApp.currentLocale);
            storedf = new SimpleDateFormat(storedDateFormat, RecorridoApp.currentLocale);

            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            dpd = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), FontsOverride.get(activity, "Roboto-Medium"), false);
            dpd.setAccentColor(activity.getResources().getColor(R.color.primary));
            dpd.dismissOnPause(true);
            this.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If the text is empty or cannot be parsed, parse throws, the error is logged,
                    // and the picker opens on today.
                    Date startDate = new Date();
                    try {
                        startDate = datef.parse(DateFieldView.this.getText().toString());
                    } catch (ParseException e) {
                        Log.e("Error parsing date", e.getMessage());
                    }
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(startDate);
                    dpd.initDate(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH));
                    // The constructor's context must be a BaseActivity, or this cast fails when
                    // the field is clicked.
                    dpd.show(((BaseActivity) activity).getFragmentManager(), "traveler_birthdate");
                }
            });
        }
    }

    public void setMinDate(Date minDateVal) {
        final Calendar minDate = Calendar.getInstance();
        minDate.setTime(minDateVal);
        dpd.setMinDate(minDate);
    }

    public void setMaxDate(Date maxDateVal) {
        final Calendar maxDate = Calendar.getInstance();
        maxDate.setTime(maxDateVal);
        dpd.setMaxDate(maxDate);
    }

    public void setDate(Date date) {
        this.setText(datef.format(date));
    }

    /**
     * Shows a storage-form string in display form. A null argument clears the text, while an
     * unparseable string is logged and leaves the current text unchanged.
     */
    public void setStoredDate(String storedDate) {
        if (storedDate != null) {
            try {
                Date date = storedf.parse(storedDate);
                setText(datef.format(date));
            } catch (ParseException e) {
                Log.e("Error parsing date", e.getMessage());
            }
        } else {
            setText("");
        }
    }

    /**
     * The month is the zero-based Calendar index, so 0 is January. The time fields are zeroed, and
     * only the date part reaches the display format.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(year, month, day, 0, 0, 0);
        this.setText(datef.format(c.getTime()));
    }

    @Override
    public void onDateRangeSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {

    }

    /**
     * Inverse of setStoredDate: returns the text in storage form, or null when it is empty or not
     * parseable with the display format.
     */
    public String getFormattedDate() {
        if (Strings.notEmpty(this.getText().toString())) {
            try {
                Date date = datef.parse(this.getText().toString());
                return storedf.format(date);
            } catch (ParseException e) {
                Log.e("Error parsing date", e.getMessage());
            }
        }
        return null;
    }
}
