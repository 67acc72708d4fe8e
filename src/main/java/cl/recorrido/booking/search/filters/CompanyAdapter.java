/*
 * Shows bus operators as a grid of checkboxes and records which operator ids are ticked. The
 * adapter keeps the id list it is handed rather than a copy, so each tick or untick edits that
 * same caller-owned list, and getSelectedIds returns it.
 */
package cl.recorrido.booking.search.filters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BusOperator;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends ArrayAdapter<BusOperator> {

    /**
     * Holds operator ids as strings, built with String.valueOf(getId()); the constructor replaces
     * this empty list with the caller's list.
     */
    private List<String> selectedIds = new ArrayList<>();

    public CompanyAdapter(Context context, int textViewResourceId, List<BusOperator> operatorsList, List<String> preselectedIds) {
        super(context, textViewResourceId, operatorsList);
        this.selectedIds = preselectedIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The item layout is inflated only when no view can be reused, so every later step
            // must reset all per-row state.
            v = inflater.inflate(R.layout.company_grid_item, null);
        }

        BusOperator item = getItem(position);

        if (null != item) {
            final String id = String.valueOf(item.getId());

            CheckBox checkBox = (CheckBox) v.findViewById(R.id.company_item);
            checkBox.setText(item.getOfficialName());

            // Recycled rows still carry the listener of an earlier row, so it is cleared first;
            // otherwise setChecked would add or remove that earlier row's id.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selectedIds.contains(id));

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // An id already in the list is added again on a second check, and remove
                        // takes out only its first occurrence.
                        selectedIds.add(id);
                    } else {
                        selectedIds.remove(id);
                    }
                }
            });
        }

        return v;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }
}
