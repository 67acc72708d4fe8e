/*
 * Caches string content with an updatedAt number per key in the "cachedData" table. getEntry
 * catches query failures, logs them to Crashlytics and returns null, the same as when the key is
 * absent. insertEntry and updateEntry are separate, so the caller chooses: updating a missing key
 * changes nothing, and inserting an existing key adds a second row. Each method opens its own
 * database and closes it.
 */
package cl.recorrido.booking.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CachedDataTable extends DatabaseTable {
    private static final String COLUMN_NAME_KEY = "key";
    private static final String COLUMN_NAME_UPDATEDAT = "updatedAt";
    private static final String COLUMN_NAME_CONTENT = "content";


    public CachedDataTable(DatabaseHelper helper) {
        super(helper);
    }

    public String getTableName() {
        return "cachedData";
    }

    /**
     * No key or uniqueness constraint on any column.
     */
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + getTableName() + " ("
                + COLUMN_NAME_KEY + " TEXT, "
                + COLUMN_NAME_UPDATEDAT + " INTEGER, "
                + COLUMN_NAME_CONTENT + " TEXT)");
    }

    /**
     * Returns null both when no row matches and when the query throws.
     */
    public CachedDataRow getEntry(String key) {
        SQLiteDatabase db = helper.getReadableDatabase();

        String[] projection = {
                COLUMN_NAME_KEY,
                COLUMN_NAME_UPDATEDAT,
                COLUMN_NAME_CONTENT
        };

        String selection = COLUMN_NAME_KEY + "=?";
        String[] selectionArgs = {key};

        CachedDataRow row = null;

        try {
            Cursor c = db.query(
                    getTableName(),     // The table name to query
                    projection,       // The columns to return
                    selection,  // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,          // don't group the rows
                    null,           // don't filter by row groups
                    null            // The sort order
            );
            // Only the first matching row is read.
            if (c.getCount() > 0) {
                c.moveToFirst();
                long updatedAt = c.getLong(c.getColumnIndex(COLUMN_NAME_UPDATEDAT));
                String content = c.getString(c.getColumnIndex(COLUMN_NAME_CONTENT));

                row = new CachedDataRow(key, updatedAt, content);
            }
            c.close();

        } catch (Exception e) {
            FirebaseCrashlytics f = FirebaseCrashlytics.getInstance();
            f.setCustomKey("db.isOpen", db.isOpen());
            f.setCustomKey("key", key);
            f.log(e.getMessage());


        } finally {
            // The database is closed whether or not the query threw.
            db.close();
        }

        return row;
    }

    public void insertEntry(CachedDataRow row) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_KEY, row.getKey());
        values.put(COLUMN_NAME_UPDATEDAT, row.getUpdatedAt());
        values.put(COLUMN_NAME_CONTENT, row.getContent());
        db.insert(getTableName(), null, values);

        if (db != null) {
            db.close();
        }


    }

    public void updateEntry(CachedDataRow row) {

        SQLiteDatabase db = helper.getWritableDatabase();
        String selection = COLUMN_NAME_KEY + "=?";
        String[] selectionArgs = {row.getKey()};

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_KEY, row.getKey());
        values.put(COLUMN_NAME_UPDATEDAT, row.getUpdatedAt());
        values.put(COLUMN_NAME_CONTENT, row.getContent());
        // Rows are matched by key; a key with no rows is left unchanged and nothing is inserted.
        db.update(getTableName(), values, selection, selectionArgs);

        if (db != null) {
            db.close();
        }
    }

    public void deleteEntry(CachedDataRow row) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String selection = COLUMN_NAME_KEY + "=?";
        String[] selectionArgs = {row.getKey()};
        db.delete(getTableName(), selection, selectionArgs);
        db.close();
    }

    /**
     * A null where clause deletes all rows.
     */
    public void reset() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(getTableName(), null, null);
        db.close();
    }
}
