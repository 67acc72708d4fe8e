/*
 * Request model for the resend-ticket help endpoint; its path holds one %s placeholder, and EMAIL
 * is a parameter key constant.
 */
package cl.recorrido.booking.models.help;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

@APICall(value = "help/bookings/%s/resend_ticket.json")
public class ResendTicketEmail extends BaseDataModel implements DataModel {

	public static final String EMAIL = "email";
}
