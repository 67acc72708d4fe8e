/*
 * Plain points holder with no APICall path and no BaseDataModel parent. Each setter stores its
 * value as given, so no field is derived from or checked against another.
 */
package cl.recorrido.booking.models;

public class Points {

    private int counter;

    private int minimumCashablePoints;

    /**
     * A float, unlike the long maximumClp, so this amount can carry a fractional part; comparing
     * the two promotes the long to float.
     */
    private float currentClp;

    private long maximumClp;

    /**
     * Stored as received; nothing here recomputes it from counter or minimumCashablePoints.
     */
    private long missing;

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getMinimumCashablePoints() {
        return minimumCashablePoints;
    }

    public void setMinimumCashablePoints(int minimumCashablePoints) {
        this.minimumCashablePoints = minimumCashablePoints;
    }

    public float getCurrentClp() {
        return currentClp;
    }

    public void setCurrentClp(float currentClp) {
        this.currentClp = currentClp;
    }

    public long getMissing() {
        return missing;
    }

    public void setMissing(long missing) {
        this.missing = missing;
    }

    public long getMaximumClp() {
        return maximumClp;
    }

    public void setMaximumClp(long maximumClp) {
        this.maximumClp = maximumClp;
    }
}
