package cl.recorrido.booking.models.help;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

/**
 * A message to customer service: email, name, message, subject and an optional phone.
 */
@APICall("contacts.json")
public class Contacts extends BaseDataModel implements DataModel {
}
