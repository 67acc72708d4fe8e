package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.models.DataModel;

/**
 * Seats already held for the booking; it is only carried by Seats, never read field by field.
 */
public class SelectedSeats implements DataModel {
}
