// Stand-in for MaterialDateTimePicker's DatePickerDialog (the served release lacks the members the
// app calls): a DialogFragment that shows the platform's date picker. In range mode a second
// picker asks for the end date; leaving it without a date gives a single date (onDateSet).
package com.wdullaer.materialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);

        void onDateRangeSet(DatePickerDialog view, int yearStart, int monthStart, int dayStart,
                            int yearEnd, int monthEnd, int dayEnd);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private boolean range;
    private Calendar minDate, maxDate;
    private int firstDayOfWeek;
    private Integer accentColor;
    private boolean dismissOnPause;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth,
                                               Typeface typeface, boolean range) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.range = range;
        dialog.initDate(year, monthOfYear, dayOfMonth);
        return dialog;
    }

    public void initDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.month = monthOfYear;
        this.day = dayOfMonth;
    }

    /**
     * Only the two dialog buttons take this color here, whereas MaterialDateTimePicker's accent
     * color also tints the header and the selected day.
     */
    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setPeriodColor(int color) {
        // the platform picker shows no period
    }

    public void setFirstDayOfWeek(int day) {
        firstDayOfWeek = day;
    }

    public void setMinDate(Calendar calendar) {
        minDate = (Calendar) calendar.clone();
    }

    public void setMaxDate(Calendar calendar) {
        maxDate = (Calendar) calendar.clone();
    }

    public void dismissOnPause(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    /**
     * Nothing is kept across fragment recreation, so a restored picker starts from zeroed fields,
     * whereas MaterialDateTimePicker saves its selected date and settings in the instance state.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return picker(this, year, month, day, minDate);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) {
            dismiss();
        }
    }

    @Override
    public void onDateSet(DatePicker view, final int y, final int m, final int d) {
        if (!range) {
            listener.onDateSet(this, y, m, d);
            return;
        }
        final boolean[] ended = {false};
        Calendar start = Calendar.getInstance();
        start.set(y, m, d, 0, 0, 0);
        android.app.DatePickerDialog end = picker(new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker v, int y2, int m2, int d2) {
                ended[0] = true;
                listener.onDateRangeSet(DatePickerDialog.this, y, m, d, y2, m2, d2);
            }
        }, y, m, d, start);
        end.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!ended[0]) {
                    listener.onDateSet(DatePickerDialog.this, y, m, d);
                }
            }
        });
        end.show();
    }

    private android.app.DatePickerDialog picker(android.app.DatePickerDialog.OnDateSetListener l, int y, int m, int d, Calendar min) {
        final android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), l, y, m, d);
        DatePicker picker = dialog.getDatePicker();
        if (min != null) picker.setMinDate(min.getTimeInMillis());
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        if (firstDayOfWeek != 0) picker.setFirstDayOfWeek(firstDayOfWeek);
        if (accentColor != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
                }
            });
        }
        return dialog;
    }
}
