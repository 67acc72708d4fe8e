/*
 * Models a booking with its passengers, as read from the booking passengers call and stored as a
 * row of a JSON table. It carries the booking token, state, buyer, outbound and inbound schedules,
 * the ticket list and rating offers, plus totals in CLP and USD. The FORM_ constants name the
 * fields of the booking form request. Helper methods answer lookups across these parts: a seat
 * price by seat id in the booking currency, an operator name by schedule id, a rating offer per
 * direction, and whether any ticket is paid.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.db.JsonBaseTable;
import cl.recorrido.booking.db.JsonTableRow;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Buyer;
import cl.recorrido.booking.models.DataModel;
import cl.recorrido.booking.util.Strings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The path holds one placeholder, and the call needs both a session and an access token.
 */
@APICall(value = "bookings/%s/passengers.json", sessionRequired = true, accessTokenRequired = true)
public class BookedTickets extends BaseDataModel implements DataModel, JsonTableRow {
    public static final String STATE_PAYED = "payed";
    public static final String FORM_ACCESS_TOKEN = "access_token";
    public static final String FORM_TOKEN = "token";
    public static final String FORM_BOOKING_TICKETS = "booking[tickets][]";
    public static final String FORM_BOOKING_EMAIL = "booking[email]";
    public static final String FORM_BOOKING_EMAIL_CONFIRMATION = "booking[email_confirmation]";
    public static final String FORM_BOOKING_API_DATA_OUTBOUND = "booking[api_data_outbound]";
    public static final String FORM_BOOKING_API_DATA_INBOUND = "booking[api_data_inbound]";
    public static final String FORM_BOOKING_ACCEPT_TERMS_AND_CONDITIONS = "booking[accept_terms_and_conditions]";
    public static final String FORM_BOOKING_FIRST_NAME = "booking[first_name]";
    public static final String FORM_BOOKING_LAST_NAME = "booking[last_name]";
    public static final String FORM_BOOKING_PHONE = "booking[phone]";
    public static final String FORM_BOOKING_PAYMENT_METHOD = "booking[payment_method]";
    public static final String FORM_BOOKING_CURRENCY = "booking[currency]";
    public static final String FORM_BOOKING_COUPON_ID = "booking[coupon_id]";
    /**
     * Transient, so the local table id is not serialized; it starts at JsonBaseTable.NEW_ENTRY
     * until setDbId assigns one.
     */
    private transient long dbId = JsonBaseTable.NEW_ENTRY;
    private String token;
    private String currency;
    private int totalPrice;
    private float totalPriceUsd;
    private String paymentMethod;

    private float discount;

    private float discountUsd;

    private float grossPrice;

    private float grossPriceUsd;

    private String state;
    private Buyer buyer;
    private BusSchedule outboundBusSchedule;
    private BusSchedule inboundBusSchedule;
    private List<Ticket> tickets;
    private Ratings rating;
    private List<RatingOffer> ratingOffers;

    @Override
    public long getDbId() {
        return dbId;
    }

    @Override
    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public float getTotalPriceUsd() {
        return totalPriceUsd;
    }

    public void setTotalPriceUsd(float totalPriceUsd) {
        this.totalPriceUsd = totalPriceUsd;
    }

    public Buyer getBuyer() {
        return buyer;
    }

    public void setBuyer(Buyer buyer) {
        this.buyer = buyer;
    }

    public BusSchedule getOutboundBusSchedule() {
        return outboundBusSchedule;
    }

    public void setOutboundBusSchedule(BusSchedule outboundBusSchedule) {
        this.outboundBusSchedule = outboundBusSchedule;
    }

    public BusSchedule getInboundBusSchedule() {
        return inboundBusSchedule;
    }

    public void setInboundBusSchedule(BusSchedule inboundBusSchedule) {
        this.inboundBusSchedule = inboundBusSchedule;
    }

    /**
     * Replaces a null list with an empty one and keeps it, so callers can add tickets to the
     * returned list.
     */
    public List<Ticket> getTickets() {
        if (this.tickets == null) tickets = new ArrayList<>();
        return this.tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getDiscountUsd() {
        return discountUsd;
    }

    public void setDiscountUsd(float discountUsd) {
        this.discountUsd = discountUsd;
    }

    public float getGrossPrice() {
        return grossPrice;
    }

    public void setGrossPrice(float grossPrice) {
        this.grossPrice = grossPrice;
    }

    public float getGrossPriceUsd() {
        return grossPriceUsd;
    }

    public void setGrossPriceUsd(float grossPriceUsd) {
        this.grossPriceUsd = grossPriceUsd;
    }

    /**
     * The int total already has scale 0, so no rounding takes place.
     */
    public BigDecimal getTotalPriceCLPDecimal() {
        return new BigDecimal(totalPrice).setScale(0, RoundingMode.HALF_EVEN);
    }

    /**
     * The float is taken at its exact binary value and rounded half-even to two places, so 25.0f
     * gives 25.00.
     */
    public BigDecimal getTotalPriceUsdDecimal() {
        return new BigDecimal(totalPriceUsd).setScale(2, RoundingMode.HALF_EVEN);
    }

    /**
     * Only the code CLP picks the whole-number total; every other value, including null, picks the
     * USD total.
     */
    public BigDecimal getTotalPriceDecimal() {
        return "CLP".equals(currency) ? getTotalPriceCLPDecimal() : getTotalPriceUsdDecimal();
    }

    public Ratings getRating() {
        return rating;
    }

    public void setRating(Ratings rating) {
        this.rating = rating;
    }

    /**
     * Same lazy creation as getTickets, so the returned list is never null.
     */
    public List<RatingOffer> getRatingOffers() {
        if (ratingOffers == null) {
            ratingOffers = new ArrayList<>();
        }
        return ratingOffers;
    }

    public void setRatingOffers(List<RatingOffer> ratingOffers) {
        this.ratingOffers = ratingOffers;
    }

    /**
     * Returns the first offer, in list order, whose direction equals the given one or that applies
     * to both directions, so an earlier both-directions offer wins over a later exact match;
     * returns null when none qualifies.
     */
    public RatingOffer getRatingOfferByDirection(String direction) {
        RatingOffer ratingOfferToReturn = null;
        boolean found = false;
        for (RatingOffer ratingOffer : getRatingOffers()) {
            if (Strings.equals(direction, ratingOffer.getDirection()) || ratingOffer.isBoth()) {
                found = true;
                ratingOfferToReturn = ratingOffer;
                break;
            }
        }
        if (found) {
            return ratingOfferToReturn;
        }
        return null;
    }

    /**
     * Scans tickets in order and stops at the first whose seat id equals seatId, pricing that seat
     * in this booking's currency; with no match or no tickets it returns BigDecimal.ZERO. For
     * example, with currency CLP and a matching seat priced 15000, the result is 15000.
     */
    public BigDecimal resolveSeatPriceDecimal(int seatId) {
        BigDecimal seatPrice = BigDecimal.ZERO;
        boolean found = false;
        // The !found condition ends the loop right after the match, so a later ticket with the
        // same seat id is ignored.
        for (int i = 0; i < getTickets().size() && !found; i++) {
            found = getTickets().get(i).getSeat().getId() == seatId;
            if (found) {
                seatPrice = getTickets().get(i).getSeat().getPriceDecimalForCurrency(currency);
            }
        }
        return seatPrice;

    }

    /**
     * The outbound schedule is checked first, so if both schedules share the id the outbound
     * operator is returned; an empty string means no set schedule has that id.
     */
    public String getBusOperatorNameByScheduleID(long scheduleId) {
        String name = "";
        if (outboundBusSchedule != null && outboundBusSchedule.getId() == scheduleId) {
            name = outboundBusSchedule.getBusOperator();
        } else if (inboundBusSchedule != null && inboundBusSchedule.getId() == scheduleId) {
            name = inboundBusSchedule.getBusOperator();
        }
        return name;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * True as soon as one ticket reports isPayed; false for an empty ticket list.
     */
    public boolean isAvailablePayedTicket() {
        boolean availableTicket = false;
        for (Ticket ticket : getTickets()) {
            if (ticket.isPayed()) {
                availableTicket = true;
                break;
            }
        }
        return availableTicket;
    }
}
