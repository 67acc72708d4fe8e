/*
 * Model with no fields of its own, bound by its annotation to the archive call for one ticket of a
 * booking.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

@APICall(value = "bookings/%s/tickets/%s/archive.json", sessionRequired = true, accessTokenRequired = true)
public class DeleteTicket extends BaseDataModel implements DataModel {

}
