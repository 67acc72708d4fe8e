/*
 * Response model for cities.json, carrying a city list and a closest city; the constants name the
 * country, coordinate, distance and departure-city query parameters.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

import java.util.ArrayList;
import java.util.List;

@APICall("cities.json")
public class CitiesList extends BaseDataModel implements DataModel {

	public final static String URL_PARAM_COUNTRY = "country";

	public final static String URL_PARAM_LATITUDE = "latitude";

	public final static String URL_PARAM_LONGITUDE = "longitude";

	public final static String URL_PARAM_DISTANCE_IN_METERS = "distance_in_meters";

	public final static String URL_PARAM_DEPARTURE_CITY_ID = "departure_city_id";

	private List<City> cities;

	/**
	 * No default is created, so this stays null when the response has none.
	 */
	private City closestCity;

	// Getters and Setters

	public List<City> getCities() {

		// Set to an empty list on first access, so getCities never returns null.
		if (cities == null) {
			cities = new ArrayList<City>();
		}

		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}

	public City getClosestCity() {
		return closestCity;
	}

	public void setClosestCity(City closestCity) {
		this.closestCity = closestCity;
	}
}
