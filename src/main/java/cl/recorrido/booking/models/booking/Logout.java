package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

/**
 * Ends a registered user's session.
 */
@APICall(value = "users/sign_out.json", sessionRequired = true, endSession = true)
public class Logout extends BaseDataModel implements DataModel {
}
