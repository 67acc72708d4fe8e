package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

/**
 * Signs in with user[email] and user[password] and starts the session.
 */
@APICall(value = "users/sign_in.json", startSession = true)
public class Login extends BaseDataModel implements DataModel {

	private String email;

	public String getEmail() {
		return email;
	}
}
