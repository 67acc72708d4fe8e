package cl.recorrido.booking.service;

/**
 * A named request value sent in the URL's query string. A null value is sent empty.
 */
public class APIUrlParam implements APICallParam {

	private String name;
	private Object value;

	public APIUrlParam() {
	}

	public APIUrlParam(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public int getType() {
		return APICallParam.TYPE_URL;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value == null ? "" : String.valueOf(value);
	}
}
