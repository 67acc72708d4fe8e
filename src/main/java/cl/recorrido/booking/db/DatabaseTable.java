/*
 * Base for table classes: keeps the shared helper, with overridable table name and creation steps.
 */
package cl.recorrido.booking.db;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseTable {
    protected DatabaseHelper helper;

    public DatabaseTable(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * No name by default; subclasses return their own.
     */
    public String getTableName() {
        return null;
    }

    public void createTable(SQLiteDatabase db) {

    }


}
