/*
 * Call model for users.json; the constants are the nested user[...] form field names that a
 * registration request fills with first name, last name, e-mail and password.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

@APICall("users.json")
public class RegisterUser extends BaseDataModel implements DataModel {

    public static final String FORM_PARAM_NAME = "user[first_name]";
    public static final String FORM_PARAM_LASTNAME = "user[last_name]";
    public static final String FORM_PARAM_MAIL = "user[email]";
    public static final String FORM_PARAM_PASSWORD = "user[password]";
}
