package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

/**
 * Sent with PUT: user[current_password] and the new user[password].
 */
@APICall(value = "users/password.json", sessionRequired = true, accessTokenRequired = true)
public class PasswordChange extends BaseDataModel implements DataModel {
}
