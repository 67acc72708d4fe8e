/*
 * Keeps one device-calendar event per bus schedule through the CalendarContract provider. A local
 * reminders table maps each schedule id to its event id. Each method starts by checking
 * READ_CALENDAR or WRITE_CALENDAR and returns null, 0 or nothing when the permission is missing.
 * addReminder looks up the mapped event and either creates an event plus its mapping row or adds
 * another alert to the existing event. removeReminder deletes the whole event once its last
 * reminder is gone. dbHelper and permissionsService must be assigned before any call, which
 * ReminderService_ does.
 */
package cl.recorrido.booking.usertrips.service;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.db.RemindersTableRow;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.service.PermissionsService;
import cl.recorrido.booking.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReminderService
{

    /**
     * getClass() is the runtime class, so instances created through ReminderService_ log under
     * that subclass's name.
     */
    private final String TAG = getClass().getName();

    /**
     * Every event this class creates is inserted into the calendar whose row id is 1.
     */
    private static final int CALENDARID = 1;

    public DatabaseHelper dbHelper;

    public PermissionsService permissionsService;


    /**
     * Returns null when permission is missing, when the schedule has no mapping row, or when the
     * mapped event no longer exists or is flagged deleted. In the last case the stale row is
     * removed, so the next addReminder creates a fresh event.
     */
    public CalendarEvent loadCalendarEvent(BusSchedule aBus)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.READ_CALENDAR))
        {
            return null;
        }

        final long id = aBus.getId();
        RemindersTableRow idRow = dbHelper.reminders.getEntry(id);

        CalendarEvent event = null;

        if (idRow != null)
        {
            long eventId = idRow.getEventID();

            event = loadEvent(eventId, id);

            if (event != null)
                event.setReminders(loadReminders(eventId));
            else
                dbHelper.reminders.deleteEntry(idRow);
        }

        return event;
    }


    /**
     * Returns an empty list when the event has no reminders and null only when READ_CALENDAR is
     * missing. removeReminder relies on that difference.
     */
    private List<CalendarReminder> loadReminders(long eventId)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.READ_CALENDAR))
        {
            return null;
        }

        List<CalendarReminder> reminders = new ArrayList<>();

        Uri eventUri = CalendarContract.Reminders.CONTENT_URI;
        Cursor cursor = RecorridoApp.getInstance().getBaseContext().getContentResolver().query(
                eventUri,
                new String[]{
                        CalendarContract.Reminders._ID,
                        CalendarContract.Reminders.MINUTES
                },
                String.format("%s = ?", CalendarContract.Reminders.EVENT_ID),
                new String[]{String.valueOf(eventId)},
                null);

        // The count check skips empty cursors, and moveToFirst positions the do-while on the first
        // row before it reads.
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do
            {
                long alarmID = cursor.getLong((cursor.getColumnIndex(CalendarContract.Reminders._ID)));
                long alarmTimeBefore = cursor.getLong((cursor.getColumnIndex(CalendarContract.Reminders.MINUTES)));
                reminders.add(new CalendarReminder(alarmID, alarmTimeBefore));
            }
            while (cursor.moveToNext());
        }

        cursor.close();

        return reminders;
    }


    /**
     * alarmTimeBefore is stored in the reminder's MINUTES column, so 60 raises the alert one hour
     * before the event start.
     */
    public void addReminder(BusSchedule aBus, long alarmTimeBefore)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.WRITE_CALENDAR))
        {
            return;
        }

        CalendarEvent event = loadCalendarEvent(aBus);
        if (event == null)
        {
            makeNewCalendarEvent(aBus, alarmTimeBefore);
        }
        else
        {
            addAlarmToCalendarEntry(aBus, event.getEventId(), alarmTimeBefore);
        }
    }


    private void makeNewCalendarEvent(BusSchedule aBus, long alarmTimeBefore)
    {
        // A new event created through this path gets an empty description.
        makeNewCalendarEvent(aBus, alarmTimeBefore, "");
    }


    private void makeNewCalendarEvent(BusSchedule aBus, long alarmTimeBefore, String theDescription)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.WRITE_CALENDAR))
        {
            return;
        }

        Context context = RecorridoApp.getInstance().getBaseContext();

        long startMillis = 0;
        long endMillis = 0;
        try
        {
            startMillis = Utils.parseLongDate(aBus.getDepartsAt()).getTime();
            endMillis = Utils.parseLongDate(aBus.getArrivesAt()).getTime();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Can't parse date", e);
        }

        String title = context.getString(R.string.reminder_description, aBus.getDepartureCity(), aBus.getTerminalDeparture(),
                aBus.getDestinationCity(), aBus.getTerminalArrival());


        ContentResolver cr = RecorridoApp.getInstance().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis == 0 ? startMillis : endMillis);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, theDescription);
        values.put(CalendarContract.Events.CALENDAR_ID, CALENDARID);
        values.put(CalendarContract.Events.HAS_ALARM, true);
        // The event's time zone comes from the departure timestamp string, not from the device.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, Utils.extractTimeZone(aBus.getDepartsAt()).getID());

        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null)
        {
            Log.e(TAG, "Can't insert calendar event");
            return;
        }
        // The provider returns the new event's URI, and its last segment is the row id, so a URI
        // ending in /42 gives id 42. The mapping row is stored before the first reminder is added.
        final long id = Long.parseLong(uri.getLastPathSegment());

        RemindersTableRow row = new RemindersTableRow(aBus.getId(), id);
        dbHelper.reminders.insertEntry(row);

        addAlarmToCalendarEntry(aBus, id, alarmTimeBefore);
    }


    /**
     * Adds one alert-type reminder to the given event. Repeated calls add further reminders rather
     * than replacing existing ones.
     */
    private void addAlarmToCalendarEntry(BusSchedule aBus, long theCalendarEntryID, long alarmTimeBefore)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.WRITE_CALENDAR))
        {
            return;
        }

        ContentResolver cr = RecorridoApp.getInstance().getContentResolver();
        ContentValues values_reminders = new ContentValues();
        values_reminders.put(CalendarContract.Reminders.EVENT_ID, theCalendarEntryID);
        values_reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        values_reminders.put(CalendarContract.Reminders.MINUTES, alarmTimeBefore);
        cr.insert(CalendarContract.Reminders.CONTENT_URI, values_reminders);
    }


    /**
     * Returns the number of rows deleted. The local mapping row is left in place, and
     * loadCalendarEvent drops it the next time it cannot find the event.
     */
    public int removeEvent(BusSchedule aBus)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.WRITE_CALENDAR))
        {
            return 0;
        }

        final long id = aBus.getId();
        RemindersTableRow idRow = dbHelper.reminders.getEntry(id);

        if (idRow != null)
        {
            long eventId = idRow.getEventID();
            return removeCalendarEntry(CalendarContract.Events.CONTENT_URI, eventId);
        }

        return 0;
    }


    /**
     * Has no permission check of its own; removeCalendarEntry performs the WRITE_CALENDAR check.
     */
    public int removeEvent(long calendarEventId)
    {
        return removeCalendarEntry(CalendarContract.Events.CONTENT_URI, calendarEventId);
    }


    /**
     * Returns the number of reminder rows deleted, then reloads the event's remaining reminders.
     * Only an empty, non-null result deletes the event, so without READ_CALENDAR the event is
     * kept.
     */
    public int removeReminder(long reminderId, long eventId)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.WRITE_CALENDAR))
        {
            return 0;
        }

        int rows =  removeCalendarEntry(CalendarContract.Reminders.CONTENT_URI, reminderId);

        List<CalendarReminder> rems = loadReminders(eventId);

        if (rems != null && rems.isEmpty())
        {
            removeEvent(eventId);
        }

        return rows;
    }


    private int removeCalendarEntry(Uri theContentUri, long theId)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.WRITE_CALENDAR))
        {
            return 0;
        }

        ContentResolver cr = RecorridoApp.getInstance().getContentResolver();
        Uri deleteUri = null;

        // Builds the single-row URI by appending the id to the table URI, so the delete affects
        // only that row. The provider returns the number of rows removed.
        deleteUri = ContentUris.withAppendedId(theContentUri, theId);
        if (deleteUri == null)
            return 0;

        return cr.delete(deleteUri, null, null);
    }


    /**
     * Overwrites the event's description with the given text and leaves its other columns
     * unchanged.
     */
    public void addDescription(long calendarEventId, String description)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.WRITE_CALENDAR))
        {
            return;
        }

        Context context = RecorridoApp.getInstance().getBaseContext();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DESCRIPTION, description);

        Uri updateUri = null;
        updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEventId);
        context.getContentResolver().update(updateUri, values, null, null);
    }


    /**
     * Updates only the MINUTES column of the reminder row whose id is aReminder.getAlarmID().
     */
    public void updateTime(CalendarReminder aReminder)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.WRITE_CALENDAR))
        {
            return;
        }

        long reminderId = aReminder.getAlarmID();
        Context context = RecorridoApp.getInstance().getBaseContext();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.MINUTES, aReminder.getAlarmTimeBefore());

        Uri updateUri = null;
        updateUri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminderId);
        context.getContentResolver().update(updateUri, values, null, null);
    }


    /**
     * Queries the single event by id and returns null when no row comes back or DELETED is 1.
     * scheduleId is passed into the CalendarEvent unchanged so callers can tie it back to the bus
     * schedule.
     */
    public CalendarEvent loadEvent(long theEventId, long scheduleId)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.READ_CALENDAR))
        {
            return null;
        }

        Context context = RecorridoApp.getInstance().getBaseContext();

        Uri eventUri = null;
        eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, theEventId);

        Cursor cursor = context.getContentResolver().query(
                eventUri,
                new String[]{
                        CalendarContract.Events._ID,
                        CalendarContract.Events.DTSTART,
                        CalendarContract.Events.TITLE,
                        CalendarContract.Events.DESCRIPTION,
                        CalendarContract.Events.DELETED
                },
                null,
                null,
                null);

        CalendarEvent ev = null;

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            long pCalEventID = cursor.getLong((cursor.getColumnIndex(CalendarContract.Events._ID)));
            long pCalEventTime = cursor.getLong((cursor.getColumnIndex(CalendarContract.Events.DTSTART)));
            String pCalEventTitle = cursor.getString((cursor.getColumnIndex(CalendarContract.Events.TITLE)));
            String pCalDescription = cursor.getString((cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION)));
            int deleted = cursor.getInt((cursor.getColumnIndex(CalendarContract.Events.DELETED)));

            if (deleted != 1)
            {
                ev = new CalendarEvent(scheduleId, pCalEventID, pCalEventTime, pCalEventTitle, pCalDescription);

                // Only the first row is used. Extra rows are logged as a warning.
                if (cursor.getCount() > 1)
                {
                    Log.w(TAG, String.format("::::::  Too many events %d for ID %d ", cursor.getCount(), theEventId));
                }
            }
        }

        cursor.close();

        return ev;
    }


    /**
     * Reads one reminder by its row id and returns null when none exists or READ_CALENDAR is
     * missing. As in loadEvent, extra rows are logged and ignored.
     */
    public CalendarReminder loadReminder(long calendarReminderId)
    {
        if (!permissionsService.isPermissionGranted(Manifest.permission.READ_CALENDAR))
        {
            return null;
        }

        Context context = RecorridoApp.getInstance().getBaseContext(); // you must hold the READ_CALENDAR permission to use this

        Uri reminderUri = null;
        reminderUri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, calendarReminderId);

        Cursor cursor = context.getContentResolver().query(
                reminderUri,
                new String[]{
                        CalendarContract.Reminders._ID,
                        CalendarContract.Reminders.MINUTES
                },
                null,
                null,
                null);

        CalendarReminder reminder = null;

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            long reminderID = cursor.getLong((cursor.getColumnIndex(CalendarContract.Reminders._ID)));
            long alarmTimeBefore = cursor.getLong((cursor.getColumnIndex(CalendarContract.Reminders.MINUTES)));
            reminder = new CalendarReminder(reminderID, alarmTimeBefore);

            if (cursor.getCount() > 1)
            {
                Log.w(TAG, String.format("::::::  Too many Reminder %d for ID %d ", cursor.getCount(),
                        calendarReminderId));
            }
        }

        cursor.close();

        return reminder;
    }

}
