/*
 * Lets the user pick a departure and a destination bus stop from spinners built from an API data
 * schema, and keeps the current value of every required property so it can be returned as JSON.
 * After the views are bound, init runs fillContent. fillContent walks the schema's required
 * property names and, for each one that has values, records those values and seeds a current
 * value. Only departure_bus_stop and destination_bus_stop get a visible spinner. A spinner
 * selection updates the stored value and the chosen index, then notifies the SelectTerminalsLtn
 * listener. setApiDataSchema, setSelectTerminalsLtn and any setSelectedIndexes must come before
 * the views are bound, because fillContent reads them only then.
 */
package cl.recorrido.booking.search.stuff.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.APIDataSchema;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.EntryLine;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * This fragment implements the operations of selecting the departure and the arrival terminals.
 */

@EFragment(R.layout.terminals_selection_fr)
public class TerminalsSelectionFragment extends Fragment {

    private APIDataSchema apiDataSchema;
    private SelectTerminalsLtn selectTerminalsLtn;
    private String direction;
    /**
     * Every value offered for each property, keyed by property name and kept in schema order; a
     * spinner position indexes straight into the matching list.
     */
    private HashMap<String, List<JsonPrimitive>> schemaPropertyValues = new HashMap<>();
    /**
     * Current value per property name; getApiData copies exactly these entries into its JSON
     * object.
     */
    private HashMap<String, JsonPrimitive> apiDataValues = new HashMap<>();
    /**
     * Spinner position last chosen, or -1 while nothing is chosen; kept on the fragment so a
     * rebuilt view can reapply it.
     */
    private int selectedDepartureTerminal = -1;
    private int selectedArrivalTerminal = -1;

    @ViewById(R.id.terminal_departure)
    public LinearLayout terminalDeparture;
    @ViewById(R.id.terminal_arrival)
    public LinearLayout terminalArrival;
    @ViewById(R.id.terminal_departure_spinner)
    public Spinner terminalDepartureSpinner;
    @ViewById(R.id.terminal_arrival_spinner)
    public Spinner terminalArrivalSpinner;
    @ViewById(R.id.terminal_departure_line)
    public EntryLine terminalDepartureLine;
    @ViewById(R.id.terminal_arrival_line)
    public EntryLine terminalArrivalLine;

    /**
     * This is an interface to notify the listener when the departure or the arrival
     * terminal is selected by the user.
     */
    public interface SelectTerminalsLtn {
        /**
         * Receives the capitalized title shown in the chosen departure row, not the underlying
         * schema value.
         */
        void onSelectDepartureTerminal(String terminalName);
        void onSelectArrivalTerminal(String terminalName);
    }

    @AfterViews
    protected void init() {
        // Runs on every view binding, so the spinners and stored values are rebuilt each time the
        // view is recreated.
        fillContent();
    }

    public void setApiDataSchema(APIDataSchema apiDataSchema) {
        this.apiDataSchema = apiDataSchema;
    }

    public void setSelectTerminalsLtn(SelectTerminalsLtn selectTerminalsLtn) {
        this.selectTerminalsLtn = selectTerminalsLtn;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Returns the array of selected departure and arrival indexes, in this order
     *
     * @return int[] a pair of selected departure and arrival terminals indexes or -1, if not
     * selected yet
     */
    public int[] getSelectedIndexes() {
        // A new array on each call, so a caller can keep it while selections go on changing.
        int[] res = new int[2];
        res[0] = this.selectedDepartureTerminal;
        res[1] = this.selectedArrivalTerminal;
        return res;
    }

    /**
     * Restores selected departure and arrival terminals
     *
     * @param indexes int[] the array of the departure and the arrival terminals indexes
     */
    public void setSelectedIndexes(int[] indexes) {
        // Expects at least two entries, because index 1 is read. The values only take effect on
        // the next fillContent, since that is where the spinners are selected.
        this.selectedDepartureTerminal = indexes[0];
        this.selectedArrivalTerminal = indexes[1];
    }

    private void fillContent() {
        // Without a schema nothing is filled, and getApiData keeps returning null.
        if (apiDataSchema != null) {
            String[] required = apiDataSchema.getRequired();
            for (String pn : required) {
                // Each required name is looked up in the schema's properties, so every required
                // name is expected to have a property entry.
                getSchemaPropertyValues(pn);
            }
        }
    }

    private void getSchemaPropertyValues(final String propertyName) {
        APIDataSchema.Property p = (APIDataSchema.Property) this.apiDataSchema.getProperties().get(propertyName);
        p.getPropertyType();
        final APIDataSchema.PropertyValue[] pvalues = p.getValues();
        // Properties without values are skipped entirely, with no stored value and no spinner.
        if (pvalues.length > 0) {
            // A fresh list replaces any list from an earlier fill, so a rebuilt view does not
            // duplicate values.
            this.schemaPropertyValues.put(propertyName, new ArrayList<JsonPrimitive>());
            List<String> valuesToDisplay = new ArrayList<>();
            // The seeded value is what getApiData reports before the user touches a spinner. For
            // example, a restored departure index of 2 seeds the third departure value, while -1
            // seeds the first.
            int valueIndex = resolveValueIndex(propertyName);
            APIDataSchema.PropertyValue pvalue = pvalues[valueIndex];
            this.apiDataValues.put(propertyName, pvalue.getValue());
            for (APIDataSchema.PropertyValue pvall : pvalues) {
                this.schemaPropertyValues.get(propertyName).add(pvall.getValue());
                // Titles and values are added in the same loop, so position pos in the spinner
                // always matches position pos in the value list.
                valuesToDisplay.add(Utils.capitalizeEachWord(pvall.getTitle()));
            }
            if (propertyName.equals("departure_bus_stop") || propertyName.equals("destination_bus_stop")) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_entry_item, valuesToDisplay);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if (propertyName.equals("departure_bus_stop")) {
                    // The departure row is made visible only when the schema offers departure
                    // values.
                    terminalDeparture.setVisibility(View.VISIBLE);
                    terminalDepartureLine.setVisibility(View.VISIBLE);
                    terminalDepartureSpinner.setAdapter(adapter);
                    terminalDepartureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // pos indexes the value list built above, because both lists were
                            // filled in the same order.
                            apiDataValues.put("departure_bus_stop", schemaPropertyValues.get("departure_bus_stop").get(pos));
                            String opName = ((TextView) view).getText().toString();
                            // The listener is called without a check, so it must be set before any
                            // selection fires.
                            selectTerminalsLtn.onSelectDepartureTerminal(opName);
                            selectedDepartureTerminal = pos;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) { }
                    });
                    // Reapplies a restored position; the selection callback then stores the
                    // matching value and notifies the listener again.
                    if (selectedDepartureTerminal > -1) {
                        terminalDepartureSpinner.setSelection(selectedDepartureTerminal, true);
                    }
                } else if (propertyName.equals("destination_bus_stop")) {
                    terminalArrival.setVisibility(View.VISIBLE);
                    terminalArrivalLine.setVisibility(View.VISIBLE);
                    terminalArrivalSpinner.setAdapter(adapter);
                    terminalArrivalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            // Mirrors the departure handler: it stores the value at pos, reports
                            // the displayed title and remembers the index.
                            apiDataValues.put("destination_bus_stop", schemaPropertyValues.get("destination_bus_stop").get(pos));
                            String opName = ((TextView) view).getText().toString();
                            selectTerminalsLtn.onSelectArrivalTerminal(opName);
                            selectedArrivalTerminal = pos;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) { }
                    });
                    // Restores a saved arrival position the same way as the departure one.
                    if (selectedArrivalTerminal > -1) {
                        terminalArrivalSpinner.setSelection(selectedArrivalTerminal, true);
                    }
                }
            }
        }
    }

    /**
     * Picks the index of the value to seed. departure_bus_stop uses the departure index,
     * destination_bus_stop uses the arrival index, and every other property uses the first value.
     * Nothing chosen falls back to the first value: -1
     * gives 0, 2 stays 2.
     */
    private int resolveValueIndex(String propertyName) {
        int res = 0;
        if (propertyName.equals("departure_bus_stop")) {
            res = this.selectedDepartureTerminal;
        } else if (propertyName.equals("destination_bus_stop")) {
            res = this.selectedArrivalTerminal;
        }
        if (res <= -1) {
            res = 0;
        }
        return res;
    }

    public JsonObject getApiData() {
        // Returns null rather than an empty object when no schema was set or no property had
        // values.
        if (this.apiDataValues.keySet().isEmpty()) {
            return null;
        }
        JsonObject operatorScheduleJsonObject = new JsonObject();
        // Each stored property becomes one member; member order follows the HashMap, not the
        // schema.
        for (String propertyName : this.apiDataValues.keySet()) {
            operatorScheduleJsonObject.add(propertyName, this.apiDataValues.get(propertyName));
        }
        return operatorScheduleJsonObject;
    }

}
