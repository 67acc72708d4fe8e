/*
 * Holds one booked seat from booking data: its id, seat number, schedule id, class labels and
 * prices in whole CLP and in USD. The decimal getters turn the raw prices into BigDecimal values,
 * and getPriceDecimalForCurrency picks one of them by currency code.
 */
package cl.recorrido.booking.models.booking;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BookedSeat {
    private int id;
    /**
     * Read and written through getNumber and setNumber, not under its own name.
     */
    private String numberWithLevel;
    private long busScheduleId;
    private int price;
    private float priceUsd;
    private String seatKlass;
    private String seatKlassStars;
    /**
     * Transient, so it is left out of serialization and stays null unless setDirection is called.
     */
    private transient String direction;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return numberWithLevel;
    }

    public void setNumber(String number) {
        this.numberWithLevel = number;
    }

    public long getBusScheduleId() {
        return busScheduleId;
    }

    public void setBusScheduleId(long busScheduleId) {
        this.busScheduleId = busScheduleId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public float getPriceUsd() {
        return priceUsd;
    }

    public void setPriceUsd(float priceUsd) {
        this.priceUsd = priceUsd;
    }

    public String getSeatKlass() {
        return seatKlass;
    }

    public void setSeatKlass(String seatKlass) {
        this.seatKlass = seatKlass;
    }

    public BigDecimal getPriceDecimal() {
        // An int already has scale 0, so the rounding mode never applies; 15000 stays 15000.
        return new BigDecimal(price).setScale(0, RoundingMode.HALF_EVEN);
    }

    public BigDecimal getPriceUsdDecimal() {
        // The float is taken at its exact binary value and then rounded half-even to two places,
        // so 10.5f becomes 10.50.
        return new BigDecimal(priceUsd).setScale(2, RoundingMode.HALF_EVEN);
    }

    public String getSeatKlassStars() {
        return seatKlassStars;
    }

    public void setSeatKlassStars(String seatKlassStars) {
        this.seatKlassStars = seatKlassStars;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public BigDecimal getPriceDecimalForCurrency(String currency) {
        // Only the exact code CLP selects the whole-number price; USD, any other code or null
        // yields the USD price.
        return "CLP".equals(currency) ? getPriceDecimal() : getPriceUsdDecimal();
    }

    public boolean isOtbound() {
        return "outbound".equals(direction);
    }
}
