/*
 * Shows TicketsSchemaValuesItem labels in a spinner-style adapter. The closed view uses
 * nationality_item_field and the dropdown uses nationality_item. Both go through getRowView, which
 * inflates the row when needed and writes the item's label into the TextView with id name.
 */
package cl.recorrido.booking.search.stuff;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.TicketsSchemaValuesItem;

public class TicketsSchemaValuesAdapter extends ArrayAdapter<TicketsSchemaValuesItem> {
    private BaseActivity activity;

    /**
     * The context must be a BaseActivity, because its layout inflater is used to build rows.
     */
    public TicketsSchemaValuesAdapter(Context context, TicketsSchemaValuesItem[] nats) {
        super(context, R.layout.nationality_item_field, R.id.name, nats);
        activity = (BaseActivity)context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent, R.layout.nationality_item_field);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	return getRowView(position, convertView, parent, R.layout.nationality_item);
    }

    /**
     * A recycled row is reused as is, so both layouts must contain the R.id.name TextView.
     */
    public View getRowView(int position, View convertView, ViewGroup parent, final int layoutId) {
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }
        final TicketsSchemaValuesItem nItem = getItem(position);

        TextView labelView = (TextView)row.findViewById(R.id.name);
        labelView.setText(nItem.label);

        return row;
    }

}
