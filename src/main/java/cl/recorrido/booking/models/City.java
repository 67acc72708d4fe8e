package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.annotations.SearchableID;

/**
 * The %s takes the city id; that call returns the city with its weather.
 */
@APICall("cities/%s.json")
public class City extends BaseDataModel implements DataModel, Cloneable {

	@SearchableID
	private long id;

	private String name;

	private long countryId;

	private String urlName;

	private Weather weather;

	public City() {
	}

	/** The list entry that stands for the device's location (id -1). */
	public City(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public long getCountryId() {
		return countryId;
	}

	public Weather getWeather() {
		return weather;
	}

	public void setWeather(Weather weather) {
		this.weather = weather;
	}

	/**
	 * Cities are equal by id, so a copy read back from preferences matches the listed one.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof City && ((City) o).id == id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	/**
	 * Shallow copy; the weather is shared.
	 */
	@Override
	public City clone() {
		try {
			return (City) super.clone();
		}
		catch (CloneNotSupportedException e) {

		}

		return null;
	}
}
