/*
 * Two-level expandable adapter for the help lists, with a name-prefix filter. nameownersToDataSet
 * sorts a NameOwner list and turns each entry into a GenericDataSet whose children depend on the
 * type. Terminals get one child per bus terminal, and bus operators get one child holding either
 * the change policy or the phone number. The adapter keeps the list it was built with. The filter
 * builds a sub-list from it on a worker thread and publishes it back, so typing narrows the rows
 * and clearing the field restores them.
 */
package cl.recorrido.booking.help.topics.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.NameOwner;
import cl.recorrido.booking.models.help.BusTerminal;
import cl.recorrido.booking.models.help.CityTerminals;
import cl.recorrido.booking.util.ui.TwoLevelExpandableAdapter;
import cl.recorrido.booking.util.ui.ViewHolderWithSetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GenericListAdapter extends TwoLevelExpandableAdapter<GenericDataSet> implements Filterable {

    private ValueFilter valueFilter;

    /**
     * The unfiltered list from construction. Filtering always starts from this list, never from
     * the last result, so deleting characters widens the matches again.
     */
    private List<GenericDataSet> filteringList;

    public GenericListAdapter(List<GenericDataSet> dataset) {
        super(dataset);
        filteringList = dataset;
    }

    @Override
    public ViewHolderWithSetter<GenericSubData> getSecondLevelViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_data_subitem, parent, false);
        return new GenericDataSubItem(view);
    }

    @Override
    public ViewHolderWithSetter<String> getTopLevelViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_data_item, parent, false);
        return new GenericDataItem(view);
    }

    public static List<GenericDataSet> nameownersToDataSet(List<NameOwner> data, int type) {
        List<GenericDataSet> result = new ArrayList<>();
        // Sorts the caller's list in place with String.compareTo. The order is case-sensitive, so
        // "Zeta" comes before "alfa", and a null name throws NullPointerException.
        Collections.sort(data, new Comparator<NameOwner>() {
            @Override
            public int compare(NameOwner object1, NameOwner object2) {
                return object1.getName().compareTo(object2.getName());
            }
        });
        for (NameOwner d: data) {
            List<GenericSubData> childs = new ArrayList<>();
            if (type == GenericDataSet.TERMINALS_TYPE) {
                // The casts assume the list matches the type: CityTerminals for terminals and
                // BusOperator otherwise. A mismatch throws ClassCastException.
                CityTerminals c = (CityTerminals) d;
                // Each terminal becomes a child with its id as info, its address as info1 and its
                // map URL as link.
                for (BusTerminal b: c.getBusTerminals())
                    childs.add(new GenericSubData(b.getTerminalId(), b.getTerminalAddress(), b.getTerminalMapUrl(), type));
            } else {
                // Only CHANGE_POLICY_TYPE stores the policy text. Every other non-terminal type,
                // including BUS_STOP_TYPE, stores the phone number as the link.
                if (type == GenericDataSet.CHANGE_POLICY_TYPE) {
                    BusOperator bus = (BusOperator) d;
                    childs.add(new GenericSubData(bus.getChangeDatePolicy(), null, null, type));
                } else {
                    BusOperator bus = (BusOperator) d;
                    childs.add(new GenericSubData(null, null, bus.getPhone(), type));
                }
            }
            result.add(new GenericDataSet(d.getName(), childs, type));
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards, so every search goes through the same
        // filter.
        if (valueFilter == null)
            valueFilter = new ValueFilter();
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the whole original list. Otherwise the test is a
            // case-insensitive prefix match on the group name: "ter" matches "Terminal Sur" but
            // not "Gran Terminal".
            if (constraint != null && constraint.length() > 0) {
                List<GenericDataSet> filterList = new ArrayList<GenericDataSet>();
                for (int i = 0; i < filteringList.size(); i++) {
                    if (filteringList.get(i).getData().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        filterList.add(filteringList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = filteringList.size();
                results.values = filteringList;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Hands the result to the base adapter's initialData, then notifyDataSetChanged makes
            // the list redraw with it.
            initialData((ArrayList)results.values);
            notifyDataSetChanged();
        }
    }
}
