/*
 * Describes one scheduled bus leg: its id, direction, operator, departure and destination cities
 * with their ids, terminals, and departure and arrival times kept as strings. getArrivesAtSafe
 * fills in an arrival string from the departure time when none is stored, and isOtbound tells
 * whether the leg is the outbound one.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.models.DataModel;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class BusSchedule implements DataModel {

    private long id;
    private String direction;
    private long busOperatorId;
    private String busOperator;
    private long departureCityId;
    private String departureCity;
    /**
     * Kept as text; getArrivesAtSafe parses it with Utils.parseLongDate, so it has to match that
     * format to serve as a base for the arrival.
     */
    private String departsAt;
    private long destinationCityId;
    private String arrivesAt;
    private String destinationCity;
    private String terminalDeparture;
    private String terminalArrival;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getArrivesAt() {
        return arrivesAt;
    }

    /**
     * When no arrival is stored, the result is the departure plus two hours, formatted with
     * Utils.dateToLongString; a departure that fails to parse is replaced by the current time. For
     * example, a departure at 08:30 gives an arrival at 10:30.
     */
    public String getArrivesAtSafe() {
        String returnString = null;
        Date departDate;
        if (Strings.isEmpty(getArrivesAt())) {
            try {
                departDate = Utils.parseLongDate(getDepartsAt());
            } catch (ParseException exception) {
                // Falling back to now still yields a date string instead of passing the parse
                // failure on to the caller.
                departDate = new Date();
            }
            Date newDate = Utils.addValueToDateField(departDate, Calendar.HOUR_OF_DAY, 2);
            returnString = Utils.dateToLongString(newDate);
        } else {
            returnString = getArrivesAt();
        }
        return returnString;
    }

    public void setArrivesAt(String arrivesAt) {
        this.arrivesAt = arrivesAt;
    }

    public String getBusOperator() {
        return busOperator;
    }

    public void setBusOperator(String busOperator) {
        this.busOperator = busOperator;
    }

    public long getBusOperatorId() {
        return busOperatorId;
    }

    public void setBusOperatorId(long busOperatorId) {
        this.busOperatorId = busOperatorId;
    }

    public String getDepartsAt() {
        return departsAt;
    }

    public void setDepartsAt(String departsAt) {
        this.departsAt = departsAt;
    }

    public String getDepartureCity() {
        return departureCity;
    }

    public void setDepartureCity(String departureCity) {
        this.departureCity = departureCity;
    }

    public long getDepartureCityId() {
        return departureCityId;
    }

    public void setDepartureCityId(long departureCityId) {
        this.departureCityId = departureCityId;
    }

    public String getDestinationCity() {
        return destinationCity;
    }

    public void setDestinationCity(String destinationCity) {
        this.destinationCity = destinationCity;
    }

    public long getDestinationCityId() {
        return destinationCityId;
    }

    public void setDestinationCityId(long destinationCityId) {
        this.destinationCityId = destinationCityId;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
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

    /**
     * Only the exact lowercase value outbound counts; null or any other direction gives false.
     */
    public boolean isOtbound() {
        return "outbound".equals(direction);
    }
}
