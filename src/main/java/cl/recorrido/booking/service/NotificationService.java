/*
 * Schedules a wake-up alarm six hours before a trip departs, shows the trip notification when it
 * is triggered, and keeps a list of trip ids in shared preferences. addAlertNotification and
 * removeAlertNotification both build the same broadcast PendingIntent through
 * createAlarmPendingIntent, so a cancel matches the alarm set earlier. That intent carries the
 * trip's extras, and isAllowsETicketing reads the shared `info` field, so `info` must be set
 * before either alarm method is called. showNotification posts on "default_channel_id", which on
 * API 26+ must already exist through initChannel for the notification to appear.
 */
package cl.recorrido.booking.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.SplashAct_;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.notification.NotificationReceiver_;
import cl.recorrido.booking.util.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * When the user bought a ticket we show notification which 6 hours before then bus leaves.
 */
public class NotificationService {

    /**
     * getClass() is resolved at runtime, so a subclass instance logs under the subclass name.
     */
    private final String TAG = this.getClass().getName();
    /**
     * Operator lookup used by isAllowsETicketing; it is null until assigned, and every alarm call
     * reads it.
     */
    public Infos info;

    /**
     * Extra keys written into the alarm broadcast; BUS_SCHEDULE_ID_KEY is also put on the intent
     * that opens the splash screen.
     */
    public static final String BUS_SCHEDULE_ID_KEY = "BUS_SCHEDULE_ID";
    public static final String IS_ETICKETING_KEY = "IS_ALLOWS_ETICKETING";
    public static final String BUS_OPERATOR_KEY = "BUS_OPERATOR";
    public static final String TERMINAL_KEY = "TERMINAL";
    public static final String DATE_KEY = "DATE";

    /**
     * Parses the departure string and takes six hours off it in the trip's own time zone, e.g.
     * 20:00 gives an alarm at 14:00 and 03:00 gives 21:00 on the previous day, because
     * Calendar.add rolls the date. RTC_WAKEUP wakes the device at that wall-clock instant, and
     * set() is inexact on API 19+, so the system may deliver it later.
     */
    public void addAlertNotification(BusSchedule trip){
        Context context = RecorridoApp.getInstance().getApplicationContext();

        Date tripDate = null;
        TimeZone timeZone = Utils.extractTimeZone(trip.getDepartsAt());
        try {
            tripDate = Utils.parseLongDate(trip.getDepartsAt());
        } catch (ParseException e) {
            Log.e(TAG, "Can't format trip date" , e);
        }

        Calendar alertTime = Calendar.getInstance();
        alertTime.setTimeZone(timeZone);
        alertTime.setTime(tripDate);
        alertTime.add(Calendar.HOUR_OF_DAY, -6);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP,
                alertTime.getTimeInMillis(), createAlarmPendingIntent(context,trip));
    }

    /**
     * A fresh PendingIntent matches the stored one because matching compares the target component
     * and the request code (the schedule id), not the extras.
     */
    public void removeAlertNotification(BusSchedule trip){
        Context context = RecorridoApp.getInstance().getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(createAlarmPendingIntent(context, trip));
    }

    /**
     * The (int) cast keeps only the low 32 bits of the id, so two ids that share those bits share
     * one PendingIntent; the later call then overwrites the earlier extras.
     */
    private PendingIntent createAlarmPendingIntent(Context context, BusSchedule trip){
        long scheduleId = trip.getId();
        Intent smsIntent = new Intent(context, NotificationReceiver_.class);
        smsIntent.putExtra(BUS_SCHEDULE_ID_KEY, scheduleId);
        smsIntent.putExtra(IS_ETICKETING_KEY, isAllowsETicketing(trip.getBusOperatorId()));
        smsIntent.putExtra(BUS_OPERATOR_KEY, trip.getBusOperator());
        smsIntent.putExtra(TERMINAL_KEY, trip.getTerminalDeparture());
        smsIntent.putExtra(DATE_KEY, trip.getDepartsAt());
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these new extras.
        return PendingIntent.getBroadcast(context, (int)scheduleId, smsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the reminder text, posts it with the schedule id as the notification id, so a second
     * post for the same trip replaces the first, and makes a tap open the splash screen with that
     * id.
     */
    public void showNotification(Context context , long scheduleId, boolean isAllowsETicketing,
                                 String busOperator, String terminalDeparture, String date) {
        // Both string resources take the same three arguments in the same order: operator, the
        // departure hour taken from the date string, then the terminal.
        String template = "";
        if (isAllowsETicketing){
            template = context.getString(R.string.notification_eticket_msg,
                    busOperator, Utils.extractHoursFromDateStr(date), terminalDeparture);
        } else {
            template = context.getString(R.string.notification_msg,
                    busOperator, Utils.extractHoursFromDateStr(date), terminalDeparture);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "default_channel_id")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(template))
                        .setSmallIcon(R.drawable.status_bar_icon)
                        .setContentTitle(context.getString(R.string.notification_title))
                        .setContentText(template)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis());

        // Auto-cancel together with this content intent dismisses the notification once the user
        // taps it.
        mBuilder.setContentIntent(createPendingIntent(context, scheduleId));
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // OR-ing adds the default sound to whatever defaults the builder already set, without
        // clearing them.
        notification.defaults |= Notification.DEFAULT_SOUND;
        mNotificationManager.notify((int)scheduleId, notification);
    }

    public PendingIntent createPendingIntent(Context context, long scheduleId){
        Intent intent = new Intent(context, SplashAct_.class);
        intent.putExtra(BUS_SCHEDULE_ID_KEY, scheduleId);
        // FLAG_ONE_SHOT lets this intent be sent only once. The request code keeps one trip's intent
        // apart from another's.
        return PendingIntent.getActivity(context, (int) scheduleId, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Deserializes the whole stored list on every call.
     */
    public boolean isNotificationSchedule(long scheduleId){
        return loadNotificationSchedule().contains(scheduleId);
    }

    /**
     * Appends the id only if it is absent and then rewrites the full JSON list, so a duplicate id
     * causes no write; apply() saves asynchronously.
     */
    public void saveNotificationSchedule(long scheduleId){
        List<Long> schedules = loadNotificationSchedule();
        if (!schedules.contains(scheduleId)) {
            schedules.add(scheduleId);
            SharedPreferences.Editor preferences = RecorridoApp.getPreferences().edit();
            Gson gson = new GsonBuilder().create();
            preferences.putString("started_bus_schedule_id", gson.toJson(schedules, new TypeToken<List<Long>>() {}.getType()));
            preferences.apply();
        }
    }

    /**
     * Writes an empty string instead of removing the key; Gson returns null for empty input, which
     * loadNotificationSchedule turns into an empty list.
     */
    public void clearNotificationSchedule(){
        SharedPreferences.Editor preferences = RecorridoApp.getPreferences().edit();
        preferences.putString("started_bus_schedule_id", "");
        preferences.apply();
    }

    private List<Long> loadNotificationSchedule(){
        SharedPreferences preferences = RecorridoApp.getPreferences();
        // An empty string is also the default when the key has never been written, so the first
        // load yields an empty list too.
        List<Long> schedules = new GsonBuilder().create().fromJson(preferences.getString("started_bus_schedule_id", ""), new TypeToken<List<Long>>() {}.getType());
        return schedules!=null? schedules : new ArrayList<Long>();
    }

    /**
     * Returns false when the operator id has no entry; the lookup runs twice, once for the null
     * check and once for the flag.
     */
    private boolean isAllowsETicketing(long busOperatorId){
        return info.getBusOperatorById(busOperatorId)!=null &&
                info.getBusOperatorById(busOperatorId).isAllowsETicketing();
    }

    public void initChannel(Context context){
        String name = context.getString(R.string.default_channel_descr);
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // An existing channel is left untouched, so a changed description string does not
            // reach a channel that was already created.
            if (mNotificationManager.getNotificationChannel("default_channel_id") == null) {
                NotificationChannel channel = new NotificationChannel("default_channel_id", name, NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }
}
