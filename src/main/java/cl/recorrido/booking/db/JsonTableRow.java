/*
 * Lets JsonBaseTable keep each stored object's SQLite row id.
 */
package cl.recorrido.booking.db;

public interface  JsonTableRow {

   long getDbId();
   void setDbId(long dbId);

}
