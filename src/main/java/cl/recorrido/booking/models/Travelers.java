/*
 * Wraps the list of frequent travelers from the same endpoint that Traveler uses, which requires
 * an access token and a session. The getter creates an empty list when none was set, so it never
 * returns null.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

import java.util.ArrayList;
import java.util.List;

@APICall(value = "users/frequent_travelers.json",
        accessTokenRequired = true, sessionRequired = true)
public class Travelers extends BaseDataModel implements DataModel {

    private List<Traveler> frequentTravelers;

    public Travelers() {
    }

    public List<Traveler> getFrequentTravelers() {
        if( frequentTravelers == null ){
            frequentTravelers = new ArrayList<Traveler>();
        }
        return frequentTravelers;
    }

    public void setFrequentTravelers(List<Traveler> data) {
        this.frequentTravelers = data;
    }

}
