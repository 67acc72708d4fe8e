package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.APIDataSchema;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Posting the chosen seats to the booking (token in the %s) holds them and returns one BookedSeat
 * each. The schemas are set only when an operator asks for extra passenger data (tickets) or for
 * bus stops (api data per direction).
 */
@APICall(value = "bookings/%s/seats.json", sessionRequired = true, accessTokenRequired = true)
public class BookedSeats extends BaseDataModel implements DataModel {

    private transient String token;

    private List<BookedSeat> seats;

    private APIDataSchema ticketsSchema;

    private APIDataSchema apiDataOutboundSchema;

    private APIDataSchema apiDataInboundSchema;

    public List<BookedSeat> getSeats() {
        if (seats == null) {
            seats = new ArrayList<BookedSeat>();
        }
        return seats;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public APIDataSchema getTicketsSchema() {
        return ticketsSchema;
    }

    public APIDataSchema getApiDataOutboundSchema() {
        return apiDataOutboundSchema;
    }

    public APIDataSchema getApiDataInboundSchema() {
        return apiDataInboundSchema;
    }
}
