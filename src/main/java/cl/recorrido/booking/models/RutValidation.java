/*
 * Result of tools/validate_rut.json; the value to check is sent under the form key "rut", and
 * validRut reads false when absent.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

@APICall("tools/validate_rut.json")
public class RutValidation extends BaseDataModel implements DataModel {

    public static final String FORM_PARAM_RUT = "rut";

    private boolean validRut;

    public boolean isValidRut() {
        return validRut;
    }

    public void setValidRut(boolean validRut) {
        this.validRut = validRut;
    }
}
