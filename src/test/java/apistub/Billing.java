package apistub;

/**
 * Test code only: the billing service's "paid". The API stand-in's payment page always answers
 * unpaid; a test marks a booking paid here, through the stand-in's store.
 */
public final class Billing {

    private Billing() {
    }

    /** The billing service reports the booking as paid. */
    public static void markPaid(ApiServer api, String bookingToken) {
        synchronized (api.store) {
            Store.Booking b = api.store.bookings.get(bookingToken);
            if (b == null) throw new IllegalArgumentException("No booking " + bookingToken);
            api.store.pay(b);
        }
    }

    /** As markPaid, through the given payment method (e.g. paypal_api, which the refunds follow). */
    public static void markPaid(ApiServer api, String bookingToken, String paymentMethod) {
        synchronized (api.store) {
            api.store.bookings.get(bookingToken).paymentMethod = paymentMethod;
        }
        markPaid(api, bookingToken);
    }
}
