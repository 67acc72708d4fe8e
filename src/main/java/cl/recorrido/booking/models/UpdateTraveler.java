/*
 * Reuses every Traveler field but targets the per-traveler endpoint, whose path has a %s
 * placeholder to fill in.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

@APICall(value = "users/frequent_travelers/%s.json",
        accessTokenRequired = true, sessionRequired = true)
public class UpdateTraveler extends Traveler {
}
