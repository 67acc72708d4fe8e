package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

/**
 * Trades an authorization code for the access token sent with later calls.
 */
@APICall(value = "oauth/token", directUrl = true)
public class Token extends BaseDataModel implements DataModel {

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
