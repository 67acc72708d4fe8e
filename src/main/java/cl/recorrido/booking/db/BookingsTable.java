/*
 * Stores BookedTickets as Gson JSON in the "bookings" table, keyed by the entry's token. Every
 * method opens its own database from the shared helper and closes it before returning. updateEntry
 * acts as an upsert: it looks up the token through getEntry and falls back to insertEntry when
 * nothing is found. The token column has no uniqueness constraint, so inserting the same token
 * twice leaves two rows. In that case getEntry reads the first one, while update and delete act on
 * every matching row.
 */
package cl.recorrido.booking.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BookingsTable extends JsonBaseTable<BookedTickets> {

    private static final String TABLE_NAME = "bookings";

    private static final String COLUMN_NAME_TOKEN = "token";
    private static final String COLUMN_NAME_CONTENT = "content";

    /**
     * The "?" is bound to the token passed in the selection arguments.
     */
    private static final String SELECTION_BY_TOKEN = COLUMN_NAME_TOKEN + "=?";

    private static final String[] PROJECTION = {COLUMN_NAME_TOKEN, COLUMN_NAME_CONTENT};

    public BookingsTable(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public Type getEntryType() {
        return BookedTickets.class;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Two plain TEXT columns with no key or constraint.
        db.execSQL(String.format("CREATE TABLE %s (%s TEXT, %s TEXT)", getTableName(), COLUMN_NAME_TOKEN, COLUMN_NAME_CONTENT));
    }


    /**
     * Always adds a new row, even if the token is already stored.
     */
    public void insertEntry(BookedTickets entry) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_TOKEN, entry.getToken());
        // The whole entry, token included, is serialized into the content column.
        values.put(COLUMN_NAME_CONTENT, Utils.getGsonBuilder().toJson(entry));
        db.insert(getTableName(), null, values);
        db.close();

    }

    public void updateEntry(BookedTickets entry) {

        // The lookup opens and closes its own database before this method opens a writable one.
        BookedTickets bt = getEntry(entry.getToken());

        if (bt == null) {
            insertEntry(entry);
        } else {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(COLUMN_NAME_TOKEN, entry.getToken());
            values.put(COLUMN_NAME_CONTENT, Utils.getGsonBuilder().toJson(entry));

            String[] args = {entry.getToken()};

            // Rewrites every row whose token matches.
            db.update(getTableName(), values, SELECTION_BY_TOKEN, args);
            db.close();

        }

    }

    public void deleteEntry(BookedTickets entry) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] args = {entry.getToken()};

        // Removes every row with this entry's token; other fields of the entry are ignored.
        db.delete(getTableName(), SELECTION_BY_TOKEN, args);
        db.close();

    }

    public BookedTickets getEntry(String token) {

        SQLiteDatabase db = helper.getReadableDatabase();

        String[] params = {token};

        Cursor c = db.query(
                getTableName(),     // The table name to query
                PROJECTION,       // The columns to return
                SELECTION_BY_TOKEN,  // The columns for the WHERE clause
                params,          // The values for the WHERE clause
                null,          // don't group the rows
                null,           // don't filter by row groups
                null            // The sort order
        );


        // An unknown token gives null.
        if (c.getCount() == 0) {
            c.close();
            db.close();
            return null;
        }

        // With several rows for a token, only the first row returned is used.
        c.moveToFirst();
        String content = c.getString(c.getColumnIndex(COLUMN_NAME_CONTENT));


        c.close();
        db.close();

        return Utils.getGsonBuilder().fromJson(content, BookedTickets.class);

    }

    @Override
    public ArrayList<BookedTickets> getAllEntries() {

        ArrayList<BookedTickets> entries = new ArrayList<>();

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor c = db.query(
                getTableName(),     // The table name to query
                PROJECTION,       // The columns to return
                null,  // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,          // don't group the rows
                null,           // don't filter by row groups
                null            // The sort order
        );


        // An empty table gives an empty list rather than null.
        if (c.getCount() == 0) {
            c.close();
            db.close();
            return entries;
        }

        // The cursor starts before the first row, so the first moveToNext lands on row one.
        while (c.moveToNext()) {

            String content = c.getString(c.getColumnIndex(COLUMN_NAME_CONTENT));

            entries.add((BookedTickets) Utils.getGsonBuilder().fromJson(content, getEntryType()));
        }

        c.close();
        db.close();

        return entries;

    }

}
