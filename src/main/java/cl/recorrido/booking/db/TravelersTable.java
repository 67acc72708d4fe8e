/*
 * JSON-backed table named travelers that holds Traveler objects. It gives JsonBaseTable
 * Traveler.class as the Gson type and keeps the base ID/content schema unchanged.
 */
package cl.recorrido.booking.db;

import android.database.sqlite.SQLiteDatabase;

import cl.recorrido.booking.models.Traveler;

import java.lang.reflect.Type;

public class TravelersTable extends JsonBaseTable<Traveler> {

    private static final String TABLE_NAME = "travelers";

    public TravelersTable(DatabaseHelper helper) {
        super(helper);
    }

    @Override
    public Type getEntryType(){
        return Traveler.class;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        super.createTable(db);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
