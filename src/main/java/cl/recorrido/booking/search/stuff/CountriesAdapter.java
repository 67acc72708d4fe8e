/*
 * Shows each country in a list row with its flag image and official name. The row layout is
 * inflated through the hosting BaseActivity.
 */
package cl.recorrido.booking.search.stuff;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.Country;

import java.util.List;

public class CountriesAdapter extends ArrayAdapter<Country> {

    private BaseActivity activity;

    public CountriesAdapter(Context context, int layoutResId, List<Country> countries) {
        super(context, layoutResId, countries);

        // The context passed in must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores convertView. Passing parent with false
        // gives the row the parent's layout params without attaching it.
        View rowView = activity.getLayoutInflater().inflate(R.layout.country_item, parent, false);

        Country country = getItem(position);

        ImageView mImga = (ImageView) rowView.findViewById(R.id.flag);
        // The item at position is used without a null check.
        mImga.setImageResource(country.getFlagDrawableId());

        TextView officialName = (TextView) rowView.findViewById(R.id.country);
        officialName.setText(country.getOfficialName());

        return rowView;
    }

}
