package cl.recorrido.booking.models;

import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

/**
 * Extra data an operator asks for: the names of the required properties and, per property, the
 * values to choose from. The getters never return null.
 */
public class APIDataSchema implements DataModel {

    private String[] required;

    private Map<String, Property> properties;

    public String[] getRequired() {
        if (required == null) {
            required = new String[0];
        }
        return required;
    }

    public Map<String, Property> getProperties() {
        if (properties == null) {
            properties = new HashMap<String, Property>();
        }
        return properties;
    }

    public static class Property implements DataModel {

        private String propertyType;

        private PropertyValue[] values;

        public String getPropertyType() {
            return propertyType;
        }

        public PropertyValue[] getValues() {
            if (values == null) {
                values = new PropertyValue[0];
            }
            return values;
        }
    }

    /**
     * One choice: the title is shown, the value is sent back as it came.
     */
    public static class PropertyValue implements DataModel {

        private String title;

        private JsonPrimitive value;

        public String getTitle() {
            return title;
        }

        public JsonPrimitive getValue() {
            return value;
        }
    }
}
