/*
 * Rating summary for one bus operator, read from bus_operators/%s/ratings.json. The APICall marks
 * this path as needing neither an access token nor a session. It carries a total count, three
 * float averages and the individual OperatorRating entries. The numeric fields read as 0 when
 * absent.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

import java.util.List;

@APICall(value = "bus_operators/%s/ratings.json", accessTokenRequired = false, sessionRequired = false)
public class OperatorRatings extends BaseDataModel implements DataModel {

    private int totalCount;

    private float averagePunctualityScore;

    private float averageStaffScore;

    private float averageBusScore;

    private List<OperatorRating> ratings;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public float getAveragePunctualityScore() {
        return averagePunctualityScore;
    }

    public void setAveragePunctualityScore(float averagePunctualityScore) {
        this.averagePunctualityScore = averagePunctualityScore;
    }

    public float getAverageStaffScore() {
        return averageStaffScore;
    }

    public void setAverageStaffScore(float averageStaffScore) {
        this.averageStaffScore = averageStaffScore;
    }

    public float getAverageBusScore() {
        return averageBusScore;
    }

    public void setAverageBusScore(float averageBusScore) {
        this.averageBusScore = averageBusScore;
    }

    /**
     * There is no lazy default here, so this returns null rather than an empty list when no
     * ratings were set, and callers must check for it.
     */
    public List<OperatorRating> getRatings() {
        return ratings;
    }

    public void setRatings(List<OperatorRating> ratings) {
        this.ratings = ratings;
    }
}
