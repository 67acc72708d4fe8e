/*
 * Feeds city suggestions to an autocomplete field and marks a separate underline view as valid or
 * invalid. itemsAll keeps the full city list as the filter source. The filter writes its prefix
 * matches back into the adapter's own list, and getView reads that list. The underline turns red
 * whenever a filter pass finds no match.
 */
package cl.recorrido.booking.search.stuff;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.City;
import cl.recorrido.booking.util.Lists;
import cl.recorrido.booking.util.Utils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CitiesAdapter extends ArrayAdapter<City> {

    private CustomFilter nameFilter = new CustomFilter();

    /**
     * items is the same list the adapter displays, so the clear and add calls in publishResults
     * change it. itemsAll is a shallow copy taken at construction and is never changed here.
     */
    private ArrayList<City> items;
    private ArrayList<City> itemsAll;

    private View textViewUnderline;

    public CitiesAdapter(Context context, int textViewResourceId, List<City> items, View textViewUnderline) {
        super(context, textViewResourceId, items);

        // The given list must be an ArrayList, or this cast throws ClassCastException.
        this.items = (ArrayList<City>) items;
        this.itemsAll = (ArrayList<City>) this.items.clone();

        this.textViewUnderline = textViewUnderline;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {

            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.dropdown_item_1line, null);
        }

        // Reads from items, the list that filtering rewrites, rather than from itemsAll.
        City city = items.get(position);
        if (city != null) {
            TextView cityNameLabel = (TextView) v.findViewById(R.id.item_text);
            cityNameLabel.setText(city.getName());
        }

        return v;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    public void forceFilter(CharSequence text) {
        nameFilter.forceFilter(text);
    }

    /**
     * Paints the underline white when the text is valid and error_red when it is not.
     */
    public void markLineValidation(boolean isValid) {
        Resources resources = getContext().getResources();

        if (isValid) {
            textViewUnderline.setBackgroundColor(resources.getColor(R.color.white));
        } else {
            int resColor = resources.getColor(R.color.error_red);
            textViewUnderline.setBackgroundColor(resColor);
        }
    }

    /**
     * Searches the full list, not the filtered one, so a city is found even when the current
     * filter hides it.
     */
    public City filterExactName(String name) {
        return (City) Utils.listSearch(itemsAll, name, "cityName");
    }

    /**
     * Builds its result from the currently filtered items, not from itemsAll.
     */
    public List<City> getCitiesList() {
        return Lists.<City> newArrayList(items);
    }

    private class CustomFilter extends Filter {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((City) resultValue).getName();
        }

        /**
         * Runs filtering and publishing on the calling thread, instead of through Filter's
         * background worker. The adapter's list is therefore updated before this method returns.
         */
        public void forceFilter(CharSequence text) {
            FilterResults result = performFiltering(text);
            publishResults(text, result);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
        	FilterResults filterResults = new FilterResults();
            ArrayList<City> suggestions;

            // Empty or null input restores every city from itemsAll.
            if (constraint == null || constraint.length() == 0) {
                suggestions = (ArrayList<City>) Lists.newArrayList(itemsAll);
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            } else
            if (constraint != null) {
                // Retrieve the autocomplete results.
                suggestions = new ArrayList<City>();

                for (City city : itemsAll) {
                    // Matches by case-insensitive prefix on the city name, so "sa" matches
                    // "Santiago" but not a name that only contains "sa" later on.
                    if (city.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(city);
                    }
                }

                // Assign the data to the FilterResults
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	// Validity is decided by whether any city matched. Typing text that matches nothing
        	// turns the underline red.
        	markLineValidation(results != null && results.count > 0);

            // Get the current list
            List<City> filteredList = (List<City>) results.values;
            // On zero matches the displayed list is left as it was, so the previous suggestions
            // stay visible.
            if (results != null && results.count > 0) {
                clear();
                for (City c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    }

}
