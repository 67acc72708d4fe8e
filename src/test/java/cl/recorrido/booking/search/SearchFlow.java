/*
 * Shared steps for the search and booking tests on Robolectric: opening the app on its search
 * form, choosing cities and dates, running a search, picking an operator's trip, and reading seat
 * maps, dialogs and fragments. Every helper works on the activity stored by toSearch, so each test
 * reaches the search form first, directly or through search. Screens are told apart by the
 * fragment under the "ACTIVE_FRAGMENT" tag. Lists are given a fixed layout pass before their rows
 * are read. After each click the main looper is idled so that posted work runs before the next
 * step.
 */
package cl.recorrido.booking.search;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cl.recorrido.booking.AppTest;
import cl.recorrido.booking.R;
import cl.recorrido.booking.util.settings.SettingSrv_;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the search and booking jobs: reach the search form, fill it, pick results and seats. */
abstract class SearchFlow extends AppTest {

    /**
     * Set by toSearch and read by every helper that looks up views or fragments.
     */
    SearchAct_ act;

    void toSearch() {
        // Gives every media source the app loads a fixed MediaInfo in Robolectric's player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Saved before startApp so the setting is already there when the app launches.
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");

        act = open(startApp());
        // Waits until the departure cities are loaded and the departure field is enabled.
        waitUntil("departure cities", () -> !((SearchFragment) active()).getDepartureCities().isEmpty() && act.findViewById(R.id.departure).isEnabled());
    }

    void searchValparaiso(boolean round) {
        search("Valparaíso", round);
    }

    /** Searches Santiago to the destination, tomorrow (and back in two days when round), up to the results. */
    void search(String destination, boolean round) {
        toSearch();
        pickCity(R.id.departure, "Santiago");
        pickCity(R.id.destination, destination);
        // Tomorrow as the first date; with round the return is two days out, while -1 closes the
        // picker with one date.
        pickDates(1, round ? 2 : -1);
        click(R.id.search_btn);
        // Results are ready once the operators screen is active and its loading indicator is no
        // longer visible.
        waitUntil("results", () -> active() instanceof BusOperatorsFragment_ && act.findViewById(R.id.wait_loading).getVisibility() != View.VISIBLE);
    }

    void pickCity(int field, String name) {
        // The city field is opened with a touch-down event at (1, 1) instead of performClick.
        act.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        assertTrue(active() instanceof SelectCityFragment_);
        // The city name must match exactly; the first matching row is tapped.
        for (View row : rows(act.findViewById(R.id.cities_list))) {
            TextView city = row.findViewById(R.id.city_list_item);
            if (city.getText().toString().equals(name)) {
                city.performClick();
                // Waits for the return to the search form, with the destination enabled and the
                // city loader hidden.
                waitUntil("city picked", () -> active() instanceof SearchFragment
                        && act.findViewById(R.id.destination).isEnabled() && act.findViewById(R.id.load_cities_waiter).getVisibility() != View.VISIBLE);
                return;
            }
        }
        throw new AssertionError("no city " + name);
    }

    /** Picks today + the given days in the date picker; a second date (>= 0) ends a range. */
    void pickDates(int from, int to) {
        click(R.id.selectDate);
        // Sets the first date from today and confirms it, after which the latest dialog is the one
        // on screen for the end date.
        setDate((DatePickerDialog) ShadowDialog.getLatestDialog(), from);
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (to >= 0) setDate(end, to);
        else end.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static void setDate(DatePickerDialog dialog, int days) {
        Calendar c = Calendar.getInstance();
        // The offset is in days from today, and Calendar rolls it over month and year ends.
        c.add(Calendar.DAY_OF_MONTH, days);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the operator's group in the results and taps its first trip (or its last, when last). */
    void pickResult(String operator, boolean last) {
        RecyclerView list = view(BusOperatorsFragment_.class, R.id.list);
        View group = operatorRow(list, operator);
        // Tapping the operator row expands its group. The rows are read again afterwards, because
        // the tap adds the trip rows below it.
        group.performClick();
        idle();
        List<View> rows = rows(list);
        // Trips come after their operator row, so the first trip is the row just below the group.
        int at = rows.indexOf(operatorRow(list, operator)) + 1;
        while (last && at + 1 < rows.size() && rows.get(at + 1).findViewById(R.id.operator_name) == null) at++;
        rows.get(at).performClick();
        idle();
    }

    void pickResult(String operator) {
        pickResult(operator, false);
    }

    /** The operators of the results, in the order shown. */
    List<String> operators() {
        List<String> names = new ArrayList<>();
        for (View row : rows(view(BusOperatorsFragment_.class, R.id.list))) {
            TextView name = row.findViewById(R.id.operator_name);
            // Only rows that carry an operator name are group rows; trip rows are skipped.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private View operatorRow(RecyclerView list, String operator) {
        for (View row : rows(list)) {
            TextView name = row.findViewById(R.id.operator_name);
            if (name != null && name.getText().toString().equals(operator)) return row;
        }
        throw new AssertionError("no operator " + operator);
    }

    static List<View> rows(RecyclerView list) {
        // Only rows that exist as child views after the layout pass are returned; the fixed height
        // decides how many of them exist.
        layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The free seats of a seat map, in the map's order. */
    static List<View> freeSeats(View map) {
        List<View> seats = new ArrayList<>();
        collect(map, seats);
        return seats;
    }

    private static void collect(View v, List<View> out) {
        // A seat counts as free when its id is seats_item and it has a click listener. Children
        // are visited depth-first, so the order follows the map's view tree.
        if (v.getId() == R.id.seats_item && v.hasOnClickListeners()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static void layout(View v) {
        // A fixed 480 by 4000 px measure and layout, so lists create their child rows without a
        // window.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /** The message of the dialog on screen, or null. */
    static String dialogMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, when the latest one is not showing, or when it has no
        // message view.
        if (d == null || !d.isShowing()) return null;
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void dismissDialog() {
        // Expects a dialog to exist; the latest one is closed and the looper idled.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    /** The view of the given id in the screen (fragment) of the given class. */
    <T extends View> T view(Class<? extends Fragment> screen, int id) {
        // The manager's list is reversed so the last matching entry is found first, and fragments
        // without a view are skipped.
        List<Fragment> all = new ArrayList<>(act.getSupportFragmentManager().getFragments());
        java.util.Collections.reverse(all);
        for (Fragment f : all) {
            if (screen.isInstance(f) && f.getView() != null) return f.getView().findViewById(id);
        }
        // Fails when no fragment of that class has a view.
        throw new AssertionError("no " + screen.getSimpleName());
    }

    Fragment active() {
        return act.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
    }

    void click(int id) {
        act.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
