/*
 * Drives the app's start and shell screens from the launcher intent against a local API server,
 * one JUnit test per job. Each test saves settings or login preferences first, then calls startApp
 * or builds SplashAct_ under Robolectric and checks which activity comes next, what the drawer
 * shows, or which dialog and notification appear. The private helpers below the tests open the
 * drawer, run its slide to the end, find rows by their label and tap them. They also advance the
 * main looper by fixed amounts of time. The tests share the app, the api server and the saved
 * settings through AppTest.
 */
package cl.recorrido.booking.shell;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import apistub.ApiServer;
import cl.recorrido.booking.AppTest;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.SplashAct_;
import cl.recorrido.booking.UpdateReceiver_;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.feedback.FeedbackAct_;
import cl.recorrido.booking.help.HelpAct_;
import cl.recorrido.booking.help.topics.canceltickets.CancelTicketsPagerFragment_;
import cl.recorrido.booking.login.LoginAct_;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.UserBookings;
import cl.recorrido.booking.profile.ProfileAct_;
import cl.recorrido.booking.promotion.PromoAct_;
import cl.recorrido.booking.search.SearchAct_;
import cl.recorrido.booking.service.NotificationService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.service.RecorridoFirebaseMessagingService_;
import cl.recorrido.booking.usertickets.TicketsAct_;
import cl.recorrido.booking.userpoints.PointsAct_;
import cl.recorrido.booking.usertrips.TripsAct_;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.SettingSrv_;
import cl.recorrido.booking.wizard.WizardAct_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and shell jobs, each from the launcher activity against the API stand-in. */
public class ShellJobsTest extends AppTest {

    /**
     * The e-mail saved as a login by startAsUser and read back from the drawer header.
     */
    private static final String EMAIL = "test@example.com";

    // ----- start

    @Test
    public void s1_wizardShownBefore_opensSearch() {
        // Saving the wizard flag makes the start skip the wizard, so the intent that startApp
        // returns names search. s5 saves no flag and gets the wizard instead.
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        assertEquals(SearchAct_.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void s1_savedCredentials_logInAndDrawerShowsUser() {
        SearchAct_ search = startAsUser();
        // Saved credentials alone must be enough for the start to open a session before search
        // shows.
        assertTrue(RecorridoAPIService_.getInstance_(app).isSessionActive());
        assertEquals(EMAIL, ((TextView) search.findViewById(R.id.drawerEmail)).getText().toString());
        // The end-session row only appears for a signed-in user; s3 checks that a guest gets null
        // here.
        assertNotNull(row(search, R.string.nav_end_session));
    }

    @Test
    public void s1_staleEmailLoginAndSocialMarker_goesOnAsGuest() {
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        // The password differs from the "secret123" that startAsUser uses, and a social-login
        // marker is saved too. The start must still reach search, but with no session open.
        RecorridoApp.getPreferences().edit().putString("email", EMAIL).putString("password", "changed-elsewhere")
                .putString("social_login", "facebook").commit();
        assertEquals(SearchAct_.class.getName(), startApp().getComponent().getClassName());
        assertFalse(RecorridoAPIService_.getInstance_(app).isSessionActive());
    }

    @Test
    public void s1_apiUnreachableAndNothingCached_showsEssentialDataDialog() {
        // Points the API at an address the test name calls unreachable. With a fresh database
        // nothing is cached, so the splash has no data to fall back on.
        SettingSrv_.getInstance_(app).save("api_base_url", "http://127.0.0.1:1");
        assertEssentialDataDialog(Robolectric.buildActivity(SplashAct_.class, launcher()).setup().get());
    }

    @Test
    public void s1_offlineWithInfosButNoTermsCached_showsEssentialDataDialog() {
        // A first start fills the cache, and settle lets its writes finish before a row is
        // removed.
        startApp();
        settle();
        // The cache keys its rows by the decimal hash code of a name, so only the terms row is
        // deleted and the other cached data stays.
        DatabaseHelper_.getInstance_(app).getWritableDatabase().delete("cachedData", "key=?", new String[]{String.valueOf("TermsAndConditions+".hashCode())});
        // A null active network makes the second splash treat the device as offline, so it must
        // rely on the cache, which now lacks the terms.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEssentialDataDialog(Robolectric.buildActivity(SplashAct_.class, launcher()).setup().get());
    }

    /**
     * Shared ending of both essential-data tests: waits for the dialog, checks its message, then
     * confirms it. Confirming must finish the splash without starting any other activity.
     */
    private void assertEssentialDataDialog(Activity splash) {
        waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.essential_data_missed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's handler runs on the main looper, so it is idled before the splash is
        // checked.
        idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // ----- deep links

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    public void s2_operatorLink_showsOperatorLogoAndBackgroundOnSplash() {
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.booking.example/es/andes-sur-pasajes"));
        // The manifest's filter must resolve this operator link to the splash as the first
        // handler.
        assertEquals(SplashAct_.class.getName(), handlers(link).get(0).activityInfo.name);
        // the site's home links are not the app's: the splash reads links under /es/ and /en/ only
        for (String home : new String[]{"https://www.booking.example/es", "https://www.booking.example/en", "https://www.booking.example/es?utm=x"}) {
            assertTrue(home, handlers(new Intent(Intent.ACTION_VIEW, Uri.parse(home))).isEmpty());
            // handed to the splash by name, such a link opens the app with no search values
            Intent opened = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse(home)));
            // The extra is present but empty, so its length is 0 rather than the array being null.
            assertEquals(0, opened.getStringArrayExtra("WEBSEARCHURL_PARAMS_NAME").length);
        }
        // setClass makes the link explicit, so the splash gets the same data that the manifest
        // filter would pass it.
        SplashAct_ splash = Robolectric.buildActivity(SplashAct_.class, link.setClass(app, SplashAct_.class)).setup().get();
        Intent next = nextStarted(splash);
        // the stand-in draws an operator's icon and picture in its colour (Andes Sur: #1565C0)
        assertEquals(0xFF1565C0, pixel(splash.findViewById(R.id.splashLogo)));
        assertEquals(0xFF1565C0, pixel(splash.findViewById(R.id.splashBg)));
        assertEquals(SearchAct_.class.getName(), next.getComponent().getClassName());
        // The first search value is the path segment that follows the language prefix.
        assertEquals("andes-sur-pasajes", next.getStringArrayExtra("WEBSEARCHURL_PARAMS_NAME")[0]);
    }

    /** The activities that the manifest's filters open for the intent. */
    private List<ResolveInfo> handlers(Intent intent) {
        // Flags of 0 return every matching activity, so an empty list means no filter accepts the
        // link.
        return app.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Reads the top-left pixel; it requires an ImageView holding a BitmapDrawable, and any other
     * drawable fails the cast.
     */
    private static int pixel(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void s2_helpLink_opensHelpAtItsSection() {
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        Intent next = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.booking.example/es/ayuda/anular")));
        assertEquals(HelpAct_.class.getName(), next.getComponent().getClassName());
        // The splash names the section to show by the fragment's class name, carried in an extra.
        assertEquals(CancelTicketsPagerFragment_.class.getName(), next.getStringExtra("extraShowHelpSection"));
        HelpAct_ help = open(next);
        // The section appears only after HelpAct_ creates it, hence the wait for the fragment
        // tagged ACTIVE_FRAGMENT.
        waitUntil("the cancel section", () -> help.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT") instanceof CancelTicketsPagerFragment_);
    }

    // ----- drawer

    @Test
    public void s3_drawerItemsOpenTheirActivities() {
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        SearchAct_ search = open(startApp());
        // choose checks that nothing starts while the drawer is open and returns the class started
        // once it has closed.
        assertEquals(ProfileAct_.class.getName(), choose(search, R.string.nav_account));
        assertEquals(TripsAct_.class.getName(), choose(search, R.string.nav_trips));
        assertEquals(TicketsAct_.class.getName(), choose(search, R.string.nav_tickets));
        assertEquals(PointsAct_.class.getName(), choose(search, R.string.nav_points));
        assertEquals(PromoAct_.class.getName(), choose(search, R.string.nav_promo));
        assertEquals(HelpAct_.class.getName(), choose(search, R.string.nav_help));
        // Help is opened on its own so the search item is also tried from a screen other than
        // search.
        HelpAct_ help = open(new Intent(search, HelpAct_.class));
        assertEquals(SearchAct_.class.getName(), choose(help, R.string.nav_search));
        // a guest: the header offers login, and there is no "end session"
        assertNull(row(search, R.string.nav_end_session));
        DrawerLayout drawer = search.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        // Tapping the header as a guest must close the drawer and then start login.
        search.findViewById(R.id.emailLyt).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(LoginAct_.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void s3_noPromotionsOnTheServer_noPromotionsItem() throws Exception {
        // Reads the server's data file, empties its promotions list and writes the result to a
        // temporary file deleted when the JVM exits.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/api/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        data.add("promotions", new JsonArray());
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The running server is stopped and replaced so the edited data is served.
        api.stop();
        // The property is set only around ApiServer.start, where the edited file has to be picked
        // up.
        System.setProperty("apistub.data", file.getPath());
        api = ApiServer.start(0);
        System.clearProperty("apistub.data");
        // The new server's base URL is read back from it and saved, so the app calls this server
        // and not the stopped one.
        SettingSrv_.getInstance_(app).save("api_base_url", api.getBaseUrl());
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");

        SearchAct_ search = open(startApp());
        assertNotNull(row(search, R.string.nav_help));
        // With no promotions the promotions row is left out, while other rows such as help remain.
        assertNull(row(search, R.string.nav_promo));
    }

    @Test
    public void s3_reviewAsksFirst() {
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        SearchAct_ search = open(startApp());
        clickRow(search, R.string.nav_review);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.review_question), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Tapping the review item only asks the question; no activity starts before the dialog is
        // answered.
        assertNull(shadowOf(search).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive answer opens the store link with ACTION_VIEW.
        assertEquals(app.getString(R.string.google_play_link), store.getDataString());
        clickRow(search, R.string.nav_review);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative answer leads to the feedback screen instead of the store.
        assertEquals(FeedbackAct_.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void s3_endSession_logsOutAndHeaderOffersLogin() {
        SearchAct_ search = startAsUser();
        clickRow(search, R.string.nav_end_session);
        // Logout finishes asynchronously, so the test waits until both the session flag and the
        // drawer row have changed.
        waitUntil("the logout", () -> !RecorridoAPIService_.getInstance_(app).isSessionActive()
                && row(search, R.string.nav_end_session) == null);
        assertEquals(app.getString(R.string.action_start_session_registration),
                ((TextView) search.findViewById(R.id.drawerEmail)).getText().toString());
        // Ending the session must also remove the saved e-mail and password, so the next start
        // does not log in again.
        assertFalse(RecorridoApp.getPreferences().contains("email"));
        assertFalse(RecorridoApp.getPreferences().contains("password"));
    }

    // ----- trip alert

    @Test
    public void s4_tripAlert_notifiesAndOpensTheTrip() throws Exception {
        startAsUser();
        // Fetches the user's bookings straight from the API service and fails with the server's
        // error and message if the call was refused.
        UserBookings bookings = RecorridoAPIService_.getInstance_(app).doGet(UserBookings.class);
        assertTrue(bookings.getStatus().getError() + " " + bookings.getStatus().getMessage(), bookings.getStatus().isSuccessful());
        BusSchedule trip = null;
        for (BookedTickets booking : bookings.getBookings()) {
            BusSchedule s = booking.getOutboundBusSchedule();
            // Keeps the last booking whose outbound departure is still ahead; past trips would
            // give an alarm in the past.
            if (s != null && Utils.parseLongDate(s.getDepartsAt()).getTime() > System.currentTimeMillis()) trip = s;
        }
        assertNotNull(trip);
        // What a paid booking does (BookingSeatsFragment.paid; the booking itself is the B jobs' test).
        NotificationService_.getInstance_(app).addAlertNotification(trip);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set 6 hours before departure; for an 18:00 departure that is 12:00. The L
        // suffix makes the multiplication use long arithmetic.
        assertEquals(Utils.parseLongDate(trip.getDepartsAt()).getTime() - 6 * 3600 * 1000L, alarm.triggerAtTime);
        // Firing the pending intent by hand stands in for the alarm; idle then runs the work it
        // posts.
        alarm.operation.send();
        idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(app.getString(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        // The notification text names the trip's bus operator.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(trip.getBusOperator()));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashAct_.class.getName(), tap.getComponent().getClassName());
        // A tap opens the splash carrying the schedule id, with -1 as the default when it is
        // missing.
        assertEquals(trip.getId(), tap.getLongExtra("BUS_SCHEDULE_ID", -1));
        Intent next = startApp(tap);
        assertEquals(trip.getId(), next.getLongExtra("BUS_SCHEDULE_ID", -1));
        Activity search = open(next);
        // Search passes the id on by starting my trips with it, so the alert ends on that trip.
        Intent trips = nextStarted(search);
        assertEquals(TripsAct_.class.getName(), trips.getComponent().getClassName());
        assertEquals(trip.getId(), trips.getLongExtra("BUS_SCHEDULE_ID", -1));
        open(trips);
    }

    // ----- push message

    @Test
    public void s5_pushMessages_showNotificationsThatEachOpenTheApp() throws Exception {
        for (String title : new String[]{"Ofertas de verano", "Ofertas de invierno"}) {
            Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("gcm.notification.title", title)
                    .putExtra("gcm.notification.body", "Pasajes al sur con descuento.")
                    .putExtra("from", "1234");
            // Each message goes through a newly created service instance and one start command.
            Robolectric.buildService(RecorridoFirebaseMessagingService_.class, message).create().startCommand(0, 1);
            Thread.sleep(5); // each message comes at its own moment
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Two messages give two notifications, so the second does not replace the first.
        assertEquals(2, posted.size());
        assertEquals("Pasajes al sur con descuento.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        for (Notification n : posted) {
            n.contentIntent.send(); // a tap
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(SplashAct_.class.getName(), tap.getComponent().getClassName());
            // This test saves no wizard flag, so a tap leads through the splash to the wizard.
            assertEquals(WizardAct_.class.getName(), startApp(tap).getComponent().getClassName());
        }
    }

    // ----- app update

    @Test
    public void s6_update_clearsBannerSettingsAndCachedData() throws Exception {
        startApp();
        SettingSrv_ settings = SettingSrv_.getInstance_(app);
        settings.save("rating_banner_closed", "true");
        settings.save("feedback_pages_counter", 3);
        // The first start must have cached something, or the clearing below would prove nothing.
        assertTrue(cachedRows() > 0);

        Intent other = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other"));
        // Another package's update reaches no receiver of this app, as the manifest filter matches
        // this package only.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(other, 0).isEmpty()); // another app's update
        deliverUpdateOf(app.getPackageName());
        assertEquals(0, cachedRows());
        assertFalse(settings.contains("rating_banner_closed"));
        assertFalse(settings.contains("feedback_pages_counter"));
        // After the update the start still reaches search and fills the emptied cache again.
        assertEquals(SearchAct_.class.getName(), startApp().getComponent().getClassName());
        assertTrue(cachedRows() > 0);
    }

    /** The system's PACKAGE_REPLACED broadcast, handed to the receivers the manifest declares for it. */
    private void deliverUpdateOf(String packageName) throws Exception {
        Intent update = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName));
        // Resolving through the package manager checks the manifest's filter rather than naming
        // the receiver directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(update, 0);
        assertEquals(1, receivers.size());
        assertEquals(UpdateReceiver_.class.getName(), receivers.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, update);
        // Work the receiver posts runs only when the looper is idled.
        idle();
    }

    // ----- helpers

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private long cachedRows() {
        // Lets pending cache writes finish so that the count is stable.
        settle();
        return DatabaseUtils.queryNumEntries(DatabaseHelper_.getInstance_(app).getReadableDatabase(), "cachedData");
    }

    /** A registered user whose e-mail login was saved: the app starts and reaches search. */
    private SearchAct_ startAsUser() {
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        // "secret123" is the password the server accepts; s1 stores a different one to get a
        // failed login.
        RecorridoApp.getPreferences().edit().putString("email", EMAIL).putString("password", "secret123").commit();
        Intent next = startApp();
        assertEquals(SearchAct_.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private static void idle() {
        // Advances main-looper time by 2 seconds, so tasks posted with delays up to that run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The drawer row with the label, or null. */
    private static View row(Activity activity, int label) {
        RecyclerView list = activity.findViewById(R.id.navRecycler);
        // RecyclerView creates child rows only after a measure and layout; an 800 by 2000 pixel
        // box is large enough for every drawer row.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        String text = activity.getString(label);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (text.equals(((TextView) child.findViewById(R.id.rowText)).getText().toString())) {
                // Returns the row's container, which is the view that takes the click, not the
                // label.
                return child.findViewById(R.id.rowContainer);
            }
        }
        return null;
    }

    /** Opens the drawer and taps the item's row. */
    private static void clickRow(Activity activity, int label) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        settle(drawer);
        // Fails early if the drawer did not open, since the row would not be tapped otherwise.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        View row = row(activity, label);
        // The label string is the message shown when the row is missing.
        assertNotNull(activity.getString(label), row);
        row.performClick();
    }

    /** Runs the drawer's slide to its end (Robolectric draws no frames, so computeScroll is called here). */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 20 ms give the slide 1.2 seconds of looper time before the final idle.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        idle();
    }

    /** Taps the drawer item and returns the class of the activity started once the drawer has closed. */
    private static String choose(Activity activity, int label) {
        clickRow(activity, label);
        // The item's activity must not start while the drawer is still open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Fails with the item's label if nothing started once the drawer closed.
        assertNotNull(activity.getString(label), next);
        return next.getComponent().getClassName();
    }
}
