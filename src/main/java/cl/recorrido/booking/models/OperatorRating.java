/*
 * A passenger's review of an operator as read from a response: a date string, a float score and
 * the written opinion, exposed through getters only.
 */
package cl.recorrido.booking.models;

/**
 * One passenger's review of an operator.
 */
public class OperatorRating implements DataModel {

    private String date;

    private float userRating;

    private String opinion;

    public String getDate() {
        return date;
    }

    public float getUserRating() {
        return userRating;
    }

    public String getOpinion() {
        return opinion;
    }
}
