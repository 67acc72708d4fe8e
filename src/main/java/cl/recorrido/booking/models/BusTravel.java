package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

/**
 * A search for trips between two cities on a date (and a return date). The id names the search in
 * the progress and results calls.
 */
@APICall("bus_travels.json")
public class BusTravel extends BaseDataModel implements DataModel {

    private String id;

    public String getId() {
        return id;
    }
}
