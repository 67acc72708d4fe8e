/*
 * Carries the terms-and-conditions text, the refund text and the cancellation data fetched from
 * the infos/terms_and_conditions.json endpoint. The two map getters create an empty HashMap when
 * no value was set, so callers can read them without null checks. The string getters can still
 * return null.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

import com.google.gson.JsonArray;

import java.util.HashMap;
import java.util.Map;

@APICall(value = "infos/terms_and_conditions.json")
public class TermsAndConditions extends BaseDataModel implements DataModel {

    private String termsAndConditions;

    private Map<String, String> cancellationPolicies;

    private String refund;

    /**
     * Each key maps to a Gson JsonArray kept as is, so readers must interpret the array contents
     * themselves.
     */
    private Map<String, JsonArray> cancellation;

    public TermsAndConditions() {
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(String value) {
        this.termsAndConditions = value;
    }

    public Map<String, String> getCancellationPolicies() {
        if( cancellationPolicies == null){
            cancellationPolicies = new HashMap<String, String>();
        }
        return cancellationPolicies;
    }

    public void setCancellationPolicies(Map<String, String> polity) {
        this.cancellationPolicies = polity;
    }

    public String getRefund() {
        return refund;
    }

    public void setRefund(String value) {
        this.refund = value;
    }

    public Map<String, JsonArray> getCancellation() {
        if( cancellation == null ){
            cancellation = new HashMap<String, JsonArray>();
        }
        return cancellation;
    }

    public void setCancellation(Map<String, JsonArray> value) {
        this.cancellation = value;
    }
}
