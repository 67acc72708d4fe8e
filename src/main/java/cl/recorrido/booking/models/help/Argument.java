package cl.recorrido.booking.models.help;

/**
 * A named value passed along with a call, e.g. one the payment page returned.
 */
public class Argument {

	private final String name;

	private final String value;

	public Argument(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
