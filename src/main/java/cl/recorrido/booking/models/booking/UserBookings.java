/*
 * Call model for users/bookings.json, which needs both a session and an access token; it lists the
 * signed-in user's booked tickets.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's bookings; the list getter never returns null.
 */
@APICall(value = "users/bookings.json", sessionRequired = true, accessTokenRequired = true)
public class UserBookings extends BaseDataModel implements DataModel {

	private List<BookedTickets> bookings;

	public List<BookedTickets> getBookings() {
		// A response with no bookings leaves the field null; the empty list stored here is the
		// same one returned by later calls.
		if (bookings == null) {
			bookings = new ArrayList<BookedTickets>();
		}
		return bookings;
	}
}
