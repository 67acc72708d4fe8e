/*
 * Opens "Recorrido.db" at schema version 1 and owns one object per table, each sharing this
 * helper. The first time the database is opened, onCreate creates the four tables in turn. Upgrade
 * and downgrade leave the schema as it is.
 */
package cl.recorrido.booking.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Recorrido.db";
    public TravelersTable travelers;
    public CachedDataTable cachedData;
    public BookingsTable bookings;
    public RemindersTable reminders;

    /**
     * The table objects are built before any database is opened, so onCreate can call them.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        travelers = new TravelersTable(this);
        cachedData = new CachedDataTable(this);
        bookings = new BookingsTable(this);
        reminders = new RemindersTable(this);

    }

    public void onCreate(SQLiteDatabase db) {
        travelers.createTable(db);
        cachedData.createTable(db);
        bookings.createTable(db);
        reminders.createTable(db);

    }

    /**
     * Empty, so a higher DATABASE_VERSION would not change existing tables.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Overriding this with a no-op replaces SQLiteOpenHelper's default, which throws on a
     * downgrade.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
