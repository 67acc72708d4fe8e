/*
 * Form field names for posting a rating to users/rating_offers/%s/rate.json, which requires both
 * an access token and a session. The class holds no instance fields of its own; it only supplies
 * these keys.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

@APICall(value = "users/rating_offers/%s/rate.json", accessTokenRequired = true, sessionRequired = true)
public class Rate extends BaseDataModel implements DataModel {

    /**
     * There are six keys for each direction, written in bracket-nested form as
     * rating_offer[direction][field]. The inbound and outbound keys differ only in the middle
     * segment, for example rating_offer[inbound][bus_score] against
     * rating_offer[outbound][bus_score].
     */
    public static String INBOUND_PUNCTUALITY_SCORE = "rating_offer[inbound][punctuality_score]";

    public static String INBOUND_STAFF_SCORE = "rating_offer[inbound][staff_score]";

    public static String INBOUND_BUS_SCORE = "rating_offer[inbound][bus_score]";

    public static String INBOUND_OPINION = "rating_offer[inbound][opinion]";

    public static String INBOUND_OPINION_RECORRIDO = "rating_offer[inbound][opinion_recorrido]";

    public static String INBOUND_RECORRIDO_SCORE = "rating_offer[inbound][recorrido_score]";

    public static String OUTBOUND_PUNCTUALITY_SCORE = "rating_offer[outbound][punctuality_score]";

    public static String OUTBOUND_STAFF_SCORE = "rating_offer[outbound][staff_score]";

    public static String OUTBOUND_BUS_SCORE = "rating_offer[outbound][bus_score]";

    public static String OUTBOUND_OPINION = "rating_offer[outbound][opinion]";

    public static String OUTBOUND_OPINION_RECORRIDO = "rating_offer[outbound][opinion_recorrido]";

    public static String OUTBOUND_RECORRIDO_SCORE = "rating_offer[outbound][recorrido_score]";

}
