package cl.recorrido.booking.usertrips.service;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip's event in the Calendar provider (start time in ms, title, description) with the
 * reminders that are set on it.
 */
public class CalendarEvent
{

    private long scheduleId;
    private long eventId;
    private long eventTime;
    private String title;
    private String discription;
    private List<CalendarReminder> reminders = new ArrayList<CalendarReminder>();

    public CalendarEvent(long scheduleId, long eventId, long eventTime, String title, String discription)
    {
        this.scheduleId = scheduleId;
        this.eventId = eventId;
        this.eventTime = eventTime;
        this.title = title;
        this.discription = discription;
    }

    public long getEventId() {return eventId;}

    public long getEventTime() {return eventTime;}

    public String getDiscription() {return discription;}

    public List<CalendarReminder> getReminders() {return reminders;}
    public void setReminders(List<CalendarReminder> reminders) {this.reminders = reminders;}

}
