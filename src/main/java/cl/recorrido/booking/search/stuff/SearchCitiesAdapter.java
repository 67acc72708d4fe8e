/*
 * Binds a list of cities to RecyclerView rows, each showing the city name with an icon chosen by
 * row type. A row's type is common, frequent or current geoposition. getItemViewType decides it
 * from the city id, the filtered flag and frequentCitiesCount. The type is stored in the
 * CityViewHolder and used as the index into rowsIcons when binding. Tapping a row passes its City
 * to the SelectCityListener.
 */
package cl.recorrido.booking.search.stuff;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.City;

import java.util.List;

/**
 * Class which provide BindViewHolder and Model.
 */
public class SearchCitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int COMMON_CITY = 0;
    private static final int FREQUENT_CITY = 1;
    private static final int CURRENT_GEOPOSITION = 2;
    /**
     * Receives the City of the tapped row.
     */
    private SelectCityListener selectCityListener;

    private List<City> mDataset;
    private boolean filteredCities = false;
    /**
     * The number of leading rows treated as frequent when the list is not filtered.
     */
    private int frequentCitiesCount = 0;
    /**
     * Icons are indexed by the view-type constants, so their order must match COMMON_CITY,
     * FREQUENT_CITY and CURRENT_GEOPOSITION (0, 1, 2).
     */
    private Drawable[] rowsIcons = {RecorridoApp.getInstance().getResources().getDrawable(R.drawable.ic_common_city),
            RecorridoApp.getInstance().getResources().getDrawable(R.drawable.ic_frequent_city),
            RecorridoApp.getInstance().getResources().getDrawable(R.drawable.ic_current_geoposition)};

    public SearchCitiesAdapter(List<City> dataSet, int frequentCitiesCount, SelectCityListener selectCityListener) {
        mDataset = dataSet;
        this.frequentCitiesCount = frequentCitiesCount;
        this.selectCityListener = selectCityListener;
    }

    public boolean isFilteredCities() {
        return filteredCities;
    }

    /**
     * Only changes how later getItemViewType calls classify rows; the caller must refresh the list
     * for the change to show.
     */
    public void setFilteredCities(boolean filteredCities) {
        this.filteredCities = filteredCities;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_entry_item, parent, false);
        // The view type is kept in the holder so onBindViewHolder can pick the icon without
        // recomputing it.
        RecyclerView.ViewHolder vh = new CityViewHolder(v, viewType);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final City city = mDataset.get(position);
        CityViewHolder cityViewHolder = (CityViewHolder) holder;
        cityViewHolder.cityView.setText(city.getName());
        // Sets the icon as a left compound drawable of the city name view.
        cityViewHolder.cityView.setCompoundDrawablesWithIntrinsicBounds(rowsIcons[cityViewHolder.itemType], null, null, null);

        cityViewHolder.cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCityListener.selectCity(city);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // In filtered mode every row is common. Otherwise rows below frequentCitiesCount are
        // frequent. For example, with a count of 3, positions 0 to 2 are frequent and 3 onward are
        // common. The "current location" entry (id -1) has its own look.
        if (mDataset.get(position).getId() == -1) return CURRENT_GEOPOSITION;
        // The id check runs first, so the current-location entry keeps its own type even in
        // filtered mode.
        return isFilteredCities() || position >= frequentCitiesCount ? COMMON_CITY : FREQUENT_CITY;
    }


    /**
     * Empties the list given to the constructor and refills it in place, then redraws all rows.
     */
    public void updateDataset(List<City> cities) {
        mDataset.clear();
        mDataset.addAll(cities);
        notifyDataSetChanged();
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {
        public TextView cityView;
        int itemType;

        public CityViewHolder(View v, int viewType) {
            super(v);
            itemType = viewType;
            cityView = (TextView) v.findViewById(R.id.city_list_item);
        }
    }


    public interface SelectCityListener {
        public void selectCity(City selectedCity);
    }
}
