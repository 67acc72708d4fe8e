package cl.recorrido.booking.util;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Constants {

    /**
     * Length of a booking session, from the seat map to the payment (ms).
     */
    public static final long BOOKING_SESSION_TIME = TimeUnit.MINUTES.toMillis(15);

    /**
     * Extra time given when the booking session ends while the payment page is open (ms).
     */
    public static final long PAYMENT_SESSION_TIME = TimeUnit.MINUTES.toMillis(10);

    /**
     * Remaining booking time at which the user is warned that the session is about to end (ms).
     */
    public static final long WARNING_END_SESSION_TIME_TIME = TimeUnit.MINUTES.toMillis(2);

    /**
     * A trip can be cancelled only until this long before its departure (ms).
     */
    public static final long TIME_CANCELLATION_BEFORE_TRIP = TimeUnit.HOURS.toMillis(4);

    public static final Locale LOCALE_ES = new Locale("es", "CL");

    public enum Directions {
        OUTBOUND,
        INBOUND,
        ROUNDTRIP
    }
}
