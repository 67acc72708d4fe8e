/*
 * Stores objects of type T as JSON text in a two-column SQLite table: an integer ID and a content
 * column. Subclasses supply the table name through getTableName and the Gson target type through
 * getEntryType. Rows implement JsonTableRow so the table can write each row's SQLite id back onto
 * the object after a read or an insert. Every method opens a database from helper and closes it
 * before returning, so callers never hold a connection between calls.
 */
package cl.recorrido.booking.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.recorrido.booking.util.Utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonBaseTable<T> extends DatabaseTable {

    private static final String COLUMN_NAME_ENTRY_ID = "ID";
    private static final String COLUMN_NAME_CONTENT = "content";
    /**
     * Marks a row that has never been saved. updateEntry sees this value and inserts the row
     * instead of updating it.
     */
    public static long NEW_ENTRY = -1;

    public JsonBaseTable(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes ID an alias of the SQLite rowid. Because insertEntry never
        // sets ID, SQLite assigns it on each insert.
        db.execSQL("CREATE TABLE " + getTableName() + " (" +
                COLUMN_NAME_ENTRY_ID + " INTEGER PRIMARY KEY" + ", " +
                COLUMN_NAME_CONTENT + " TEXT" + ")");
    }

    /**
     * Returns null when no row has this ID. Otherwise it parses the content column with Gson into
     * getEntryType() and sets dbId from itemID, so the object's id always matches the key it was
     * read by, whatever the JSON holds.
     */
    public JsonTableRow getEntry(long itemID) {
        SQLiteDatabase db = helper.getReadableDatabase();

        String[] projection = {
                COLUMN_NAME_ENTRY_ID,
                COLUMN_NAME_CONTENT
        };

        String selection = COLUMN_NAME_ENTRY_ID + "=?";
        String[] selectionArgs = {String.valueOf(itemID)};


        Cursor c = db.query(getTableName(),projection,selection,selectionArgs,null,null,null);

        JsonTableRow entry;
        int numItems = c.getCount();
        if (numItems == 0) {
            entry = null;
            c.close();
            db.close();
        } else {
            c.moveToFirst();
            String content = c.getString(c.getColumnIndex(COLUMN_NAME_CONTENT));
            c.close();
            db.close();
            entry = Utils.getGsonBuilder().fromJson(content, getEntryType());
            entry.setDbId(itemID);
        }

        return entry;
    }

    /**
     * Returns an empty list when the table is empty. If reading or parsing throws, it logs the
     * message, the table name and whether the database is open to Crashlytics, then returns the
     * rows gathered before the failure. The finally block closes the cursor and the database on
     * every path.
     */
    public ArrayList<T> getAllEntries() {
        ArrayList<T> entries = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] projection = {
                COLUMN_NAME_ENTRY_ID,
                COLUMN_NAME_CONTENT
        };


        Cursor c = null;
        try {

            c = db.query(getTableName(), projection, null, null, null, null, null);

            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    long itemId = c.getLong(c.getColumnIndex(COLUMN_NAME_ENTRY_ID));
                    String content = c.getString(c.getColumnIndex(COLUMN_NAME_CONTENT));
                    T entry = Utils.getGsonBuilder().fromJson(content, getEntryType());
                    ((JsonTableRow)entry).setDbId(itemId);
                    entries.add(entry);
                }
            }
        }catch (Exception exception){
            FirebaseCrashlytics fcrash = FirebaseCrashlytics.getInstance();
            fcrash.setCustomKey("db.isOpen",db.isOpen());
            fcrash.setCustomKey("tableName",getTableName());
            fcrash.log(exception.getMessage());
        }finally {
            if (c != null) {
                c.close();
            }
            db.close();
        }
        return entries;
    }

    /**
     * Serialises the whole entry with Gson and stores only the content column. The rowid that
     * insert returns is set on the entry, so a failed insert, which returns -1, leaves the entry
     * equal to NEW_ENTRY.
     */
    public long insertEntry(JsonTableRow entry) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String content = Utils.getGsonBuilder().toJson(entry);

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_CONTENT, content);
        long newRowId = db.insert(getTableName(), null, values);
        entry.setDbId(newRowId);

        db.close();

        return newRowId;
    }

    /**
     * Inserts when dbId is NEW_ENTRY and returns the new id. Otherwise it overwrites the content
     * of the row with that id and returns the id unchanged. If no row has that id, the update
     * writes nothing.
     */
    public long updateEntry(JsonTableRow entry) {
        long entryId = entry.getDbId();
        if(entry.getDbId() == NEW_ENTRY){
            entryId = insertEntry(entry);
        }else{

            SQLiteDatabase db = helper.getWritableDatabase();
            String content = Utils.getGsonBuilder().toJson(entry);
            String selection = COLUMN_NAME_ENTRY_ID + "=?";
            String[] selectionArgs = {String.valueOf(entry.getDbId())};
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_CONTENT, content);

            db.update(getTableName(), values, selection, selectionArgs);
            db.close();
        }

        return entryId;
    }

    public void deleteEntry(JsonTableRow entry){
        SQLiteDatabase db = helper.getWritableDatabase();
        String selection = COLUMN_NAME_ENTRY_ID + "=?";
        String[] selectionArgs = {String.valueOf(entry.getDbId())};
        db.delete(getTableName(), selection, selectionArgs);
        db.close();
    }

    /**
     * Subclasses override this to tell Gson which class to build. TravelersTable, for example,
     * returns Traveler.class.
     */
    public Type getEntryType(){
        return null;
    }

}
