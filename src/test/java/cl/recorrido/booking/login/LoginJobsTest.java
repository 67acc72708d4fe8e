/*
 * Robolectric tests of the login screen reached from the search screen's drawer header: e-mail,
 * Google and Facebook login, registration, password recovery and ending the session. Each test
 * first calls openLogin, which walks a first start through the wizard to the search screen and
 * stores both activities in the search and login fields that the other helpers read. Taps go
 * through click, which idles the main looper so posted work and dialogs exist before the
 * assertions. dialogMessage waits for a showing dialog, reads it and dismisses it, so the next
 * call waits for a new one.
 */
package cl.recorrido.booking.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cl.recorrido.booking.AppTest;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.search.SearchAct_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.wizard.WizardAct_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, forgotten password and end of session, from the drawer of the search screen. */
public class LoginJobsTest extends AppTest {

    /**
     * Set by openLogin; null until it runs, so every helper that reads it needs openLogin first.
     */
    private SearchAct_ search;
    private LoginAct_ login;

    @Test
    public void emailLoginSavesTheCredentialsTheSplashUsesNextStart() {
        openLogin();
        type(R.id.login_email, "test@example.com");
        type(R.id.login_password, "wrong");
        // The first try uses a wrong password, so the error dialog must appear and the login
        // activity must stay open.
        click(login, R.id.login_btn);
        assertEquals("Invalid e-mail or password.", dialogMessage());
        type(R.id.login_password, "secret123");
        click(login, R.id.login_btn);
        assertEquals(SearchAct_.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The password is read from preferences, where the next start looks for it.
        assertEquals("secret123", RecorridoApp.getPreferences().getString("password", null));
        search.onBackPressed();
        // Going back from search ends the session, so the later start can only be signed in again
        // from the stored credentials.
        waitUntil("the session ended on leaving", () -> !api().isSessionActive());
        assertEquals(SearchAct_.class.getName(), startApp().getComponent().getClassName());
        assertTrue(api().isSessionActive() && AuthentificationSetvice_.getInstance_(app).isRegisteredUserSession());
    }

    @Test
    public void googleLoginThroughTheSignInService() {
        System.setProperty("stubs.google.idToken", "google-test-id-token");
        openLogin();
        click(login, R.id.gplus_login);
        // Answers the request the Google button started with RESULT_OK, as if the sign-in screen
        // had returned.
        shadowOf(login).receiveResult(nextStarted(login), Activity.RESULT_OK, new Intent());
        assertEquals(SearchAct_.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("gplus", RecorridoApp.getPreferences().getString("social_login", null));
        // The drawer header is filled from the session, so it is refreshed and the looper idled
        // before its text is read.
        search.refreshDrawer(); // as on resuming
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("google.user@example.com", ((TextView) search.findViewById(R.id.drawerEmail)).getText().toString());
    }

    @Test
    public void registerRefusesABadEmailThenLeadsToLogin() {
        openLogin();
        // The same id serves the login form's link to registration and the registration form's
        // submit button, so the second click submits.
        click(login, R.id.register_btn);
        type(R.id.register_name, "Nora");
        type(R.id.register_lastname, "Soto");
        // "nora@" has no domain, so the form must refuse it with the register_mail_incorrect
        // message before anything is sent.
        type(R.id.register_email, "nora@");
        type(R.id.register_password, "nora1234");
        click(login, R.id.register_btn);
        assertEquals(login.getString(R.string.register_mail_incorrect), dialogMessage());
        type(R.id.register_email, "nora@example.com");
        click(login, R.id.register_btn);
        waitUntil("the login form", () -> active() instanceof LoginFragment_);
        assertEquals(login.getString(R.string.register_mail_confirm), dialogMessage());
    }

    @Test
    public void forgottenPasswordOfAnUnknownEmailIsRefused() {
        openLogin();
        click(login, R.id.password_btn);
        // The password recovery form reuses the register_email field id.
        type(R.id.register_email, "nobody@example.com");
        click(login, R.id.send_btn);
        assertEquals(login.getString(R.string.unknown_email_msg), dialogMessage());
        type(R.id.register_email, "test@example.com");
        click(login, R.id.send_btn);
        assertEquals(login.getString(R.string.instructions_sent_msg), dialogMessage());
    }

    @Test
    public void facebookLoginThenEndSessionFromTheDrawer() {
        System.setProperty("stubs.facebook.token", "facebook-test-token");
        openLogin();
        click(login, R.id.fb_login);
        assertEquals(SearchAct_.class.getName(), nextStarted(login).getComponent().getClassName());
        search.refreshDrawer(); // as on resuming
        shadowOf(Looper.getMainLooper()).idle();
        TextView header = search.findViewById(R.id.drawerEmail);
        assertEquals("facebook.user@example.com", header.getText().toString());
        // drawerRow returns the tappable container of the row, not the row itself.
        drawerRow(R.string.nav_end_session).performClick();
        waitUntil("the session ended", () -> !api().isSessionActive());
        assertEquals(search.getString(R.string.action_start_session_registration), header.getText().toString());
        // Ending the session must also drop the social_login preference and clear the Facebook
        // access token.
        assertTrue(!RecorridoApp.getPreferences().contains("social_login") && AccessToken.getCurrentAccessToken() == null);
    }

    private View drawerRow(int label) {
        RecyclerView nav = search.findViewById(R.id.navRecycler);
        // A RecyclerView creates no child rows until it is measured and laid out, so it is forced
        // to a fixed 800 by 3000 size first.
        nav.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        nav.layout(0, 0, 800, 3000);
        for (int i = 0; i < nav.getChildCount(); i++) {
            View row = nav.getChildAt(i);
            if (search.getString(label).equals(((TextView) row.findViewById(R.id.rowText)).getText().toString())) {
                return row.findViewById(R.id.rowContainer);
            }
        }
        // Fails the test when no row shows the label.
        throw new AssertionError("no drawer item " + search.getString(label));
    }

    private Fragment active() {
        // The fragment registered under the tag ACTIVE_FRAGMENT, which is how the tests tell which
        // form is shown.
        return login.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
    }

    /** Through the wizard (skipped) to search, then the drawer header's login prompt. */
    private void openLogin() {
        // Continue and then two skips leave the wizard for the search screen.
        WizardAct_ wizard = open(startApp());
        click(wizard, R.id.continue_btn);
        click(wizard, R.id.skip_btn);
        click(wizard, R.id.skip_btn);
        search = open(nextStarted(wizard));
        DrawerLayout drawer = search.findViewById(R.id.drawer_layout);
        // Opened and closed without animation, so the header's emailLyt can be clicked at once.
        drawer.openDrawer(GravityCompat.START, false);
        click(search, R.id.emailLyt);
        drawer.closeDrawer(GravityCompat.START, false);
        login = open(nextStarted(search));
    }

    private RecorridoAPIService api() {
        return RecorridoAPIService_.getInstance_(app);
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog, returns its message and closes it. */
    private static String dialogMessage() {
        // A dismissed dialog stays the latest one, so it is checked for isShowing to wait for a
        // new dialog.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }
}
