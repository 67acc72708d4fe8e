/*
 * Spinner adapter over the accountType string array, where the entry at index 0 acts as a
 * placeholder. Both the closed spinner and its drop-down build rows through prepareView, which
 * shows index 0 in the hint colour. In the drop-down, index 0 uses spinner_empty_item.
 */
package cl.recorrido.booking.usertrips;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.recorrido.booking.R;

public class BankAccountsAdapter
    extends ArrayAdapter<String>
{

    /**
     * Kept for its layout inflater and its resources.
     */
    private Activity context;

    public BankAccountsAdapter(Activity context)
    {
        super(context,  android.R.layout.simple_spinner_item,
                context.getResources().getStringArray(R.array.accountType));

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

        // The placeholder row uses the empty-item layout with text id 0. prepareView sets text and
        // colour only when it finds a TextView.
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

    private View prepareView(int position, int layoutResourceId, int textViewResourceId,
                             ViewGroup parent) {
        // A new view is inflated on every call, and convertView is never reused.
        View view = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
        TextView text = (TextView) view.findViewById(textViewResourceId);

        if (text != null) {
            text.setText(getItem(position));

            // Index 0 gets the hint colour in the closed spinner too, so an unchosen spinner reads
            // as a prompt.
            if (position == 0) {
                text.setTextColor(context.getResources().getColor(R.color.fieldEntriesHint));
            }
        }

        return view;
    }

}
