/*
 * Holds the two halves of a round-trip search response, each an outbound or inbound
 * DirectionSearchResults, along with a ResultsMessage for each direction. It also keeps a list of
 * BusOperatorDetail for each direction. The APICall path contains a %s placeholder that has to be
 * filled in before the request is made. The result getters and the operator-detail getters create
 * an empty object or list on first read and store it, so they never return null. The two message
 * getters have no such default and can return null.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

import java.util.ArrayList;
import java.util.List;

// An outbound and inbound response
@APICall("bus_travels/%s/search_results.json")
public class DirectionsSearchResults extends BaseDataModel {

    private DirectionSearchResults outbound;

    private ResultsMessage outboundNoResultsMessage;

    private DirectionSearchResults inbound;

    private ResultsMessage inboundNoResultsMessage;

    /**
     * Transient, so Java serialization and Gson under its default settings skip it; the list is
     * attached by callers rather than read from the response.
     */
    private transient List<BusOperatorDetail> outboundOperatorDetails;

    private transient List<BusOperatorDetail> inboundOperatorDetails;

    public DirectionSearchResults getOutbound() {
        // The new empty result is stored before it is returned, so changes a caller makes to it
        // stay in this object.
        if (outbound == null) {
            outbound = new DirectionSearchResults();
        }
        return outbound;
    }

    public void setOutbound(DirectionSearchResults outbound) {
        this.outbound = outbound;
    }

    public DirectionSearchResults getInbound() {
        if (inbound == null) {
            inbound = new DirectionSearchResults();
        }
        return inbound;
    }

    public void setInbound(DirectionSearchResults inbound) {
        this.inbound = inbound;
    }

    public List<BusOperatorDetail> getOutboundOperatorDetails() {
        // Callers get the stored list itself, so adding to it changes this object's state.
        if (outboundOperatorDetails == null) {
            outboundOperatorDetails = new ArrayList<>();
        }
        return outboundOperatorDetails;
    }

    public void setOutboundOperatorDetails(List<BusOperatorDetail> outboundOperatorDetails) {
        this.outboundOperatorDetails = outboundOperatorDetails;
    }

    public List<BusOperatorDetail> getInboundOperatorDetails() {
        if (inboundOperatorDetails == null) {
            inboundOperatorDetails = new ArrayList<>();
        }
        return inboundOperatorDetails;
    }

    public void setInboundOperatorDetails(List<BusOperatorDetail> inboundOperatorDetails) {
        this.inboundOperatorDetails = inboundOperatorDetails;
    }

    /**
     * Unlike the getters above, this one returns null when no message was set.
     */
    public ResultsMessage getOutboundNoResultsMessage() {
        return outboundNoResultsMessage;
    }

    public void setOutboundNoResultsMessage(ResultsMessage outboundNoResultsMessage) {
        this.outboundNoResultsMessage = outboundNoResultsMessage;
    }

    public ResultsMessage getInboundNoResultsMessage() {
        return inboundNoResultsMessage;
    }

    public void setInboundNoResultsMessage(ResultsMessage inboundNoResultsMessage) {
        this.inboundNoResultsMessage = inboundNoResultsMessage;
    }
}
