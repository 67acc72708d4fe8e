/*
 * Lets the user pick a date and time for a trip reminder and saves it through ReminderService. A
 * caller sets busSchedule, and when editing also the selected reminder and its calendar event,
 * before the views are bound. init then works out the trip time and the starting reminder time,
 * fills the two text fields, and builds the date and time pickers from one shared Calendar. The
 * picker callbacks write back into that Calendar and reminderDate. The toolbar apply item
 * validates, then creates or updates the reminder and pops the back stack.
 */
package cl.recorrido.booking.usertrips;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.usertrips.service.CalendarEvent;
import cl.recorrido.booking.usertrips.service.CalendarReminder;
import cl.recorrido.booking.usertrips.service.ReminderService;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.CustomTextView;
import cl.recorrido.booking.util.ui.EntryLine;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@EFragment(R.layout.create_reminder_fr)
public class CreateReminderFradment extends BaseFragment implements Toolbar.OnMenuItemClickListener, DatePickerDialog.OnDateSetListener,
TimePickerDialog.OnTimeSetListener{

    /**
     * Log tag; it is the runtime class name.
     */
    private final String TAG = getClass().getName();

    @ViewById(R.id.reminder_description)
    EditText description;

    @ViewById(R.id.selectDate)
    CustomTextView selectDate;

    @ViewById(R.id.selectTime)
    CustomTextView selectTime;

    @ViewById(R.id.validation)
    EntryLine validationLine;

    @StringRes(R.string.reminder_toolbar_title)
    String title;

    private BusSchedule busSchedule;

    /**
     * Taken from the departure string; the labels and the picker Calendar use it, so times show in
     * the trip's zone instead of the device's.
     */
    private TimeZone timeZone;
    /**
     * The moment the reminder should fire; the picker callbacks keep it in step with calendar.
     */
    private Date reminderDate;
    private Date tripDate;
    private CalendarEvent event;
    /**
     * Shared by both pickers, so a date change keeps the chosen hour and minute and a time change
     * keeps the chosen day.
     */
    private Calendar calendar;
    private DatePickerDialog dpd;
    private TimePickerDialog tpd;
    @Bean
    public ReminderService reminderService;
    /**
     * Non-null only when an existing reminder is being edited; createReminder uses it to choose
     * between adding and updating.
     */
    private CalendarReminder selectedReminder;

    @AfterViews
    public void init() {
        initToolbar(title);

        toolbar.inflateMenu(R.menu.filters_menu);
        toolbar.setOnMenuItemClickListener(this);

        // busSchedule must already be set here, or this line throws a NullPointerException.
        timeZone = Utils.extractTimeZone(busSchedule.getDepartsAt());

        // Focus opens the picker as well as a click, so reaching the field by keyboard also shows
        // the dialog.
        selectDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    selectDate();
                }

            }
        });

        selectTime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    selectTime();
                }

            }
        });

        try {
            tripDate = Utils.parseLongDate(busSchedule.getDepartsAt());
        } catch (ParseException e) {
            Log.e(TAG, "Can't parse  date", e);
        }


        // When editing, the reminder time is the event time minus the alarm offset in minutes: an
        // event at 10:00 with an offset of 30 gives 09:30.
        if (selectedReminder != null && event != null){


            reminderDate = new Date(event.getEventTime() - TimeUnit.MINUTES.toMillis(selectedReminder.getAlarmTimeBefore()));

            description.setText(event.getDiscription());
        }
        else if (busSchedule != null){

            // For a new reminder, start from a separate copy of the departure time.
            reminderDate = (Date)tripDate.clone();
        }

        fillDateFields();

        calendar = Calendar.getInstance();

        // The zone is set after the time, so the instant stays the same and the hour, minute and
        // day fields are read in the trip's zone.
        calendar.setTime(reminderDate);

        calendar.setTimeZone(timeZone);

        // Opens in 24-hour mode (true) at the reminder's current hour and minute.
        tpd = TimePickerDialog.newInstance(
                this,
                calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                true, FontsOverride.get(getActivity(), "Roboto-Medium")
        );

        tpd.setAccentColor(getActivity().getResources().getColor(R.color.primary));
        tpd.dismissOnPause(true);

        // The month goes in zero-based as Calendar returns it, and onDateSet hands it back the
        // same way to calendar.set.
        dpd = DatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                FontsOverride.get(getActivity(), "Roboto-Medium"),
                false
        );

        dpd.setAccentColor(getActivity().getResources().getColor(R.color.primary));
        dpd.setPeriodColor(getActivity().getResources().getColor(R.color.primaryPeriod));
        dpd.dismissOnPause(true);

        // The departure day is the latest day that can be picked; the time on that day is checked
        // later in validate.
        Calendar doc = Calendar.getInstance();
        doc.setTime((Date)tripDate.clone());

        dpd.setMaxDate(doc);
    }

    /**
     * Refreshes both labels from reminderDate; it runs after every picker change.
     */
    private void fillDateFields(){

        updateDateText();
        updateTimeText();
    }

    private void updateDateText(){

       selectDate.setText(Utils.formatDateMonthLetters(reminderDate, timeZone));
    }

    private void updateTimeText(){

        selectTime.setText(Utils.extractHoursFromDate(reminderDate.getTime(), timeZone));
    }


    /**
     * Required by the listener interface; ranges are not used here, so the body is empty.
     */
    @Override
    public void onDateRangeSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {

    }

    public void selectDate() {

        dpd.show(getActivity().getFragmentManager(), "datepicker");
    }

    /**
     * The dialog is built once in init, so it is reset to the Calendar's current hour and minute
     * each time, because the date may have moved since.
     */
    public void selectTime(){

        tpd.setStartTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        tpd.show(getActivity().getFragmentManager(), "timepicker");
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            // Returns true even when validation fails, so the click counts as handled and the
            // screen stays open showing the error.
            case R.id.applyFilterMenuItem:


                if (validate()){

                    createReminder();
                    getBaseActivity().popFragmentsToPoint(getBackstackPoint());
                }

                return true;

            default:

                break;
        }
        return false;
    }

    /**
     * For a new reminder it adds one at the computed offset, then loads the calendar event so the
     * description can be attached. For an existing one it writes the offset only if it changed.
     * The description is sent only when an event exists and its text differs from the field.
     */
    private void createReminder(){

        final String descr = description.getText().toString();
        final long minutes = caclulateMinutes(reminderDate);

        if (selectedReminder == null){
            reminderService.addReminder(busSchedule, minutes);
            event = reminderService.loadCalendarEvent(busSchedule);
        }
        else if (minutes != selectedReminder.getAlarmTimeBefore()){

            selectedReminder.setAlarmTimeBefore(minutes);
            reminderService.updateTime(selectedReminder);
        }

        if (event != null && !Strings.equals(event.getDiscription(), descr)){

            reminderService.addDescription(event.getEventId(), descr);
        }

    }

    /**
     * Whole minutes from the reminder to departure, truncated: a departure at 10:00 and a reminder
     * at 08:15 give 105, and 89 seconds give 1. Returns 0 if the departure string cannot be
     * parsed.
     */
    private long caclulateMinutes(Date reminderedTime){

        long minutes = 0;
        try {
            Date departureDate = Utils.parseLongDate(busSchedule.getDepartsAt());

            minutes = TimeUnit.MILLISECONDS.toMinutes(departureDate.getTime() - reminderedTime.getTime());
        } catch (ParseException e) {

            Log.e(TAG, "Can't parse  date", e);
        }
        return minutes;
    }

    /**
     * Must be called before the views are bound, because init reads it straight away.
     */
    public void setBusSchedule(BusSchedule busSchedule) {
        this.busSchedule = busSchedule;
    }

    public void setSelectedReminder(CalendarReminder selectedReminder) {
        this.selectedReminder = selectedReminder;
    }

    public void setEvent(CalendarEvent event) {
        this.event = event;
    }

    /**
     * Replaces only year, month and day; the hour and minute already in the Calendar stay.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        calendar.set(year, monthOfYear, dayOfMonth);
        reminderDate = calendar.getTime();
        fillDateFields();
    }

    /**
     * Only the hour and minute change; seconds and milliseconds already in the Calendar are left
     * as they were.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {

        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        reminderDate = calendar.getTime();
        fillDateFields();
    }

    /**
     * Rejects a reminder at or after departure, and separately one exactly an hour before, each
     * with its own message. The error line is hidden only when neither check fails.
     */
    private boolean validate(){

        boolean valid = true;

        // after() is strict, so a reminder equal to the departure time fails here.
        if (!tripDate.after(reminderDate)){

            valid = false;
            validationLine.showError(getString(R.string.reminder_date_after_trip_error));
        }
        else if ((tripDate.getTime() - calendar.getTime().getTime()) == TimeUnit.HOURS.toMillis(1)) {

            valid = false;
            validationLine.showError(getString(R.string.reminder_time_hour_error));
        }

        if (valid){

            validationLine.hideError();
        }

        return valid;
    }
}
