/*
 * Holds the reply of the bookings.json call: a booking token, a message, an error, and resource
 * URLs for the outbound and inbound legs. The three FORM_PARAM_ constants name the form fields
 * that send the bus travel id and the chosen outbound and inbound search result ids in that
 * request.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

/**
 * The call needs both a session and an access token.
 */
@APICall(value = "bookings.json", sessionRequired = true, accessTokenRequired = true)
public class BookingToken extends BaseDataModel implements DataModel {

    public static final String FORM_PARAM_BUS_TRAVEL_ID = "booking[bus_travel_id]";
    public static final String FORM_PARAM_INBOUND_SEARCH_RESULT_ID = "booking[inbound_search_result_id]";
    public static final String FORM_PARAM_OUTBOUND_SEARCH_RESULT_ID = "booking[outbound_search_result_id]";
    private String outboundResourceUrl;
    private String inboundResourceUrl;
    private String message;
    private String token;
    private String error;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getError() {
        return error;
    }

    public String getOutboundResourceUrl() {
        return outboundResourceUrl;
    }

    public void setOutboundResourceUrl(String outboundResourceUrl) {
        this.outboundResourceUrl = outboundResourceUrl;
    }

    public String getInboundResourceUrl() {
        return inboundResourceUrl;
    }

    public void setInboundResourceUrl(String inboundResourceUrl) {
        this.inboundResourceUrl = inboundResourceUrl;
    }

    public void setError(String error) {
        this.error = error;
    }
}
