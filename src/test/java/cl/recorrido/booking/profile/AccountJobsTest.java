/*
 * Robolectric tests of the signed-in account screens opened from the search screen's drawer:
 * e-tickets, points and coupons, promotions, profile, password, frequent travelers and trip
 * cancellation policies. signedIn stores the test user's credentials and the wizard flag before
 * starting the app, and fromDrawer taps a drawer row and opens the activity that tap started. Many
 * checks ask the server again through doGet, login or cancelTicket instead of trusting the views.
 * Two nested ContentProvider classes answer the contacts and gallery queries the screens make. One
 * test points the API base URL at a local socket that accepts connections but never writes back,
 * so it can count requests.
 */
package cl.recorrido.booking.profile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.daimajia.swipe.SwipeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cl.recorrido.booking.AppTest;
import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.Nationality;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.Travelers;
import cl.recorrido.booking.models.UserProfile;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.CancelTicket;
import cl.recorrido.booking.models.booking.UserBookings;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.search.service.BookingService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.usertickets.TicketFragment;
import cl.recorrido.booking.util.settings.SettingSrv_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account jobs, each from the app's start as the test user through the drawer. */
public class AccountJobsTest extends AppTest {

    @Test
    public void eTicketsListAndOneWithItsQr() {
        BaseActivity tickets = openFromDrawer(R.string.nav_tickets);
        RecyclerView list = tickets.findViewById(R.id.listTickets);
        // Waiting for more than one item lets the list finish loading before its exact count is
        // asserted.
        waitUntil("tickets", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        assertEquals(3, list.getAdapter().getItemCount()); // the two seats of the next trip and the info card
        layout(list);
        // Tapping the first row opens that ticket in its own fragment, whose list holds the QR
        // code.
        list.getChildAt(0).performClick();
        waitUntil("the ticket", () -> active(tickets) instanceof TicketFragment);
        RecyclerView one = active(tickets).getView().findViewById(R.id.listTickets);
        layout(one);
        ImageView qr = one.getChildAt(0).findViewById(R.id.ticket_qr_code);
        assertEquals(96, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth()); // the stand-in's QR image
    }

    @Test
    public void pointsAndCoupons() {
        BaseActivity points = openFromDrawer(R.string.nav_points);
        TextView counter = points.findViewById(R.id.current_status_points);
        // The counter text is polled until the loaded total of 150 shows.
        waitUntil("points", () -> counter.getText().toString().contains("150"));
        RecyclerView coupons = points.findViewById(R.id.listCoupons);
        waitUntil("coupons", () -> coupons.getAdapter() != null);
        assertEquals(1, coupons.getAdapter().getItemCount());
        // a trip cancelled for a coupon: back on the screen the new coupon is listed
        BookedTickets booking = null;
        // Keeps the last booking whose first ticket may be cancelled; if none can, booking stays
        // null and the next line fails.
        for (BookedTickets b : RecorridoAPIService_.getInstance_(app).doGet(UserBookings.class).getBookings()) {
            if (b.getTickets().get(0).isCancellationAllowed()) booking = b;
        }
        // Cancelling with the via_coupon option must return a coupon, which the points screen
        // lists after it resumes.
        CancelTicket cancel = BookingService_.getInstance_(app).cancelTicket(booking.getToken(), booking.getTickets().get(0).getId(), 4, "", null, null, null, null, null, "via_coupon");
        assertNotNull(cancel.getCoupon());
        // Pausing and resuming the activity mimics returning to the screen, which reloads the
        // coupons from 1 to 2.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(points);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(points);
        waitUntil("the new coupon", () -> coupons.getAdapter().getItemCount() == 2);
    }

    @Test
    public void promotionsMarkedNewUntilSeen() {
        BaseActivity search = signedIn();
        // Before the promotions screen is visited, its drawer row shows the new label.
        assertEquals(View.VISIBLE, drawerRow(search, R.string.nav_promo).findViewById(R.id.newLabel).getVisibility());
        BaseActivity promos = fromDrawer(search, R.string.nav_promo);
        ListView list = promos.findViewById(R.id.listForPromo);
        waitUntil("promotions", () -> list.getAdapter() != null);
        layout(list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Welcome coupon", ((TextView) list.getChildAt(1).findViewById(R.id.promo_header)).getText().toString());
        // Returning to search through the drawer builds a new search activity, whose drawer must
        // now hide the new label.
        search = fromDrawer(promos, R.string.nav_search);
        assertEquals(View.GONE, drawerRow(search, R.string.nav_promo).findViewById(R.id.newLabel).getVisibility());
    }

    @Test
    public void profileEditedWithPicturesAndSavedOnTheServer() throws Exception {
        // Granted so the app may read the picked picture's file path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BaseActivity profile = openFromDrawer(R.string.nav_account);
        EditText last = profile.findViewById(R.id.userLastName);
        waitUntil("the profile", () -> "Pérez".equals(last.getText().toString()));
        last.setText("Soto");
        profile.findViewById(R.id.userBirthDate).performClick();
        waitUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March and the server must store 1990-03-07,
        // while the field shows the day first, as "7 ...".
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView birth = profile.findViewById(R.id.userBirthDate);
        waitUntil("the date", () -> birth.getText().toString().startsWith("7 "));
        Spinner nationality = profile.findViewById(R.id.userNationality);
        for (int i = 0; i < nationality.getCount(); i++) {
            // Selects the spinner position whose Nationality code is AR; no match leaves the
            // selection unchanged.
            if ("AR".equals(((Nationality) nationality.getItemAtPosition(i)).getCode())) nationality.setSelection(i);
        }
        // avatar: a photo from the camera
        profile.findViewById(R.id.profilePicture).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The camera's reply carries a 60 by 60 bitmap in the "data" extra, as the image capture
        // result does.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
        // header picture: one from the gallery
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 200 by 100 PNG is written to the cache directory so the gallery provider can
            // return a real file path.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        ImageView header = profile.findViewById(R.id.profileBackgroundPicture);
        header.performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Bitmap shown = ((BitmapDrawable) header.getDrawable()).getBitmap();
        assertEquals(header.getWidth(), shown.getWidth()); // the picked picture, cut to the header's size

        profile.findViewById(R.id.save_btn).performClick();
        // The save is confirmed by the profile_changed dialog; dialogText returns null until one
        // exists, so the wait keeps polling.
        waitUntil("saved", () -> profile.getString(R.string.profile_changed).equals(dialogText()));
        UserProfile saved = RecorridoAPIService_.getInstance_(app).doGet(UserProfile.class);
        assertEquals("Soto", saved.getLastName());
        assertEquals("1990-03-07", saved.getBirthday());
        assertEquals("AR", saved.getNationality());
        // The uploaded avatar must be stored as a URL under the API's base URL and /avatars/.
        assertTrue(saved.getAvatar().startsWith(api.getBaseUrl() + "/avatars/"));
    }

    @Test
    public void passwordChangedAfterAWrongCurrentOne() {
        BaseActivity profile = openFromDrawer(R.string.nav_account);
        // The button is only waited for while it is hidden, since it becomes visible only after
        // the profile has loaded.
        waitUntil("the password button", () -> profile.findViewById(R.id.password_btn).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.password_btn).performClick();
        waitUntil("the password screen", () -> active(profile) instanceof PasswordFragment);
        PasswordFragment screen = (PasswordFragment) active(profile);
        changePassword(screen, "wrong1", "newpass1");
        // The wrong current password must bring the server's own message in a dialog.
        waitUntil("the server's message", () -> "The current password is not correct.".equals(dialogText()));
        changePassword(screen, "secret123", "newpass1");
        // A successful change stores the new password in preferences, and the server login with it
        // must succeed.
        waitUntil("the saved password", () -> "newpass1".equals(RecorridoApp.getPreferences().getString("password", null)));
        assertTrue(AuthentificationSetvice_.getInstance_(app).login("test@example.com", "newpass1").getStatus().isSuccessful());
    }

    /**
     * Fills current, new and confirmation, with the confirmation equal to the new password, then
     * runs the toolbar's save menu item directly.
     */
    private static void changePassword(PasswordFragment screen, String current, String password) {
        View v = screen.getView();
        ((EditText) v.findViewById(R.id.passwordCurrent)).setText(current);
        ((EditText) v.findViewById(R.id.passwordNew)).setText(password);
        ((EditText) v.findViewById(R.id.passwordNewConfirm)).setText(password);
        ((Toolbar) v.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.option_save, 0);
    }

    @Test
    public void frequentTravelersNewFromContactsEditedDeletedOnTheServer() {
        // Contacts can only be read with this permission, and the provider answers the
        // com.android.contacts authority.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        BaseActivity profile = openFromDrawer(R.string.nav_account);
        RecyclerView list = profile.findViewById(R.id.list);
        // Luis Pérez is the traveler already on the server, listed once syncing ends.
        waitUntil("the synced traveler", () -> travelerRow(list, "Luis Pérez") != null);
        // new
        travelerRow(list, null).findViewById(R.id.btn_new).performClick();
        // A null name in travelerRow means the buttons row, which has no nameText.
        saveNewTraveler(profile, "Jorge", "Rojas", "9.876.543-3");
        waitUntil("the new traveler", () -> travelerRow(list, "Jorge Rojas") != null);
        // from the contacts
        travelerRow(list, null).findViewById(R.id.btn_address).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Returns a picked phone URI; the app then reads the contact's name, phone and address
        // from the Contacts provider.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
        // The names are left null so the form keeps those filled from the contact, and only the
        // RUT is typed.
        saveNewTraveler(profile, null, null, "15.432.109-8");
        waitUntil("the contact", () -> travelerRow(list, "Marta Díaz") != null);
        // edit
        ((SwipeLayout) travelerRow(list, "Luis Pérez").findViewById(R.id.swipeLayout)).getSurfaceView().performClick();
        waitUntil("the traveler", () -> active(profile) instanceof TravelerEditFragment);
        View edit = active(profile).getView();
        ((EditText) edit.findViewById(R.id.passenger_last_name)).setText("Pinto");
        edit.findViewById(R.id.save_btn).performClick();
        // delete
        waitUntil("the edited traveler", () -> remoteTravelers().contains("Luis Pinto"));
        // bottom_wrapper is the part of the swipe row behind the surface; clicking it deletes that
        // traveler on the server.
        travelerRow(list, "Jorge Rojas").findViewById(R.id.bottom_wrapper).performClick();
        waitUntil("the deletion", () -> !remoteTravelers().contains("Jorge Rojas"));
        // Sorted "first last phone" strings: Jorge Rojas is gone and the edited and contact
        // travelers remain.
        assertEquals("[Luis Pinto +56987654321, Marta Díaz +56987654321]", remoteTravelers());
    }

    /** A second tap on save while the new traveler is being sent sends nothing more. */
    @Test
    public void newTravelerSentOnceWhileTheServerAnswersSlowly() throws Exception {
        BaseActivity profile = openFromDrawer(R.string.nav_account);
        RecyclerView list = profile.findViewById(R.id.list);
        waitUntil("the synced traveler", () -> travelerRow(list, "Luis Pérez") != null);
        travelerRow(list, null).findViewById(R.id.btn_new).performClick();
        waitUntil("the new traveler form", () -> active(profile) instanceof TravelerNewFragment);
        ((RadioButton) active(profile).getView().findViewById(R.id.traveler_radio_passport)).setChecked(true);
        // Lets the radio change settle before the server address is switched.
        settle();
        // Port 0 picks a free loopback port, and the try block closes the socket when the test
        // ends.
        try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            List<Socket> sent = Collections.synchronizedList(new ArrayList<>());
            // Only accepts and keeps the connections, never answering, so each save request hangs;
            // close makes accept throw and ends the thread.
            new Thread(() -> {
                try {
                    while (true) sent.add(slow.accept());
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            // Points the API at the local socket, so the next request from the app reaches it.
            SettingSrv_.getInstance_(app).save("api_base_url", "http://127.0.0.1:" + slow.getLocalPort());
            saveNewTraveler(profile, "Jorge", "Rojas", "AB123456");
            waitUntil("the first request", () -> sent.size() == 1);
            // The second save comes while the first request still waits for an answer.
            saveNewTraveler(profile, "Jorge", "Rojas", "AB123456");
            // Waits 1.5 seconds of wall-clock time, giving a second request time to connect,
            // before exactly one connection is asserted.
            long end = System.currentTimeMillis() + 1500;
            waitUntil("a moment", () -> System.currentTimeMillis() > end);
            assertEquals(1, sent.size());
            // Closes the accepted connections so the hanging requests end.
            for (Socket s : sent) s.close();
        }
    }

    @Test
    public void cancellationPoliciesOfTheTripsOperator() {
        BaseActivity trips = openFromDrawer(R.string.nav_trips);
        // The trips list is polled until it exists and has loaded at least one item.
        waitUntil("the next trips", () -> trips.findViewById(R.id.listTrips) != null
                && ((RecyclerView) trips.findViewById(R.id.listTrips)).getAdapter() != null
                && ((RecyclerView) trips.findViewById(R.id.listTrips)).getAdapter().getItemCount() > 0);
        RecyclerView next = trips.findViewById(R.id.listTrips);
        layout(next);
        next.getChildAt(0).performClick();
        waitUntil("the trip", () -> trips.findViewById(R.id.trip_cancel_policy) != null);
        trips.findViewById(R.id.trip_cancel_policy).performClick();
        waitUntil("the policies", () -> trips.findViewById(R.id.listConditions) != null);
        RecyclerView conditions = trips.findViewById(R.id.listConditions);
        layout(conditions);
        // Tapping the operator's row expands its conditions, so the list is laid out again before
        // the new rows are searched.
        View operator = rowWithText(conditions, "Andes Sur");
        operator.performClick();
        layout(conditions);
        assertNotNull(rowWithText(conditions, "Cancellations up to 4 hours before departure."));
    }

    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.cnds_tv);
            // Conditions rows and operator rows show their text in different views, so cnds_tv is
            // tried before cancellation_text.
            if (tv == null) tv = list.getChildAt(i).findViewById(R.id.cancellation_text);
            // Compared trimmed, so spaces around the text are ignored; null is returned when no
            // row matches.
            if (tv != null && tv.getText().toString().trim().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    private void saveNewTraveler(BaseActivity act, String first, String last, String rut) {
        // Waits for the form, which appears only after the new traveler or contact request has
        // been handled.
        waitUntil("the new traveler form", () -> active(act) instanceof TravelerNewFragment);
        View form = active(act).getView();
        if (first != null) ((EditText) form.findViewById(R.id.passenger_first_name)).setText(first);
        // A null name leaves that field as it is, so fields filled from a contact stay.
        if (last != null) ((EditText) form.findViewById(R.id.passenger_last_name)).setText(last);
        ((EditText) form.findViewById(R.id.passenger_identification)).setText(rut);
        ((Toolbar) form.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.option_save, 0);
    }

    /** The row showing that name, or the buttons row for null. */
    private static View travelerRow(RecyclerView list, String name) {
        // Laid out first because rows exist only after layout, and the list may have changed since
        // the last call.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.nameText);
            // With a null name the first row without a nameText view is the match; otherwise the
            // row's text must equal the name exactly.
            if (name == null ? text == null : text != null && name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private String remoteTravelers() {
        List<String> names = new ArrayList<>();
        // Asked from the server, so it shows what was saved rather than what the list displays.
        for (Traveler t : RecorridoAPIService_.getInstance_(app).doGet(Travelers.class).getFrequentTravelers()) {
            names.add(t.getFirstName() + " " + t.getLastName() + " " + t.getPhone());
        }
        // Sorted so the result does not depend on the server's order.
        Collections.sort(names);
        return names.toString();
    }

    /** The device's contacts: one person with a mobile number and an address. */
    public static class Contacts extends Gallery {
        /**
         * The last path segment picks the row: "phones" gets a mobile number, "postals" an
         * address, and any other URI, such as the picked /phones/1, the name Marta Díaz.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Column names follow ContactsContract's data columns: data1 holds the phone number,
            // data2 its type or the given name, data3 the family name, data4 the street and data7
            // the city.
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "contact_id", "data1", "data2", "data3", "data4", "data7"});
            String kind = uri.getLastPathSegment();
            // The same contact_id of 7 in every row ties number, address and name to one person.
            c.addRow(kind.equals("phones") ? new Object[]{null, 7, "+56987654321", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, null, null}
                    : kind.equals("postals") ? new Object[]{null, 7, null, null, null, "Los Leones 50", "Santiago"}
                    : new Object[]{"Marta Díaz", 7, null, "Marta", "Díaz", null, null});
            return c;
        }
    }

    /** The device's gallery: one picture, upright. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates sees the path the test sets before
         * registering it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor uses the columns the caller asked for and holds one row.
            MatrixCursor c = new MatrixCursor(columns);
            // When the first requested column is MediaStore's DATA the row holds the file path;
            // otherwise it holds 0.
            c.addRow(new Object[]{columns[0].equals(MediaStore.Images.Media.DATA) ? path : 0});
            return c;
        }

        /**
         * The remaining operations are inert, and Contacts inherits them.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it has no message view, so the callers' equals checks
        // simply stay false.
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static Fragment active(BaseActivity act) {
        return act.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
    }

    private static void layout(View v) {
        // A fixed, exact 800 by 3000 size makes lists create their rows without a real window.
        v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 800, 3000);
    }

    /** Starts the app signed in as the test user and opens a drawer item's screen. */
    private BaseActivity openFromDrawer(int label) {
        // Each call starts a new app, so tests do not share screens.
        return fromDrawer(signedIn(), label);
    }

    /** Starts the app signed in as the test user: the search screen. */
    private BaseActivity signedIn() {
        // Marks the wizard as shown, so the start goes straight to the search screen.
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        // commit writes the credentials before the app starts and signs in with them.
        RecorridoApp.getPreferences().edit().putString("email", "test@example.com").putString("password", "secret123").commit();
        BaseActivity search = open(startApp());
        settle();
        return search;
    }

    private static BaseActivity fromDrawer(BaseActivity act, int label) {
        // Clicks the row's container, then closes the drawer without animation so the next screen
        // opens from a settled state.
        drawerRow(act, label).findViewById(R.id.rowContainer).performClick();
        ((DrawerLayout) act.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        return open(nextStarted(act));
    }

    /** Opens the drawer and finds the row with that label. */
    private static View drawerRow(BaseActivity act, int label) {
        ((DrawerLayout) act.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        RecyclerView nav = act.findViewById(R.id.navRecycler);
        layout(nav);
        for (int i = 0; i < nav.getChildCount(); i++) {
            View row = nav.getChildAt(i);
            // Returns the whole row; fails with an AssertionError when no row shows the label.
            if (act.getString(label).equals(((TextView) row.findViewById(R.id.rowText)).getText().toString())) return row;
        }
        throw new AssertionError("no drawer item " + act.getString(label));
    }
}
