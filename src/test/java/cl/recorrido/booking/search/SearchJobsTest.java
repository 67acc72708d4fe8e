/*
 * Runs the search side of the app end to end on Robolectric: the search form with its city picker
 * and dates, the location-based city, the progress screen with weather, the results with day
 * changes, sorting and filters, operator ratings, round trips and trips bought outside the app.
 * Each test goes through SearchFlow helpers from the search form to the screen under test and
 * reads the views back. It waits on the active fragment and the loading indicator wherever the app
 * fetches data. Round-trip tests keep the outbound results fragment so they can wait for a
 * different one holding the inbound results.
 */
package cl.recorrido.booking.search;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.City;
import cl.recorrido.booking.search.filters.FilterBusOperatorsFragment_;
import cl.recorrido.booking.search.stuff.SearchParam_;
import cl.recorrido.booking.search.stuff.ResultItem;
import cl.recorrido.booking.search.stuff.fragments.BookingResultFragment_;
import cl.recorrido.booking.search.stuff.fragments.OperatorRatingFragment_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search form, search, results, ratings, round trip and trips sold outside the app. */
public class SearchJobsTest extends SearchFlow {

    @Test
    public void formPicksRecentAndFilteredCitiesSwapsAndTakesARange() {
        toSearch();
        pickCity(R.id.departure, "Santiago");
        pickCity(R.id.destination, "Valparaíso");
        // Swapping swaps the two city texts, checked once the destination field is enabled again.
        click(R.id.change_direction);
        waitUntil("swapped routes", () -> act.findViewById(R.id.destination).isEnabled());
        assertEquals("Valparaíso", text(R.id.departure));
        assertEquals("Santiago", text(R.id.destination));
        // Action 0 is ACTION_DOWN, which opens the city picker just as pickCity does.
        act.findViewById(R.id.departure).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0));
        idle();
        assertEquals("Santiago", cityRows().get(0)); // the recent city comes first
        ((EditText) act.findViewById(R.id.city_name)).setText("conce");
        assertEquals(Arrays.asList("Concepción"), cityRows());
        // Back leaves the picker without choosing a city.
        act.onBackPressed();
        idle();
        // The range starts tomorrow and ends three days from today.
        pickDates(1, 3);
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", RecorridoApp.currentLocale);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        String from = f.format(c.getTime());
        // Starting from tomorrow, adding two days gives the range end three days out, and the
        // field joins both dates with " - ".
        c.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(from + " - " + f.format(c.getTime()), text(R.id.selectDate));
        // the same city on both sides is refused
        pickCity(R.id.departure, "Santiago");
        // The swap left Santiago as the destination, so both sides now match and the form stays
        // active.
        click(R.id.search_btn);
        assertTrue(active() instanceof SearchFragment_);
    }

    @Test
    public void nearestCityComesFromTheDeviceLocation() {
        // Location permission, an enabled GPS provider and a simulated fix must all be in place
        // before the app starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-36.82);
        here.setLongitude(-73.05);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        toSearch();
        // Choosing the current-position row fills the departure with the city found from the
        // simulated fix.
        pickCity(R.id.departure, act.getString(R.string.current_geoposition));
        assertEquals("Concepción", text(R.id.departure));
    }

    @Test
    public void searchShowsWeatherWhileSearchingThenOperators() {
        toSearch();
        pickCity(R.id.departure, "Santiago");
        pickCity(R.id.destination, "Valparaíso");
        click(R.id.search_btn);
        // A search without dates shows the progress screen while it runs.
        waitUntil("progress", () -> active() instanceof ProgressFragment_);
        View weather = view(ProgressFragment_.class, R.id.weatherContainer);
        View tip = view(ProgressFragment_.class, R.id.travelTipContainer);
        // Either the weather box or the travel tip box is shown.
        assertTrue(weather.getVisibility() == View.VISIBLE || tip.getVisibility() == View.VISIBLE);
        City city = SearchParam_.getInstance_(app).getDestinationCity();
        // The destination's weather must already be complete here, because the forecast is read
        // next.
        assertTrue(city.getWeather().isComplited());
        ((ProgressFragment) active()).renderWeather(city); // the weather, whichever of the two was drawn
        idle(); // it draws on the UI thread; the search polls for two seconds before the results
        int[] days = {R.id.weather_day_one_title, R.id.weather_day_two_title, R.id.weather_day_three_title, R.id.weather_day_four_title};
        for (int i = 0; i < days.length; i++) {
            // The first 10 characters of each forecast date must form an ISO date, whose weekday
            // in the app locale is the expected title of that day.
            LocalDate date = LocalDate.parse(city.getWeather().getForecast().get(i).getDate().substring(0, 10));
            assertEquals(date.getDayOfWeek().getDisplayName(TextStyle.FULL, RecorridoApp.currentLocale), text(days[i]));
        }
        waitUntil("results", () -> active() instanceof BusOperatorsFragment_);
        assertTrue(operators().size() > 0);
    }

    @Test
    public void resultsChangeDaySortAndFilter() {
        searchValparaiso(false);
        String day = text(R.id.date);
        click(R.id.next_date);
        // A day change counts as done when the date text has changed and loading has finished.
        waitUntil("next day", () -> !text(R.id.date).equals(day) && act.findViewById(R.id.wait_loading).getVisibility() != View.VISIBLE);
        click(R.id.prev_date);
        waitUntil("back a day", () -> text(R.id.date).equals(day) && act.findViewById(R.id.wait_loading).getVisibility() != View.VISIBLE);
        click(R.id.sort_price);
        // The first tap sorts by price and the second gives a different order; the test pins both
        // orders.
        assertEquals(Arrays.asList("Costa Azul Buses", "Andes Sur", "Vía Pacífico"), operators());
        click(R.id.sort_price);
        assertEquals(Arrays.asList("Andes Sur", "Costa Azul Buses", "Vía Pacífico"), operators());
        openFilter();
        ((CheckBox) view(FilterBusOperatorsFragment_.class, R.id.service_semi)).setChecked(false);
        applyFilter();
        assertEquals(Arrays.asList("Costa Azul Buses"), operators());
    }

    @Test
    public void filterOfASingleOperatorApplies() {
        toSearch();
        pickCity(R.id.departure, "Santiago");
        pickCity(R.id.destination, "Concepción");
        pickDates(1, -1);
        click(R.id.search_btn);
        waitUntil("results", () -> active() instanceof BusOperatorsFragment_ && act.findViewById(R.id.wait_loading).getVisibility() != View.VISIBLE);
        openFilter();
        // Applying the filter without changes still lists one operator on this route.
        applyFilter();
        assertEquals(Arrays.asList("Costa Azul Buses"), operators());
    }

    @Test
    public void operatorRatingsOpenFromTheSeatMap() {
        searchValparaiso(false);
        pickResult("Andes Sur");
        waitUntil("seat map", () -> active() instanceof SelectSeatsFragment_);
        // The rating control sits inside the outbound seat map.
        view(SelectSeatsFragment_.class, R.id.seats_outbound_fr).findViewById(R.id.rating).performClick();
        idle();
        assertTrue(active() instanceof OperatorRatingFragment_);
        ListView reviews = view(OperatorRatingFragment_.class, R.id.list);
        assertTrue(reviews.getAdapter().getCount() > 0);
        click(R.id.review_sort);
        // After sorting, the title still includes the number of reviews in the list.
        assertTrue(text(R.id.review_title).contains(String.valueOf(reviews.getAdapter().getCount())));
    }

    @Test
    public void roundTripPicksOutboundThenInboundThenBothSeatMaps() {
        searchValparaiso(true);
        // Keeps the outbound results fragment so toInbound can wait for a different instance.
        Object out = active();
        pickResult("Andes Sur");
        toInbound(out);
        pickResult("Andes Sur");
        waitUntil("seat maps", () -> active() instanceof SelectSeatsFragment_);
        // With a round trip the seat screen shows the inbound map, which has free seats, and the
        // divider between directions.
        assertEquals(View.VISIBLE, view(SelectSeatsFragment_.class, R.id.seats_inbound_fr).getVisibility());
        assertTrue(freeSeats(view(SelectSeatsFragment_.class, R.id.seats_inbound_fr)).size() > 0);
        assertEquals(View.VISIBLE, view(SelectSeatsFragment_.class, R.id.divider_direction).getVisibility());
    }

    @Test
    public void returnLeavingBeforeTheOutboundArrivesIsRefused() {
        searchValparaiso(true);
        Object out = active();
        // Picks the last trip of the group, which is the latest bus shown.
        pickResult("Andes Sur", true); // last bus of the day
        toInbound(out);
        // fix the dates: the inbound search was the next day, go back to the outbound day
        click(R.id.prev_date);
        waitUntil("inbound same day", () -> act.findViewById(R.id.wait_loading).getVisibility() != View.VISIBLE);
        pickResult("Andes Sur");
        // Only the first 10 characters of the message, formatted with empty arguments, are
        // compared, so the times in the real message do not matter. This needs at least 10
        // characters before the first placeholder.
        assertTrue(dialogMessage() != null && dialogMessage().startsWith(act.getString(R.string.return_date_error, "", "").substring(0, 10)));
    }

    @Test
    public void tripNotBookableInTheAppOpensTheOperatorsSite() {
        searchValparaiso(false);
        // This operator's trip brings up a dialog instead of the seat map.
        pickResult("Vía Pacífico");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("result", () -> active() instanceof BookingResultFragment_);
        ListView rows = view(BookingResultFragment_.class, R.id.list);
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.buy_outside).performClick();
        Intent site = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        // The row opens the operator's site as a view intent, whose URL must hold the operator
        // path.
        assertTrue(site.getDataString(), site.getDataString().contains("/operators/via-pacifico?"));
        // the reminder's row view, reused for a trip bought in the app, shows the plain title again
        ((ResultItem) rows.getAdapter().getItem(0)).setResourceUrl(null);
        // Passing the current row as the convertView makes the adapter rebind a reused view.
        View reused = rows.getAdapter().getView(0, rows.getChildAt(0), rows);
        assertEquals(act.getString(R.string.booking_result_title), ((TextView) reused.findViewById(R.id.title)).getText().toString());
    }

    private void toInbound(Object outbound) {
        // Inbound results are ready when a different operators fragment is active and loading has
        // finished.
        waitUntil("inbound results", () -> active() instanceof BusOperatorsFragment_ && active() != outbound
                && act.findViewById(R.id.wait_loading).getVisibility() != View.VISIBLE);
    }

    private void openFilter() {
        Toolbar bar = view(BusOperatorsFragment_.class, R.id.app_bar);
        // The filter is opened through the toolbar menu action, not through a view click.
        bar.getMenu().performIdentifierAction(R.id.filterMenuItem, 0);
        idle();
        assertTrue(active() instanceof FilterBusOperatorsFragment_);
    }

    private void applyFilter() {
        Toolbar bar = view(FilterBusOperatorsFragment_.class, R.id.app_bar);
        // Applying the filter returns to the operators screen.
        bar.getMenu().performIdentifierAction(R.id.applyFilterMenuItem, 0);
        idle();
        assertTrue(active() instanceof BusOperatorsFragment_);
    }

    private List<String> cityRows() {
        List<String> names = new ArrayList<>();
        // Every laid-out city row's name, in list order.
        for (View row : rows(act.findViewById(R.id.cities_list))) names.add(((TextView) row.findViewById(R.id.city_list_item)).getText().toString());
        return names;
    }

    private String text(int id) {
        // Reads any TextView on the activity as a string.
        return ((TextView) act.findViewById(id)).getText().toString();
    }
}
