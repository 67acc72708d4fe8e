/*
 * Keeps a table named reminders that pairs a schedule id, used as primary key, with an event id.
 * Each method opens the database from helper, runs one query or one write, and closes the database
 * before returning.
 */
package cl.recorrido.booking.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RemindersTable extends DatabaseTable {

    private static final String COLUMN_NAME_SCHEDULE_ID = "id";
    private static final String COLUMN_NAME_EVENT_ID = "eventID";
    private final String TAG = this.getClass().getName();


    public RemindersTable(DatabaseHelper helper){
        super(helper);
    }

    @Override
    public String getTableName() {
        return "reminders";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + getTableName() + " (" +
                COLUMN_NAME_SCHEDULE_ID + " INTEGER PRIMARY KEY" + ", " +
                COLUMN_NAME_EVENT_ID + " INTEGER )");
    }

    /**
     * Reads only the event id. The returned row reuses the scheduleID that was passed in, and the
     * method returns null when no row has that id.
     */
    public RemindersTableRow getEntry(long scheduleID) {
        SQLiteDatabase db = helper.getReadableDatabase();

        String[] projection = { COLUMN_NAME_EVENT_ID };

        String selection = COLUMN_NAME_SCHEDULE_ID + "=?";
        String[] selectionArgs = { String.valueOf(scheduleID) };


        Cursor c = db.query(getTableName(),projection,selection,selectionArgs,null,null,null);

        long eventID;
        RemindersTableRow reminder;

        int numItems = c.getCount();
        if (numItems > 0) {
            c.moveToFirst();
            eventID = c.getLong(c.getColumnIndex(COLUMN_NAME_EVENT_ID));
            reminder = new RemindersTableRow(scheduleID,eventID);
            numItems = c.getCount();
        } else {
            reminder = null;
        }
        c.close();
        db.close();

        return reminder;
    }

    /**
     * Writes both columns, so the primary key comes from the row object rather than from SQLite.
     * If the id already exists, SQLiteDatabase.insert writes nothing and returns -1, and that
     * result is not passed back to the caller.
     */
    public void insertEntry(RemindersTableRow reminderd) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_SCHEDULE_ID, reminderd.getId());
        values.put(COLUMN_NAME_EVENT_ID, reminderd.getEventID());
        db.insert(getTableName(), null, values);

        db.close();
    }

    /**
     * Finds the row by its current id and rewrites both columns. If no row matches, nothing
     * changes.
     */
    public void updateEntry(RemindersTableRow reminder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String selection = COLUMN_NAME_SCHEDULE_ID + "=?";
        String[] selectionArgs = { String.valueOf(reminder.getId()) };
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_SCHEDULE_ID, reminder.getId());
        values.put(COLUMN_NAME_EVENT_ID, reminder.getEventID());

        db.update(getTableName(), values, selection, selectionArgs);
        db.close();
    }
    /**
     * Deletes the single row whose id equals the reminder's id. A missing id deletes nothing.
     */
    public void deleteEntry(RemindersTableRow reminder){
        SQLiteDatabase db = helper.getWritableDatabase();
        String selection = COLUMN_NAME_SCHEDULE_ID + "=?";
        String[] selectionArgs = { String.valueOf(reminder.getId()) };
        db.delete(getTableName(), selection, selectionArgs);
        db.close();
    }

}
