package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

/**
 * OAuth authorization for the session's user; the code is then traded for a Token.
 */
@APICall(value = "oauth/authorize", directUrl = true, sessionRequired = true)
public class OauthCredential extends BaseDataModel implements DataModel {

	private String code;

	public String getCode() {
		return code;
	}
}
