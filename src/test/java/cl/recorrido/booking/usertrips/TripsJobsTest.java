/*
 * Checks the signed-in user's my-trips jobs: listing trips by tab, opening one, canceling for a
 * coupon or a refund, calendar reminders, sharing, reviewing and archiving. Each test starts the
 * app with saved credentials and opens my trips from the search screen's drawer. It then drives
 * TripsAct_ through the fragment tagged ACTIVE_FRAGMENT, swapping between the tabbed pager and the
 * trip detail. Lists are measured and laid out by hand so that their rows exist to be read and
 * tapped. Calendar jobs go through a test content provider, registered under the calendar
 * authority, that stores events and reminders in an in-memory SQLite database.
 */
package cl.recorrido.booking.usertrips;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import apistub.Billing;
import cl.recorrido.booking.AppTest;
import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.search.SearchAct_;
import cl.recorrido.booking.usertrips.review.ReviewFragment;
import cl.recorrido.booking.util.settings.SettingSrv_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account jobs for the test user's trips, from the app's start through the drawer. */
public class TripsJobsTest extends AppTest {

    /** The search screen the app opens at its start (my trips are opened from its drawer). */
    private BaseActivity search;

    @Test
    public void myTripsListsNextCompletedAndCanceledTrips() {
        TripsAct_ trips = openTrips();
        // Lets the bookings reach the local database before they are counted.
        settle();
        assertEquals(2, trips.dbHelper.bookings.getAllEntries().size());
        RecyclerView next = tab(trips, 0);
        assertEquals(2, next.getChildCount());
        assertEquals("Santiago → La Serena", text(next.getChildAt(0), R.id.city));
        assertEquals("Luis Pérez", text(next.getChildAt(1), R.id.passenger_display_name));
        RecyclerView completed = tab(trips, 1);
        assertEquals(1, completed.getChildCount());
        assertEquals("Andes Sur", text(completed.getChildAt(0), R.id.operator_name));
        assertEquals(0, tab(trips, 2).getChildCount());
        // The canceled tab holds no trips here, so its empty-state view shows, and its buy-now
        // link opens search.
        TripsFragment canceled = pager(trips).getTabFragments()[2];
        assertEquals(View.VISIBLE, canceled.llNoTrips.getVisibility());
        canceled.buyNowLbl.performClick();
        assertEquals(SearchAct_.class.getName(), shadowOf(trips).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTripCardOpensTheTrip() {
        TripFragment trip = openTrip(openTrips(), 0, 0);
        assertEquals("Santiago → La Serena", trip.city.getText().toString());
        assertEquals("Ana Pérez", trip.passengerDisplayName.getText().toString());
        assertEquals("Andes Sur", trip.operatorName.getText().toString());
        assertTrue(trip.price.getText().toString().startsWith("$"));
        // An upcoming trip can still be canceled.
        assertTrue(trip.cancelTicket.isEnabled());
    }

    @Test
    public void cancelForACouponMovesTheTripToCanceled() {
        TripsAct_ trips = openTrips();
        TripFragment trip = openTrip(trips, 0, 0);
        trip.cancelTicket.performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // The offer's text holds the coupon amount and is read before it is tapped.
        String offer = ((TextView) choice.findViewById(R.id.cancel_ticket_generate_coupon)).getText().toString();
        choice.findViewById(R.id.cancel_ticket_generate_coupon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.generate_coupon).performClick();
        waitUntil("the coupon", () -> ShadowDialog.getLatestDialog().findViewById(R.id.coupon_code) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        // The amount runs from the first '$' to the end. For example, an offer ending "$12.000"
        // gives "$12.000", which the coupon result must end with.
        String amount = offer.substring(offer.indexOf('$'));
        assertTrue(((TextView) result.findViewById(R.id.cancel_code_for_coupon)).getText().toString().endsWith(amount));
        assertEquals(View.VISIBLE, trip.tripCanceled.getVisibility());
        // Going back must show the pager again, with one fewer upcoming trip and the canceled trip
        // listed.
        trips.onBackPressed();
        waitUntil("the trips", () -> active(trips) instanceof TripsPagerFragment);
        assertEquals(1, tab(trips, 0).getChildCount());
        RecyclerView canceled = tab(trips, 2);
        assertEquals(1, canceled.getChildCount());
        assertEquals("Ana Pérez", text(canceled.getChildAt(0), R.id.passenger_display_name));
    }

    /** Money refunds: a bank transfer (its RUT checked by the server first), and PayPal for a PayPal booking. */
    @Test
    public void cancelForABankTransferOrPayPalRefund() {
        TripsAct_ trips = openTrips();
        TripFragment trip = openTrip(trips, 0, 0);
        Dialog form = refundForm(trip);
        // This booking's refund form asks for bank details.
        assertEquals(View.VISIBLE, form.findViewById(R.id.payment_detail).getVisibility());
        ((RadioButton) form.findViewById(R.id.cancel_cause_change_plan)).setChecked(true);
        ((EditText) form.findViewById(R.id.payment_rut)).setText("12.345.678-9");
        ((EditText) form.findViewById(R.id.payment_full_name)).setText("Ana Pérez");
        ((Spinner) form.findViewById(R.id.payment_bank_name)).setSelection(1);
        ((EditText) form.findViewById(R.id.payment_account_number)).setText("123456");
        ((Spinner) form.findViewById(R.id.payment_account_type)).setSelection(2);
        form.findViewById(R.id.ok).performClick();
        // The server rejects the first RUT; the form stays open and marks that field until a
        // corrected RUT is accepted.
        waitUntil("the RUT marked wrong", () -> markedWrong(form.findViewById(R.id.payment_rut)));
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.payment_rut)).setText("12.345.678-5");
        form.findViewById(R.id.ok).performClick();
        waitUntil("the trip canceled", () -> trip.tripCanceled.getVisibility() == View.VISIBLE);

        // Marks a stored booking with that destination as paid with the given method on the
        // server. My trips is then reopened from the kept search screen.
        Billing.markPaid(api, booking(trips, "La Serena").getToken(), "paypal_api");
        TripsAct_ again = open(fromDrawer(search, R.string.nav_trips));
        waitUntil("the trips pager", () -> active(again) instanceof TripsPagerFragment);
        TripFragment canceled = openTrip(again, 2, 0);
        // The reason shown matches the change-of-plan choice made in the first form.
        assertEquals(again.getString(R.string.cancelation_reason_2), canceled.cancellationReason.getText().toString());
        again.onBackPressed();
        waitUntil("the trips", () -> active(again) instanceof TripsPagerFragment);
        TripFragment luis = openTrip(again, 0, 0);
        assertEquals("Luis Pérez", luis.passengerDisplayName.getText().toString());
        Dialog paypal = refundForm(luis);
        // For this booking the form hides the bank details, so only a reason is needed.
        assertEquals(View.GONE, paypal.findViewById(R.id.payment_detail).getVisibility());
        ((RadioButton) paypal.findViewById(R.id.cancel_cause_bad_date)).setChecked(true);
        paypal.findViewById(R.id.ok).performClick();
        waitUntil("the trip canceled", () -> luis.tripCanceled.getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.cancelation_reason_1), luis.cancellationReason.getText().toString());
    }

    @Test
    public void remindersInTheCalendar() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Registers the test calendar under the calendar authority, so the app's calendar reads
        // and writes reach its in-memory tables.
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        TripsAct_ trips = openTrips();
        TripFragment trip = openTrip(trips, 0, 0);
        // Turning the hour switch on creates the event with a 60-minute reminder.
        trip.remindHour.performClick();
        // The app keeps the event id in its reminders table, keyed by the schedule id.
        long eventId = trips.dbHelper.reminders.getEntry(schedule(trips, "La Serena").getId()).getEventID();
        assertNotNull(eventOf(eventId));
        assertEquals("60", reminderMinutes());

        // A new reminder two hours before departure; one hour before is the switch's, so refused.
        trip.createReminder.performClick();
        waitUntil("the reminder screen", () -> active(trips) instanceof CreateReminderFradment);
        CreateReminderFradment create = (CreateReminderFradment) active(trips);
        // pickTime goes one hour back from the time shown, which at first is the departure hour.
        pickTime(create, -1);
        create.description.setText("Llevar abrigo");
        save(create);
        // The first save is refused, so the reminder screen stays; the next pickTime counts from
        // the hour now shown.
        assertTrue(active(trips) instanceof CreateReminderFradment);
        pickTime(create, -1);
        save(create);
        waitUntil("the trip", () -> active(trips) instanceof TripFragment);
        TripFragment back = (TripFragment) active(trips);
        // Reminder minutes are sorted in ascending order, so the switch's 60 comes before the new
        // 120.
        assertEquals("60,120", reminderMinutes());
        RecyclerView list = laidOut(back.listReminders);
        assertEquals(1, list.getChildCount());
        assertEquals("Llevar abrigo", text(list.getChildAt(0), R.id.reminder_descr));

        // Edit it to three hours before, then delete it and switch the hour off: the event goes.
        ((com.daimajia.swipe.SwipeLayout) list.getChildAt(0)).getSurfaceView().performClick();
        waitUntil("the reminder screen", () -> active(trips) instanceof CreateReminderFradment);
        CreateReminderFradment edit = (CreateReminderFradment) active(trips);
        pickTime(edit, -1);
        save(edit);
        waitUntil("the trip", () -> active(trips) instanceof TripFragment);
        assertEquals("60,180", reminderMinutes());
        TripFragment last = (TripFragment) active(trips);
        // The row's bottom wrapper deletes the reminder, leaving only the switch's.
        laidOut(last.listReminders).getChildAt(0).findViewById(R.id.bottom_wrapper).performClick();
        assertEquals("60", reminderMinutes());
        last.remindHour.performClick();
        assertFalse(last.remindHour.isChecked());
        assertEquals("", reminderMinutes());
        // With the switch off, the event row itself is gone too.
        assertNull(eventOf(eventId));
        calendar.db.close();
    }

    @Test
    public void shareATrip() {
        TripsAct_ trips = openTrips();
        TripFragment trip = openTrip(trips, 0, 0);
        MenuItem share = trip.toolbar.getMenu().getItem(0);
        assertEquals(trips.getString(R.string.share_trip), share.getTitle().toString());
        ((MenuBuilder) trip.toolbar.getMenu()).performItemAction(share, 0);
        Intent chooser = shadowOf(trips).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Santiago → La Serena\n") && text.endsWith("\nAndes Sur"));
    }

    @Test
    public void reviewAnOperatorThenReadItBack() {
        TripsAct_ trips = openTrips();
        RecyclerView completed = tab(trips, 1);
        // Tapping a completed trip's review area opens the rating dialog once the looper runs.
        completed.getChildAt(0).findViewById(R.id.review_container).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.quality_rating_5).performClick();
        dialog.findViewById(R.id.service_rating_2).performClick();
        dialog.findViewById(R.id.punctuality_rating_4).performClick();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The card's rating appears only after the review is saved, so the list is laid out again
        // on each check.
        waitUntil("the rating on the card", () -> laidOut(completed).getChildAt(0).findViewById(R.id.rating).getVisibility() == View.VISIBLE);
        completed.getChildAt(0).findViewById(R.id.rating).performClick();
        waitUntil("the review", () -> active(trips) instanceof ReviewFragment);
        View review = active(trips).getView();
        // The review screen shows the star counts that were chosen.
        assertEquals(5, stars(review, "quality"));
        assertEquals(2, stars(review, "service"));
        assertEquals(4, stars(review, "punctuality"));
    }

    @Test
    public void archiveACompletedTrip() {
        TripsAct_ trips = openTrips();
        // The delete button under a swipe row archives the trip.
        tab(trips, 1).getChildAt(0).findViewById(R.id.bottom_delete).performClick();
        waitUntil("the trip archived", () -> laidOut(pager(trips).getTabFragments()[1].tripsList).getChildCount() == 0);
        assertEquals(View.VISIBLE, pager(trips).getTabFragments()[1].llNoTrips.getVisibility());
        settle();
        // Archiving also removes the booking from the local database, leaving one of the two.
        assertEquals(1, trips.dbHelper.bookings.getAllEntries().size());
    }

    /** Starts the app signed in as the test user and opens my trips from the drawer. */
    private TripsAct_ openTrips() {
        // Skips the wizard and saves credentials so that the start logs in and reaches search.
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        RecorridoApp.getPreferences().edit().putString("email", "test@example.com").putString("password", "secret123").commit();
        // The search screen is kept in a field so my trips can be reopened from its drawer later.
        search = open(startApp());
        settle();
        TripsAct_ trips = open(fromDrawer(search, R.string.nav_trips));
        waitUntil("the trips pager", () -> active(trips) instanceof TripsPagerFragment);
        return trips;
    }

    private BookedTickets booking(TripsAct_ trips, String destination) {
        settle();
        // Returns the first stored booking whose outbound destination matches, and throws
        // AssertionError when none does.
        for (BookedTickets b : trips.dbHelper.bookings.getAllEntries()) {
            if (destination.equals(b.getOutboundBusSchedule().getDestinationCity())) return b;
        }
        throw new AssertionError("no booking to " + destination);
    }

    private cl.recorrido.booking.models.booking.BusSchedule schedule(TripsAct_ trips, String destination) {
        return booking(trips, destination).getOutboundBusSchedule();
    }

    /** Opens the drawer, taps the item with that label and lets the drawer close. */
    private static Intent fromDrawer(BaseActivity act, int label) {
        DrawerLayout drawer = act.findViewById(R.id.drawer_layout);
        // Opening and closing the drawer without animation lets the row be tapped with no slide to
        // run.
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView nav = laidOut(act.findViewById(R.id.navRecycler));
        String text = act.getString(label);
        for (int i = 0; i < nav.getChildCount(); i++) {
            // Clicks every row with that label, not only the first one found.
            if (text.equals(text(nav.getChildAt(i), R.id.rowText))) nav.getChildAt(i).findViewById(R.id.rowContainer).performClick();
        }
        drawer.closeDrawer(GravityCompat.START, false);
        return nextStarted(act);
    }

    private static androidx.fragment.app.Fragment active(BaseActivity act) {
        // The activity shows its current screen as the fragment tagged ACTIVE_FRAGMENT.
        return act.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
    }

    private static TripsPagerFragment pager(TripsAct_ trips) {
        return (TripsPagerFragment) active(trips);
    }

    /** Shows the tab (0 next, 1 completed, 2 canceled) and returns its laid-out list of trips. */
    private static RecyclerView tab(TripsAct_ trips, int index) {
        TripsPagerFragment pager = pager(trips);
        // Switching without smooth scrolling lets the tab's fragment create its list; the wait
        // covers the time before it exists.
        pager.pager.setCurrentItem(index, false);
        waitUntil("tab " + index, () -> pager.getTabFragments()[index].tripsList != null);
        return laidOut(pager.getTabFragments()[index].tripsList);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Lays the list out at 800 by 3000 pixels so that each row is bound and can be read or
        // tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 3000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the trip detail of a row of a tab. */
    private static TripFragment openTrip(TripsAct_ trips, int tab, int row) {
        // Tapping a row swaps the pager for the trip detail; the wait covers that change.
        tab(trips, tab).getChildAt(row).performClick();
        waitUntil("the trip", () -> active(trips) instanceof TripFragment);
        return (TripFragment) active(trips);
    }

    /** Cancel, then "ask for a refund" instead of the coupon: the form of reason and bank account. */
    private static Dialog refundForm(TripFragment trip) {
        trip.cancelTicket.performClick();
        // Cancel opens a choice dialog; the payment option replaces it with the refund form.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_ticket_with_payment).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The red line under a form field (its EntryLine). */
    private static boolean markedWrong(View field) {
        android.view.ViewGroup form = (android.view.ViewGroup) field.getParent();
        // The field's next sibling in its parent holds the red line that shows when the value is
        // wrong.
        return form.getChildAt(form.indexOfChild(field) + 1).findViewById(R.id.redLine).getVisibility() == View.VISIBLE;
    }

    /** Picks in the time dialog the hour before the one the reminder screen shows (departure hour at first). */
    private static void pickTime(CreateReminderFradment screen, int hours) {
        screen.selectTime.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Reads the "HH:mm" shown on the button and moves it by the given hours modulo 24. For
        // example, "00:30" with -1 gives (0 + 24 - 1) % 24 = 23.
        String[] hm = screen.selectTime.getText().toString().split(":");
        picker.updateTime((Integer.parseInt(hm[0]) + 24 + hours) % 24, Integer.parseInt(hm[1]));
        // Confirming the picker and idling makes the screen show the new time.
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void save(CreateReminderFradment screen) {
        MenuBuilder menu = (MenuBuilder) screen.toolbar.getMenu();
        // Saving is the toolbar item with that id, run as if tapped.
        menu.performItemAction(menu.findItem(R.id.applyFilterMenuItem), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The minutes of every reminder in the calendar, in order, joined by commas. */
    private String reminderMinutes() {
        StringBuilder minutes = new StringBuilder();
        // Sorted by minutes, so the result does not depend on insert order; with no reminders it
        // is an empty string.
        try (Cursor c = app.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, new String[]{"minutes"}, null, null, "minutes")) {
            while (c.moveToNext()) minutes.append(minutes.length() > 0 ? "," : "").append(c.getLong(0));
        }
        return minutes.toString();
    }

    private String eventOf(long eventId) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null, null, null)) {
            // Returns the event's title, or null once the event row is gone.
            return c.moveToFirst() ? c.getString(c.getColumnIndex("title")) : null;
        }
    }

    /** The full stars of a review row (quality, service, punctuality, recorrido). */
    private static int stars(View review, String row) {
        int full = 0;
        for (int i = 1; i <= 5; i++) {
            // The star ids are looked up by their names, e.g. "quality_rating_3", in the app's
            // package.
            int id = review.getResources().getIdentifier(row + "_rating_" + i, "id", "cl.recorrido.booking");
            ImageView star = review.findViewById(id);
            // A star counts as full when its drawable was created from the full-star resource.
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star_full) full++;
        }
        return full;
    }

    /** Test-only stand-in for the device's calendar provider: events and reminders rows, by id or selection. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * In-memory database; the test closes it when it is done.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, emptied when the provider goes away.
            db = SQLiteDatabase.create(null);
            // Table names match the first path segment of the calendar's events and reminders
            // URIs, so that segment picks the table.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, hasAlarm INTEGER, deleted INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)");
            return true;
        }

        private static boolean byId(Uri uri) {
            // A URI with more than one path segment ends with a row id, as "events/5".
            return uri.getPathSegments().size() > 1;
        }

        private static String where(Uri uri, String selection) {
            // For an id URI the caller's selection is replaced by a match on _id.
            return byId(uri) ? "_id = ?" : selection;
        }

        private static String[] args(Uri uri, String[] args) {
            // The id is the last path segment, so "events/5" gives the argument "5".
            return byId(uri) ? new String[]{uri.getLastPathSegment()} : args;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries the table named by the first segment, with no grouping.
            return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args(uri, args), null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row's id appended, as the app expects from an insert.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args(uri, args));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), args(uri, args));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are given, which is enough for the queries the tests make.
            return null;
        }
    }
}
