/*
 * Pairs a display label with a value and exposes only the value through getBindValue.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.util.ui.HasBindValue;

public class TicketsSchemaValuesItem implements HasBindValue {
    public String label;
    public String value;

    public TicketsSchemaValuesItem(String label, String value)
    {
        this.label = label;
        this.value = value;
    }

    @Override
    public String getBindValue(){
        return value;
    }
}
