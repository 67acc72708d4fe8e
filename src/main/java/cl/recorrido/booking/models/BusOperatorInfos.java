/*
 * Departure-time summary for a set of search results: the earliest and latest departure, each as a
 * string and as a millisecond count, plus a minimum travel time.
 */
package cl.recorrido.booking.models;

public class BusOperatorInfos implements DataModel {

	private String earliestDeparture;

	/**
	 * Nothing keeps this count in step with the earliestDeparture string; each is set separately.
	 */
	private long earliestDepartureInMilliSec;

	private String latestDeparture;

	private long latestDepartureInMilliSec;

	/**
	 * Declared as int here, while BusOperator keeps the same value as a long.
	 */
	private int minimumTravelTime;

	// Getters and Setters

	public String getEarliestDeparture() {
		return earliestDeparture;
	}

	public void setEarliestDeparture(String earliestDeparture) {
		this.earliestDeparture = earliestDeparture;
	}

	public long getEarliestDepartureInMilliSec() {
		return earliestDepartureInMilliSec;
	}

	public void setEarliestDepartureInMilliSec(long earliestDepartureInMilliSec) {
		this.earliestDepartureInMilliSec = earliestDepartureInMilliSec;
	}

	public String getLatestDeparture() {
		return latestDeparture;
	}

	public void setLatestDeparture(String latestDeparture) {
		this.latestDeparture = latestDeparture;
	}

	public long getLatestDepartureInMilliSec() {
		return latestDepartureInMilliSec;
	}

	public void setLatestDepartureInMilliSec(long latestDepartureInMilliSec) {
		this.latestDepartureInMilliSec = latestDepartureInMilliSec;
	}

	public int getMinimumTravelTime() {
		return minimumTravelTime;
	}

	public void setMinimumTravelTime(int minimumTravelTime) {
		this.minimumTravelTime = minimumTravelTime;
	}
}
