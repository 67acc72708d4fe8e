/*
 * Spinner adapter over the bankNames string array, with its first entry treated as a placeholder.
 * The closed view and the drop-down rows are both produced by prepareView. Position 0 is tinted
 * with the hint colour, and in the drop-down it uses the spinner_empty_item layout.
 */
package cl.recorrido.booking.usertrips;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.recorrido.booking.R;

public class BankNamesAdapter
    extends ArrayAdapter<String>
{

    /**
     * Supplies the inflater and resources that prepareView uses.
     */
    private Activity context;

    public BankNamesAdapter(Activity context)
    {
        super(context, android.R.layout.simple_spinner_item,
                context.getResources().getStringArray(R.array.bankNames));
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return prepareView(position, android.R.layout.simple_spinner_item, android.R.id.text1, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        int layoutResourceId;
        int textViewResourceId;

        // The first row gets the empty-item layout and text id 0. Text and colour are applied only
        // if a TextView turns up in that view.
        if (position == 0) {
            layoutResourceId = R.layout.spinner_empty_item;
            textViewResourceId = 0; // Not used
        }
        else {
            layoutResourceId = android.R.layout.simple_spinner_dropdown_item;
            textViewResourceId = android.R.id.text1;
        }

        return prepareView(position, layoutResourceId, textViewResourceId, parent);
    }

    /**
     * Inflates spinner items
     */
    private View prepareView(int position, int layoutResourceId, int textViewResourceId,
                             ViewGroup parent) {
        // Each call inflates a fresh view and ignores the convertView that could be recycled.
        View view = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        TextView text = (TextView) view.findViewById(textViewResourceId);

        if (text != null) {
            text.setText(getItem(position));

            // The placeholder keeps the hint colour in both the selected view and the list, so an
            // unselected spinner looks like a prompt.
            if (position == 0) {
                text.setTextColor(context.getResources().getColor(R.color.fieldEntriesHint));
            }
        }

        return view;
    }

}
