/*
 * Wraps the payload of infos/faq.json as a raw Gson JsonObject without interpreting its structure;
 * the getter may return null.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

import com.google.gson.JsonObject;

@APICall("infos/faq.json")
public class Faq extends BaseDataModel implements DataModel {

    private JsonObject faq;

    public JsonObject getFaq() {
        return faq;
    }

    public void setFaq(JsonObject faq) {
        this.faq = faq;
    }
}
