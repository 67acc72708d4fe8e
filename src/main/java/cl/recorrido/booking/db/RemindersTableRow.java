package cl.recorrido.booking.db;

/**
 * One row of the reminders table: the bus schedule id and the id of its calendar event.
 */
public class RemindersTableRow {

    private long id;
    private long eventID;

    public RemindersTableRow(long scheduleId, long eventId) {
        this.id = scheduleId;
        this.eventID = eventId;
    }

    public long getId() {
        return id;
    }

    public long getEventID() {
        return eventID;
    }
}
