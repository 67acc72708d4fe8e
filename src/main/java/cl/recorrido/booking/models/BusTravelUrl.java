/*
 * Pairs a bus travel id with its URL, both kept as strings in package-private snake_case fields
 * with matching accessors.
 */
package cl.recorrido.booking.models;

public class BusTravelUrl {
	String bus_travel_id;
	String bus_travel_url;

	public String getBus_travel_id() {
		return bus_travel_id;
	}

	public void setBus_travel_id(String bus_travel_id) {
		this.bus_travel_id = bus_travel_id;
	}

	public String getBus_travel_url() {
		return bus_travel_url;
	}

	public void setBus_travel_url(String bus_travel_url) {
		this.bus_travel_url = bus_travel_url;
	}
}
