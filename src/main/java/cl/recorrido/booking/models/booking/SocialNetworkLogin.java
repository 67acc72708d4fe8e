/*
 * Login whose API call goes to users/%s.json and starts a session, adding the access_token form
 * key.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.DataModel;

@APICall(value="users/%s.json", startSession = true)
public class SocialNetworkLogin extends Login implements DataModel {

	public static final String FORM_PARAM_ACCESS_TOKEN = "access_token";
}
