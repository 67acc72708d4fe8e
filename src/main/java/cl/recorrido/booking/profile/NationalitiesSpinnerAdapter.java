/*
 * Spinner adapter that shows each Nationality by its name. The open list uses the platform
 * dropdown row, and the closed view uses the app's spinner_entry_item layout. Both methods reuse a
 * recycled row when they get one and inflate a new row otherwise.
 */
package cl.recorrido.booking.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.Nationality;

import java.util.List;

public class NationalitiesSpinnerAdapter extends ArrayAdapter<Nationality> {

    private BaseActivity activity;

    public NationalitiesSpinnerAdapter(Context context, int resource, List<Nationality> objects) {
        super(context, resource, objects);
        // The context must be a BaseActivity, or this cast throws ClassCastException; its layout
        // inflater builds every row.
        this.activity = (BaseActivity)context;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // text1 is the TextView id inside the platform simple_spinner_dropdown_item layout.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());

        return convertView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.spinner_entry_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textViewSpinnerItem)).setText(getItem(position).getName());
        return convertView;

    }
}
