/*
 * Contract for one named API call parameter, typed as URL or form.
 */
package cl.recorrido.booking.service;

public interface APICallParam {
	public static final int TYPE_URL = 1, TYPE_FORM = 2;

	public int getType();
	public String getName();
	public String getValue();
}
