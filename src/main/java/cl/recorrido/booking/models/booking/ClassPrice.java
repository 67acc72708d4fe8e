/*
 * Holds the price of one seat class in whole CLP and in USD, and turns either into a BigDecimal
 * chosen by currency code.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.models.DataModel;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ClassPrice implements DataModel {

    protected int price;
    protected String seatKlass;
    protected float priceUsd;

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
        // No rounding mode is needed: an int already has scale 0, so setScale has no digits to
        // drop and cannot throw.
        return new BigDecimal(price).setScale(0);
    }

    public BigDecimal getPriceUsdDecimal() {
        return new BigDecimal(priceUsd).setScale(2, RoundingMode.HALF_EVEN);
    }

    public BigDecimal getPriceDecimalForCurrency(String currency) {
        // Only CLP selects the whole-number price; any other code, or null, gives the two-place
        // USD value.
        return "CLP".equals(currency) ? getPriceDecimal() : getPriceUsdDecimal();
    }

}
