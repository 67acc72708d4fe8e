package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.booking.BookedTickets;

/**
 * Verifies the payment of the booking whose token fills the %s. A paid booking comes back whole;
 * an unpaid one comes back as an error.
 */
@APICall(value = "bookings/%s/payment.json", sessionRequired = true, accessTokenRequired = true)
public class PayPalResponse extends BaseDataModel implements DataModel {

    private BookedTickets booking;

    public BookedTickets getBooking() {
        return booking;
    }
}
