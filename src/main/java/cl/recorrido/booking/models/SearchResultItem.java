/*
 * One departure returned by a bus search. Departure and arrival times are kept as the strings
 * received and converted only on demand. The hour and Date conversions return null when parsing
 * fails, instead of throwing. The price is a whole int that is either formatted through Utils or
 * widened to float. Two fields are transient, and one carries the app's SkipFieldToJson marker.
 */
package cl.recorrido.booking.models;

import android.util.Log;

import cl.recorrido.booking.annotations.SkipFieldToJson;
import cl.recorrido.booking.util.Utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SearchResultItem implements DataModel {

    /**
     * Built per instance from getClass(), so a subclass logs under its own name; transient keeps
     * it out of serialization.
     */
    private final transient String TAG = getClass().getName();

    private String id;

    private String busOperatorName;

    private long busOperatorId;

    private String departureTime;

    private String arrivalTime;

    /**
     * A whole amount, so every price helper below starts from an int and never from a decimal.
     */
    private int price;

    private String seatKlass;

    private int seatKlassStars;

    @SkipFieldToJson
    private String seatKlassDescription;

    /**
     * Read as minutes by getTravelTimeMillsec.
     */
    private long travelTime;

    private String url;

    private boolean bookable;

    private String terminalArrival;

    private String terminalDeparture;

    /**
     * A String, not a number, so whatever the response sends is kept as is.
     */
    private String availableSeats;

    /**
     * Transient, so it is never read from or written to serialized data; it is set by callers
     * only.
     */
    private transient String buyOutResourceUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusOperatorName() {
        return busOperatorName;
    }

    public void setBusOperatorName(String busOperatorName) {
        this.busOperatorName = busOperatorName;
    }

    public boolean isBookable() {
        return bookable;
    }

    public void setBookable(boolean bookable) {
        this.bookable = bookable;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getDepartureHours() {
        return extractHoursFromDateStr(departureTime);
    }

    public Date getDepartureTimeAsDate() {
        // Any exception from Utils.parseLongDate is swallowed, so an unparsable or null
        // departureTime yields null rather than an error.
        Date date = null;
        try {
            date = Utils.parseLongDate(this.departureTime);
        } catch (Exception e) {
            // Ignore
        }
        return date;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getArrivalHours() {
        return extractHoursFromDateStr(arrivalTime);
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getSeatKlass() {
        return seatKlass;
    }

    public void setSeatKlass(String seatKlass) {
        this.seatKlass = seatKlass;
    }

    public int getSeatKlassStars() {
        return seatKlassStars;
    }

    public void setSeatKlassStars(int seatKlassStars) {
        this.seatKlassStars = seatKlassStars;
    }

    public String getSeatKlassDescription() {
        return seatKlassDescription;
    }

    public void setSeatKlassDescription(String seatKlassDescription) {
        this.seatKlassDescription = seatKlassDescription;
    }

    public long getTravelTime() {
        return travelTime;
    }

    public long getTravelTimeMillsec() {
        // Multiplies minutes by 60 and then by 1000; for example, 90 minutes gives 90 * 60 * 1000
        // = 5,400,000 ms. The operands are long, so the product does not overflow at realistic
        // durations.
        return travelTime * TimeUnit.MINUTES.toSeconds(1) * TimeUnit.SECONDS.toMillis(1);
    }

    public void setTravelTime(long travelTime) {
        this.travelTime = travelTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTerminalArrival() {
        return terminalArrival;
    }

    public void setTerminalArrival(String terminalArrival) {
        this.terminalArrival = terminalArrival;
    }

    public String getTerminalDeparture() {
        return terminalDeparture;
    }

    public void setTerminalDeparture(String terminalDeparture) {
        this.terminalDeparture = terminalDeparture;
    }

    public String getAvailableSeats() {
        return availableSeats;
    }

    public void setAvailableSeats(String availableSeats) {
        this.availableSeats = availableSeats;
    }

    public float getPriceDecimal() {
        // A BigDecimal built from an int already has scale 0, so setScale(0) never needs rounding
        // and cannot throw. A float holds whole numbers exactly only up to 16,777,216, so larger
        // prices come back rounded.
        return new BigDecimal(price).setScale(0).floatValue();
    }

    public String getPriceFormatted() {
        return Utils.formatPriceCLP(this.price);
    }

    /**
     * Shared by both hour getters. A failure is logged under TAG together with the input string,
     * and the method returns null, so callers must handle a missing hour.
     */
    private String extractHoursFromDateStr(String dateStr) {
        String hours = null;
        try {
            hours = Utils.extractHoursFromDateStr(dateStr);
        } catch (Exception e) {
            Log.e(TAG, "Can't extract time : " + dateStr, e);
        }
        return hours;
    }

    public String getBuyOutResourceUrl() {
        return buyOutResourceUrl;
    }

    public void setBuyOutResourceUrl(String buyOutResourceUrl) {
        this.buyOutResourceUrl = buyOutResourceUrl;
    }

    public long getBusOperatorId() {
        return busOperatorId;
    }

    public void setBusOperatorId(long busOperatorId) {
        this.busOperatorId = busOperatorId;
    }
}
