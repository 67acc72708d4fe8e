/*
 * Empty marker interface with no methods, implemented by most model classes here.
 */
package cl.recorrido.booking.models;

public interface DataModel {

}
