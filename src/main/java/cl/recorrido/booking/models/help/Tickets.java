/*
 * Model for the help tickets endpoint, whose path holds one %s placeholder; the booking field
 * holds a BookedTickets value and EMAIL is a parameter key constant.
 */
package cl.recorrido.booking.models.help;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;
import cl.recorrido.booking.models.booking.BookedTickets;

@APICall(value = "help/bookings/%s/tickets.json")
public class Tickets extends BaseDataModel implements DataModel {

	public static final String EMAIL = "email";

	private BookedTickets booking;

	public BookedTickets getBooking() {
		return booking;
	}

	public void setBooking(BookedTickets booking) {
		this.booking = booking;
	}
}
