/*
 * Guest user model bound to a call on users/guests.json that ends the session.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.DataModel;

@APICall(value = "users/guests.json", sessionRequired = true, endSession = true)
public class GuestUserLogout extends GuestUser implements DataModel {
}
