/*
 * Runs each help topic from the app's start, past the wizard and through the drawer's help item,
 * against the ApiServer from AppTest. The tests share static steps. fromDrawer opens the drawer,
 * taps in it and returns the intent of the started screen. topic taps a row of the help list and
 * waits for the fragment tagged ACTIVE_FRAGMENT. filter and expandFirst drive the searchable
 * lists, and logIn fills the login screen. Lists are measured and laid out explicitly so their
 * rows exist as child views before getChildAt reads them.
 */
package cl.recorrido.booking.help;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cl.recorrido.booking.AppTest;
import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.common.CustomViewPagerAdapter;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.help.topics.addtional.QuestionsFragment;
import cl.recorrido.booking.help.topics.busstops.BusStopsFragment;
import cl.recorrido.booking.help.topics.canceltickets.CancelTicketsPagerFragment;
import cl.recorrido.booking.help.topics.changedate.ChangeTicketDateFragment;
import cl.recorrido.booking.help.topics.resend.ResendTicketFragment;
import cl.recorrido.booking.help.topics.terminals.TerminalsFragment;
import cl.recorrido.booking.login.LoginAct_;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.usertrips.TripFragment;
import cl.recorrido.booking.util.settings.SettingSrv_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help jobs, each from the app's start through the drawer's help item. */
public class HelpJobsTest extends AppTest {

    /** The next tab lists the stored bookings, the search tab finds one by e-mail and code, cancel through the trip screen. */
    @Test
    public void cancelTickets() {
        // The user is logged in before help opens; the next tab is then expected to show two
        // ticket rows.
        BaseActivity search = startSearch();
        logIn(search);
        HelpAct_ help = open(fromDrawer(search, v -> click(v, R.string.nav_help)));
        CancelTicketsPagerFragment pager = topic(help, 2, CancelTicketsPagerFragment.class);
        // Tab 0 of the pager is the next-tickets list and tab 1 the booking search. Both fragments
        // are taken from the adapter so their views can be read after the pager switches.
        Fragment next = ((CustomViewPagerAdapter) pager.pager.getAdapter()).getItem(0);
        Fragment found = ((CustomViewPagerAdapter) pager.pager.getAdapter()).getItem(1);
        waitUntil("the next tickets", () -> all(next.getView(), R.id.action_img).size() == 2);

        // The link in the next tab must move the pager to the search tab, item 1.
        next.getView().findViewById(R.id.open_seach_tickets).performClick();
        assertEquals(1, pager.pager.getCurrentItem());
        // An unknown code brings up the not-found header, seen as two help_call_text views.
        searchBooking(help, "NOPE000000");
        waitUntil("the not-found header", () -> all(found.getView(), R.id.help_call_text).size() == 2);
        String token = null;
        // The app's tables close the shared database after each call, so the test waits for
        // background calls to finish before reading the bookings. The token kept is that of the
        // last booking with exactly two tickets.
        settle();
        for (BookedTickets b : DatabaseHelper_.getInstance_(app).bookings.getAllEntries()) {
            if (b.getTickets().size() == 2) token = b.getToken();
        }
        searchBooking(help, token);
        waitUntil("the booking's tickets", () -> all(found.getView(), R.id.action_img).size() == 2);

        // Cancels the first ticket through the trip screen's cancel button, then the coupon option
        // and the coupon request in the dialogs that follow. A dialog holding cancel_ticket_result
        // marks the coupon as issued.
        all(found.getView(), R.id.action_img).get(0).performClick();
        waitUntil("the trip screen", () -> help.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT") instanceof TripFragment);
        View trip = help.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT").getView();
        trip.findViewById(R.id.cancel_ticket).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_ticket_generate_coupon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.generate_coupon).performClick();
        waitUntil("the coupon", () -> ShadowDialog.getLatestDialog().findViewById(R.id.cancel_ticket_result) != null);
        help.onBackPressed();
        // After going back, both the search results and the next tab must drop from two ticket
        // rows to one.
        waitUntil("the lists without the ticket", () -> all(found.getView(), R.id.action_img).size() == 1
                && all(next.getView(), R.id.action_img).size() == 1);
    }

    /** Without a session the header leads to the login, then a ticket is sent again. */
    @Test
    public void resendTicketAfterLogin() {
        HelpAct_ help = openHelp();
        // Row 4 of the help list opens the resend topic. Without a session its list holds two
        // rows, and the first carries the login button.
        ResendTicketFragment topic = topic(help, 4, ResendTicketFragment.class);
        RecyclerView list = topic.getView().findViewById(R.id.list);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.init_session).performClick();
        // The login is started for a result with request code 7. Its result is handed back to help
        // with receiveResult, as the system would deliver it.
        ShadowActivity.IntentForResult login = shadowOf(help).getNextStartedActivityForResult();
        assertEquals(7, login.requestCode);
        LoginAct_ act = open(login.intent);
        logIn(act);
        shadowOf(help).receiveResult(login.intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        // With a session the list grows to four rows. It is laid out again so the new rows exist
        // before row 1's resend icon is tapped.
        waitUntil("the tickets", () -> list.getAdapter().getItemCount() == 4);
        layout(list);
        list.getChildAt(1).findViewById(R.id.action_img).performClick();
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(help.getString(R.string.resend_email_has_been_send_msg), dialogMessage());
    }

    /** The change-date policy of an operator, found with the name filter. */
    @Test
    public void changeDatePolicyPerOperator() {
        HelpAct_ help = openHelp();
        ChangeTicketDateFragment topic = topic(help, 3, ChangeTicketDateFragment.class);
        // Typing "cos" must leave a single group; the policy is its first child's info text, read
        // after expanding it.
        RecyclerView list = filter(topic, R.id.data_list, "cos");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Date changes at the ticket office only.", expandFirst(list, R.id.info));
    }

    /** The terminals of a city, found with the filter, and the map link. */
    @Test
    public void terminalsPerCity() {
        HelpAct_ help = openHelp();
        TerminalsFragment topic = topic(help, 5, TerminalsFragment.class);
        RecyclerView list = filter(topic, R.id.data_list, "valp");
        assertEquals(1, list.getAdapter().getItemCount());
        expandFirst(list, R.id.info);
        // Row 1 is the first child of the expanded group, and its link must start a view intent.
        View row = list.getChildAt(1);
        assertEquals("Terminal Rodoviario", ((TextView) row.findViewById(R.id.info)).getText().toString());
        row.findViewById(R.id.link).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
    }

    /** An operator's bus-stop phone, dialled from the list. */
    @Test
    public void operatorsBusStopPhones() {
        HelpAct_ help = openHelp();
        BusStopsFragment topic = topic(help, 6, BusStopsFragment.class);
        RecyclerView list = filter(topic, R.id.data_list, "andes");
        // Here the expanded child's link text is the phone number, and tapping it must start a
        // dial intent with that number as a tel: URI.
        assertEquals("+56 2 2000 1001", expandFirst(list, R.id.link));
        list.getChildAt(1).findViewById(R.id.link).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+56 2 2000 1001", dial.getDataString());
    }

    /** A question sent through the contact form clears the form and confirms. */
    @Test
    public void askAQuestion() {
        HelpAct_ help = openHelp();
        QuestionsFragment topic = topic(help, 7, QuestionsFragment.class);
        View form = topic.getView();
        // Filling all four fields and sending brings a confirmation dialog, and the subject field
        // is expected empty afterwards.
        fill(form, R.id.subject, "Equipaje");
        fill(form, R.id.message, "¿Cuántas maletas puedo llevar?");
        fill(form, R.id.customer_name, "Ana Pérez");
        fill(form, R.id.email, "ana@example.com");
        sendButton(form).performClick();
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(help.getString(R.string.help_message_has_been_send_msg), dialogMessage());
        assertEquals("", ((EditText) form.findViewById(R.id.subject)).getText().toString());
    }

    /** Contact form rules: a claim with an empty field is refused; a send error reaches the user and keeps the form. */
    @Test
    public void claimErrors() {
        HelpAct_ help = openHelp();
        // Row 9 opens the contact form in its claims variant, told apart by its header text.
        QuestionsFragment topic = topic(help, 9, QuestionsFragment.class);
        View form = topic.getView();
        assertEquals(help.getString(R.string.topic_claims_header), ((TextView) form.findViewById(R.id.text)).getText().toString());
        fill(form, R.id.message, "Mi bus salió tarde.");
        fill(form, R.id.customer_name, "Ana Pérez");
        fill(form, R.id.email, "ana@example.com");
        // The subject is left empty, so the send must show the red line under the subject field
        // and open no dialog.
        sendButton(form).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View subject = form.findViewById(R.id.subject);
        ViewGroup fields = (ViewGroup) subject.getParent();
        assertEquals(View.VISIBLE, fields.getChildAt(fields.indexOfChild(subject) + 1).findViewById(R.id.redLine).getVisibility());
        assertEquals(null, ShadowDialog.getLatestDialog());
        fill(form, R.id.subject, "Atraso");
        // With the ApiServer stopped, a send with every field filled must end in a showing error
        // dialog, and the typed subject must keep its text.
        api.stop();
        sendButton(form).performClick();
        waitUntil("the error", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Atraso", ((EditText) subject).getText().toString());
    }

    /** The FAQ topic opens the pager: FAQ titles and answers that expand, and the contact tab. */
    @Test
    public void faqAndContactPager() {
        HelpAct_ help = openHelp();
        HelpPagerFragment pager = topic(help, 8, HelpPagerFragment.class);
        // The FAQ list is looked up from the root view rather than the pager fragment's own view.
        // The test waits until its adapter has rows.
        RecyclerView faq = pager.getView().getRootView().findViewById(R.id.faqList);
        waitUntil("the FAQ", () -> faq.getAdapter() != null && faq.getAdapter().getItemCount() > 0);
        layout(faq);
        assertEquals("Preguntas frecuentes", ((TextView) faq.getChildAt(0).findViewById(R.id.rowTitle)).getText().toString());
        // Row 0 is the FAQ title. Row 2 is a question whose answer is hidden until its clickable
        // area is tapped.
        View qa = faq.getChildAt(2);
        assertEquals(View.GONE, qa.findViewById(R.id.rowA).getVisibility());
        qa.findViewById(R.id.rowClickable).performClick();
        assertEquals(View.VISIBLE, qa.findViewById(R.id.rowA).getVisibility());
        // Switching to page 1 and idling the looper shows the contact tab with the support
        // address.
        pager.pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView mail = help.findViewById(R.id.contactMailText);
        assertTrue(mail.getText().toString().contains("help@support.example"));
    }

    // ---------------------------------------------------------------- steps

    /** Starts the app past the wizard, in search. */
    private BaseActivity startSearch() {
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        return open(startApp());
    }

    /** Starts the app and opens help from the drawer. */
    private HelpAct_ openHelp() {
        return open(fromDrawer(startSearch(), v -> click(v, R.string.nav_help)));
    }

    /** Logs in as the test user from the drawer's header. */
    static void logIn(BaseActivity act) {
        // The header's emailLyt view opens the login screen, and the one-argument form then fills
        // and sends it.
        logIn((LoginAct_) open(fromDrawer(act, v -> v.findViewById(R.id.emailLyt).performClick())));
    }

    static void logIn(LoginAct_ login) {
        fill(login.getWindow().getDecorView(), R.id.login_email, "test@example.com");
        fill(login.getWindow().getDecorView(), R.id.login_password, "secret123");
        login.findViewById(R.id.login_btn).performClick();
        // The login screen is expected to finish once the background login succeeds, so its
        // finishing state ends the wait.
        waitUntil("the login", login::isFinishing);
    }

    /** Opens the drawer, taps in it and lets the drawer close. */
    static Intent fromDrawer(BaseActivity act, Consumer<View> tap) {
        DrawerLayout drawer = act.findViewById(R.id.drawer_layout);
        // Passing false opens and closes the drawer without animation, so each state holds at
        // once. nextStarted then waits for the screen the tap started.
        drawer.openDrawer(GravityCompat.START, false);
        layout(act.findViewById(R.id.navRecycler));
        tap.accept(drawer);
        drawer.closeDrawer(GravityCompat.START, false);
        return nextStarted(act);
    }

    /** Taps the drawer item with that label. */
    static void click(View drawer, int label) {
        RecyclerView nav = drawer.findViewById(R.id.navRecycler);
        String text = drawer.getContext().getString(label);
        // Every row whose label matches is tapped, but only rows that exist as child views are
        // seen.
        for (int i = 0; i < nav.getChildCount(); i++) {
            View row = nav.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.rowText)).getText().toString())) {
                row.findViewById(R.id.rowContainer).performClick();
            }
        }
    }

    private static void searchBooking(HelpAct_ help, String token) {
        // The e-mail is typed in a different case from the one used to log in.
        fill(help.getWindow().getDecorView(), R.id.search_email, "TEST@example.com");
        fill(help.getWindow().getDecorView(), R.id.search_token, token);
        help.findViewById(R.id.seach_tickets).performClick();
    }

    /** The views with that id under a view. */
    static List<View> all(View v, int id) {
        // Walks the tree depth first, the view itself before its children. A null view gives an
        // empty list, so callers can poll views not yet created.
        List<View> found = new ArrayList<>();
        if (v == null) return found;
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(all(((ViewGroup) v).getChildAt(i), id));
        }
        return found;
    }

    /** Taps a row of the help list and returns the topic it opens. */
    static <T extends Fragment> T topic(HelpAct_ help, int position, Class<T> type) {
        ListView topics = help.findViewById(R.id.topics_list);
        // The position is passed as both position and id, with no row view. The wait needs the
        // tagged fragment to be of the given type and to have its view.
        topics.performItemClick(null, position, position);
        Fragment[] f = new Fragment[1];
        waitUntil("the topic", () -> type.isInstance(f[0] = help.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT")) && f[0].getView() != null);
        return type.cast(f[0]);
    }

    /** Types into a topic's search field and returns its list. */
    static RecyclerView filter(Fragment topic, int listId, String text) {
        RecyclerView list = topic.getView().findViewById(listId);
        // The count before typing is kept so the wait ends once the filter removes at least one
        // row. A text that removes none would time out after 30 s.
        int all = list.getAdapter().getItemCount();
        ((EditText) topic.getView().findViewById(R.id.input_search)).setText(text);
        waitUntil("the filter", () -> list.getAdapter().getItemCount() < all);
        return list;
    }

    /** Expands the first group of a list and returns the text of its first child's view. */
    static String expandFirst(RecyclerView list, int childView) {
        layout(list);
        // Row 0 is the first group. After the tap and a second layout, row 1 is the row right
        // below it, read as the group's first child.
        list.getChildAt(0).performClick();
        layout(list);
        return ((TextView) list.getChildAt(1).findViewById(childView)).getText().toString();
    }

    static void layout(View v) {
        // Measuring exactly at 800 by 3000 pixels and laying out makes the view create its rows as
        // children, so getChildAt can reach them.
        v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 800, 3000);
    }

    static void fill(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    static View sendButton(View form) {
        // The send button is taken to be the last child of the container that holds the phone
        // field.
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.phone).getParent();
        return fields.getChildAt(fields.getChildCount() - 1);
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the text of the latest dialog's standard android.R.id.message view.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
