/*
 * Filter screen that copies a Filter's state into two range sliders, four seat-class checkboxes
 * and an operator grid, then writes the choices back when the apply menu item is tapped. setFilter
 * must be called before init, because initFilter reads every value from the filter, and the view
 * fields must already be bound. Applying sends RESULT_OK to the target fragment and pops the back
 * stack. The reset button recomputes the filter's defaults and reloads the widgets.
 */
package cl.recorrido.booking.search.filters;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.ui.RangeSeekBar;

import java.util.List;

public class FilterBusOperatorsFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * These view fields are bound by the subclass before init runs and are cleared when the view
     * is destroyed.
     */
    RangeSeekBar<Float> priceFilter;

    RangeSeekBar<Long> departureTime;

    TextView companiesLabel;

    GridView companies;

    CheckBox serviceClassic;

    CheckBox serviceSemi;

    CheckBox serviceCama;

    CheckBox servicePremium;


    /**
     * Title handed to initToolbar in init.
     */
    String outboundTitle;

    private Filter filter;

    private final String TAG = this.getClass().getName();

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }

    public void init() {
        initToolbar(outboundTitle);

        toolbar.inflateMenu(R.menu.filters_menu);

        toolbar.setOnMenuItemClickListener(this);

        initFilter();
    }

    private void initFilter() {

        // range data type 0: prices
        priceFilter.setRangeDataType(0);
        priceFilter.setRangeValues(filter.getMinPrice(), filter.getMaxPrice());

        float price = filter.getMaxPrice();

        // When every result has the same price, both thumbs are placed on that single price.
        if (filter.getMaxPrice() != filter.getMinPrice()) {
            priceFilter.setSelectedMinValue(filter.getFromLimitPrice());
            priceFilter.setSelectedMaxValue(filter.getToLimitPrice());
        } else {
            priceFilter.setSelectedMinValue(price);
            priceFilter.setSelectedMaxValue(price);
        }

        // range data type 1: date/time values
        departureTime.setRangeDataType(1);
        departureTime.setTimeZone(filter.getDepartureTimezone());
        departureTime.setRangeValues(filter.getMinDepartureTime(), filter.getMaxDepartureTime());
        departureTime.setSelectedMinValue(filter.getFromDepartureTime());

        departureTime.setSelectedMaxValue(filter.getToDepartureTime());

        serviceClassic.setChecked(filter.isSelctedClassic());
        serviceSemi.setChecked(filter.isSelctedSemi());
        serviceCama.setChecked(filter.isSelctedCama());
        servicePremium.setChecked(filter.isSelctedPremium());


        List<BusOperator> busOperators = filter.getOperators();

        // The grid is shown only for two or more operators; with zero or one it is hidden and gets
        // no adapter, which applyFilter detects through a null getAdapter().
        if (busOperators != null && busOperators.size() > 1) {
            // The adapter receives the filter's own selected-id list, so each tick edits the
            // filter directly, even before apply.
            CompanyAdapter adapter = new CompanyAdapter(getActivity(), R.layout.company_grid_item, busOperators, filter.getSelectedIdOperators());
            companies.setAdapter(adapter);
        } else {
            companies.setVisibility(View.GONE);
            companiesLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {
            case R.id.applyFilterMenuItem:
                // The filter is updated before the result is sent, so the target fragment reads
                // the new values; the Intent carries no extras.
                applyFilter();
                handled = true;

                Intent it = new Intent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, it);
                getBaseActivity().popFragmentsToPoint(getBackstackPoint());
                break;
        }

        return handled;
    }

    private void applyFilter() {
        // Slider values become the chosen limits; the min and max bounds stay unchanged.
        filter.setFromLimitPrice(priceFilter.getSelectedMinValue());
        filter.setToLimitPrice(priceFilter.getSelectedMaxValue());
        filter.setFromDepartureTime(departureTime.getSelectedMinValue());
        filter.setToDepartureTime(departureTime.getSelectedMaxValue());

        // Operator choices are read back only when getWhitelabelBOId() is empty and the grid was
        // shown (two or more operators).
        if (Strings.isEmpty(RecorridoApp.getWhitelabelBOId()) && companies.getAdapter() != null){
            filter.setSelectedIdOperators(((CompanyAdapter) companies.getAdapter()).getSelectedIds());
        }

        filter.setSelctedClassic(serviceClassic.isChecked());
        filter.setSelctedSemi(serviceSemi.isChecked());
        filter.setSelctedCama(serviceCama.isChecked());
        filter.setSelctedPremium(servicePremium.isChecked());
    }

    public void clickResetBtn() {
        // The filter is reset first so that initFilter reloads the widgets with the default
        // values.
        filter.initFilter();
        initFilter();
    }

}
