/*
 * Holds what a result row shows about a group of seats: route, trip, seat-class stars, currency,
 * e-ticket flag and email, plus a running count and price total. Callers set the descriptive
 * fields; the count and total only grow, through increaseCont and addToTotalPrice. isBuyOut and
 * isOutbound derive the row's kind from resourceUrl and direction.
 */
package cl.recorrido.booking.search.stuff;

import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.util.Strings;

import java.math.BigDecimal;

/**
 * One row of the booking result: the seats booked in one seat class of one direction, with their
 * count and summed price.
 */
public class ResultItem {

    private String seatKlassStars;
    private String departure;
    private String destination;
    private SearchResultItem trip;
    private String resourceUrl;
    private String direction;
    private String email;
    private String currency;
    private boolean allowsETicketing;
    /**
     * Starts at zero, not null, so the first addToTotalPrice adds straight onto it and a row with
     * no priced seats reports 0.
     */
    private BigDecimal totalPrice = BigDecimal.ZERO;
    /**
     * Number of increaseCont calls so far; starts at 0 and only grows.
     */
    private int cont;

    public String getSeatKlassStars() {
        return seatKlassStars;
    }

    public void setSeatKlassStars(String seatKlassStars) {
        this.seatKlassStars = seatKlassStars;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public SearchResultItem getTrip() {
        return trip;
    }

    public void setTrip(SearchResultItem trip) {
        this.trip = trip;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isAllowsETicketing() {
        return allowsETicketing;
    }

    public void setAllowsETicketing(boolean allowsETicketing) {
        this.allowsETicketing = allowsETicketing;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void addToTotalPrice(BigDecimal price) {
        if (price != null) {
            // BigDecimal is immutable, so the sum replaces the field; a null price is skipped and
            // leaves the total unchanged. Adding 12000 and then 15000 gives 27000.
            totalPrice = totalPrice.add(price);
        }
    }

    public int getCont() {
        return cont;
    }

    public void increaseCont() {
        cont++;
    }

    /**
     * Seats of a trip that is not bookable in the app carry the operator's page to buy them at.
     */
    public boolean isBuyOut() {
        // True only when resourceUrl passes Strings.notEmpty.
        return Strings.notEmpty(resourceUrl);
    }

    public boolean isOutbound() {
        // Only the exact string outbound counts; null or any other value, including other casing,
        // gives false, and calling equals on the literal keeps a null direction from throwing.
        return "outbound".equals(direction);
    }
}
