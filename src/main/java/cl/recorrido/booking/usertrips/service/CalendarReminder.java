/*
 * Holds one calendar reminder as its provider row id and the minutes before the event when it
 * alerts. ReminderService builds these from queries and writes their minutes back.
 */
package cl.recorrido.booking.usertrips.service;

public class CalendarReminder
{

    private long alarmID;
    private long alarmTimeBefore;

    public CalendarReminder(long alarmID, long alarmTimeBefore)
    {
        this.alarmID = alarmID;
        this.alarmTimeBefore = alarmTimeBefore;
    }

    public long getAlarmID() {return alarmID;}
    public void setAlarmID(long alarmID) {this.alarmID = alarmID;}

    public long getAlarmTimeBefore() {return alarmTimeBefore;}
    public void setAlarmTimeBefore(long alarmTimeBefore) {this.alarmTimeBefore = alarmTimeBefore;}

}
