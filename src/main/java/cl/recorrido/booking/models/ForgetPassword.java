package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

/**
 * Asks for the password reset instructions of the e-mail in user[email].
 */
@APICall("users/password.json")
public class ForgetPassword extends BaseDataModel implements DataModel {
}
