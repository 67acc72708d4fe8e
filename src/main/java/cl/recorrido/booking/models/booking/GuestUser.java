package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

/**
 * Opens a guest session; GuestUserLogout ends it on the same path.
 */
@APICall(value = "users/guests.json", startSession = true)
public class GuestUser extends BaseDataModel implements DataModel {
}
