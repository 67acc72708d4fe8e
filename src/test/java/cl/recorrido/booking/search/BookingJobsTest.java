/*
 * Drives the booking part of the app end to end on Robolectric: the seat map, the passenger and
 * buyer form, the payment web page, the booking result and the e-tickets. Each test first reaches
 * a trip's seat map through the search helpers of SearchFlow. It then works the screens by
 * clicking views and idling the main looper. It waits with waitUntil wherever the app loads data
 * in the background. The elapse helper moves the booking session clock and the main looper's clock
 * together, so session warnings and timeouts can be reached without real waiting.
 */
package cl.recorrido.booking.search;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.List;

import apistub.Billing;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.Constants;
import cl.recorrido.booking.search.stuff.fragments.SelectPersonFragment_;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.search.stuff.fragments.BookingResultFragment_;
import cl.recorrido.booking.search.stuff.fragments.TiketsListFragment_;
import cl.recorrido.booking.util.ui.DateFieldView;
import cl.recorrido.booking.util.ui.FixedListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seat map, booking form, payment, booking result and e-tickets. */
public class BookingJobsTest extends SearchFlow {

    @Test
    public void guestPaysOnThePaymentPageAndGetsTheTickets() {
        // One-way search to La Serena for tomorrow, ending on the results list.
        search("La Serena", false);
        pickResult("Norte Grande"); // asks for each passenger's gender, marital status, profession and birth date
        // Two seats give two passenger rows on the form, so the test later expects two e-tickets.
        toForm(2);
        passenger(R.id.passengers_list, 0, "Ana", "Pérez", "12.345.678-5");
        passenger(R.id.passengers_list, 1, "Luis", "Pérez", "11.111.111-1");
        // Fills the extra fields for both rows; the birth date goes through setStoredDate in the
        // form "05-03-1990".
        for (int row = 0; row < 2; row++) {
            View item = ((FixedListView) act.findViewById(R.id.passengers_list)).getChildAt(row);
            ((EditText) item.findViewById(R.id.passenger_profession)).setText("Profesora");
            ((DateFieldView) item.findViewById(R.id.passenger_birthdate)).setStoredDate("05-03-1990");
        }
        // Copies the first passenger into the buyer fields, which is checked through the first
        // name.
        click(R.id.first_pass_as_buyer);
        assertEquals("Ana", ((TextView) act.findViewById(R.id.bayer_first_name)).getText().toString());
        text(R.id.bayer_phone, "+56911112222");
        text(R.id.bayer_email, "ana@example.com");
        text(R.id.bayer_confirm_email, "ana@example.com");
        // Opening the terms and coming back tests that the typed buyer data outlives the trip away
        // from the form.
        click(R.id.terms_conditions_lnk);
        act.onBackPressed(); // back from the terms: the buyer stays as typed
        idle();
        assertEquals("+56911112222", ((TextView) act.findViewById(R.id.bayer_phone)).getText().toString());
        click(R.id.pay_btn);
        WebView page = act.findViewById(R.id.web_pay_view);
        // The page counts as loaded only once the web view's last URL contains the payments path.
        waitUntil("payment page", () -> shadowOf(page).getLastLoadedUrl() != null && shadowOf(page).getLastLoadedUrl().contains("/payments/"));
        String url = shadowOf(page).getLastLoadedUrl();
        // The token lies between "/payments/" (10 characters, hence the + 10) and the first '?',
        // so ".../payments/abc?x=1" gives "abc". The URL must have a '?' after the token.
        String token = url.substring(url.indexOf("/payments/") + 10, url.indexOf('?'));
        // Closing the page before paying makes the app check the payment and show the verification
        // error.
        click(R.id.web_pay_close);
        waitUntil("unpaid", () -> dialogMessage() != null);
        assertEquals(act.getString(R.string.payment_verification_error_message), dialogMessage());
        dismissDialog();
        click(R.id.pay_btn);
        waitUntil("payment page again", () -> act.findViewById(R.id.web_pay_frame).getVisibility() == View.VISIBLE);
        // Sixteen minutes go by while the payment frame is open.
        elapse(Duration.ofMinutes(16)); // the session ends while paying: extended
        // The form is still the active screen and the frame is still shown, so the session did not
        // end.
        assertTrue(active() instanceof BookingSeatsFragment_);
        assertEquals(View.VISIBLE, act.findViewById(R.id.web_pay_frame).getVisibility());
        // The stub API marks this token as paid, so the next close finds a paid booking.
        Billing.markPaid(api, token);
        click(R.id.web_pay_close);
        // Both checks are needed: the result view must exist and the result fragment must be the
        // active one.
        waitUntil("booking result", () -> act.findViewById(R.id.result_outbound) != null && active() instanceof BookingResultFragment_);
        settle();
        // The booking must be stored locally under the payment token.
        assertEquals(token, DatabaseHelper_.getInstance_(app).bookings.getEntry(token).getToken());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm is scheduled after the booking.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // The last item of the results toolbar menu opens the share chooser.
        Toolbar bar = view(ResultsFragment_.class, R.id.app_bar);
        ((MenuItemImpl) bar.getMenu().getItem(bar.getMenu().size() - 1)).invoke();
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The text being shared sits in the chooser's wrapped intent and must name the
        // destination.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("La Serena"));

        ListView rows = view(BookingResultFragment_.class, R.id.list);
        // The list gets a layout pass first, so that row 0 exists as a child view.
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.e_ticket).performClick();
        waitUntil("e-tickets", () -> active() instanceof TiketsListFragment_);
        RecyclerView tickets = act.findViewById(R.id.listTickets);
        layout(tickets);
        // One ticket row per passenger; both were laid out by the fixed 4000 px height.
        assertEquals(2, tickets.getChildCount());
        assertNotNull(((ImageView) tickets.getChildAt(0).findViewById(R.id.ticket_qr_code)).getDrawable());
    }

    @Test
    public void seatMapPicksSeatsThenTheSessionWarnsAndEnds() {
        // One-way search to Valparaíso.
        searchValparaiso(false);
        pickResult("Andes Sur");
        waitUntil("seat map", () -> active() instanceof SelectSeatsFragment_);
        TextView total = view(SelectSeatsFragment_.class, R.id.total_pay);
        // The total's text before any seat is picked, used as the baseline for "no total".
        String none = total.getText().toString();
        ImageView seat = (ImageView) freeSeats(view(SelectSeatsFragment_.class, R.id.seats_outbound_fr)).get(0);
        // The first free seat of the outbound map is selected, which changes its drawable and then
        // the total.
        seat.performClick();
        assertEquals(R.drawable.bus_classis_selected, shadowOf(seat.getDrawable()).getCreatedFromResId());
        waitUntil("total", () -> !total.getText().toString().equals(none));
        // A second tap frees the seat and puts the total back to its baseline.
        seat.performClick();
        assertEquals(R.drawable.bus_classic_free, shadowOf(seat.getDrawable()).getCreatedFromResId());
        waitUntil("no total", () -> total.getText().toString().equals(none));
        // This much time brings up the warning that the session is about to end.
        elapse(Duration.ofMinutes(13).plusSeconds(2));
        assertEquals(act.getString(R.string.warn_end_session_msg), dialogMessage());
        dismissDialog();
        // Two more minutes end the session.
        elapse(Duration.ofMinutes(2));
        assertEquals(act.getString(R.string.end_session_msg), dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the end-session dialog returns to the search form.
        idle();
        assertTrue(active() instanceof SearchFragment_);
    }

    @Test
    public void signedInUserCopiesAFrequentTravelerAndTakesACoupon() {
        // Saved login data in preferences makes the booking form treat the user as signed in.
        RecorridoApp.getPreferences().edit().putString("email", "test@example.com").putString("password", "secret123").commit();
        searchValparaiso(false);
        pickResult("Andes Sur");
        toForm(1);
        View row = ((FixedListView) act.findViewById(R.id.passengers_list)).getChildAt(0);
        // The traveler picker opens from the first passenger row.
        row.findViewById(R.id.select_traveler).performClick();
        idle();
        assertTrue(active() instanceof SelectPersonFragment_);
        RecyclerView people = view(SelectPersonFragment_.class, R.id.list);
        layout(people);
        // Tapping the row with "Luis" copies that traveler into the row and returns to the form.
        clickText(people, "Luis");
        assertTrue(active() instanceof BookingSeatsFragment_);
        // The row is looked up again after returning to the form, rather than reusing the earlier
        // reference.
        row = ((FixedListView) act.findViewById(R.id.passengers_list)).getChildAt(0);
        assertEquals("Luis", ((EditText) row.findViewById(R.id.passenger_first_name)).getText().toString());
        // A valid coupon adds one row to the coupon list and shows the discounted price.
        text(R.id.coupon_code, "BIENVENIDA");
        click(R.id.searchCoupon);
        waitUntil("coupon", () -> ((ViewGroup) act.findViewById(R.id.listCoupons)).getChildCount() == 1);
        assertEquals(View.VISIBLE, act.findViewById(R.id.price_with_discount).getVisibility());
    }

    /** Lets the time pass for the booking timer (its clock) and for the session start it measures from (the wall clock). */
    void elapse(Duration d) {
        // The service's remaining time is used to work out when the session started. Moving that
        // start back by d makes the session d older, and idling the looper for d runs the timer's
        // delayed tasks.
        RecorridoAPIService api = RecorridoAPIService_.getInstance_(app);
        // Start recomputed as now minus the time already used: if the remaining time equals the
        // full session time, start is now.
        long start = System.currentTimeMillis() - (Constants.BOOKING_SESSION_TIME - api.getRemainingBookingTime());
        api.setBookingSessionStart(start - d.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** Taps the row holding the text. */
    static void clickText(View root, String text) {
        // Depth-first search for the first TextView whose text contains the string. The text must
        // be present, or v is null.
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /**
     * Checks the view itself before its children, so an outer TextView that matches wins over
     * inner ones.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null means no view under v holds the text.
        return null;
    }

    void toForm(int seats) {
        // Picks the first free seats in map order, then continues to the booking form.
        waitUntil("seat map", () -> active() instanceof SelectSeatsFragment_);
        List<View> free = freeSeats(act.findViewById(R.id.seats_outbound_fr));
        // The free list is read once before clicking, so a selected seat still counts here. There
        // must be at least seats free seats.
        for (int i = 0; i < seats; i++) free.get(i).performClick();
        idle();
        click(R.id.continue_btn);
        waitUntil("booking form", () -> active() instanceof BookingSeatsFragment_);
    }

    void passenger(int list, int row, String first, String last, String rut) {
        // Sets first name, last name and RUT in the given row of a passenger list.
        View item = ((FixedListView) act.findViewById(list)).getChildAt(row);
        ((EditText) item.findViewById(R.id.passenger_first_name)).setText(first);
        ((EditText) item.findViewById(R.id.passenger_last_name)).setText(last);
        ((EditText) item.findViewById(R.id.passenger_identification)).setText(rut);
    }

    /**
     * Replaces the text of any TextView on the activity, EditText fields included.
     */
    void text(int id, String value) {
        ((TextView) act.findViewById(id)).setText(value);
    }
}
