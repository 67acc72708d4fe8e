/*
 * Wraps a single BusTravel in the field bus_travel, with plain accessors.
 */
package cl.recorrido.booking.models;

public class BusTravelProgress {
	private BusTravel bus_travel;

	public BusTravel getBus_travel() {
		return bus_travel;
	}

	public void setBus_travel(BusTravel bus_travel) {
		this.bus_travel = bus_travel;
	}
}
