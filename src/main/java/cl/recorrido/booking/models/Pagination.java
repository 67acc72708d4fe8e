package cl.recorrido.booking.models;

/**
 * Paging of the operator results; it is only kept and logged, never read field by field.
 */
public class Pagination implements DataModel {
}
