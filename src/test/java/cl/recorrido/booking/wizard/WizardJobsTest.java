/*
 * Drives the first-run wizard under Robolectric from the app's start: slide autoplay, the
 * privacy-policy gate on the sign-in step, registering and logging in, adding travelers with a RUT
 * check, choosing a payment method, and not showing the wizard again once it is finished. Every
 * test begins with openWizard, directly or through toSignIn or registerAndLogIn, because the other
 * helpers read the wizard field it sets. The click helper runs the main looper after each click,
 * so a fragment switch or a dialog is in place before the next assertion. Slower steps, such as
 * server answers, are awaited with waitUntil instead.
 */
package cl.recorrido.booking.wizard;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cl.recorrido.booking.AppTest;
import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.Travelers;
import cl.recorrido.booking.search.SearchAct_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.SettingSrv_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run wizard's jobs, from the app's start. */
public class WizardJobsTest extends AppTest {

    /**
     * Set by openWizard; null until then, so the helpers that read it need openWizard first.
     */
    private WizardAct_ wizard;

    @Test
    public void slidesAutoplayUntilTouchedThenContinueOpensSignIn() {
        openWizard();
        ViewPager pager = wizard.findViewById(R.id.wizard_slider);
        // Before any looper time passes, the first dot carries the active drawable.
        assertEquals(R.drawable.slider_dot_active, dotRes(R.id.slider_dot1));
        // Three seconds of main-looper time move the pager exactly one page, and the active
        // drawable moves with it from the first dot to the second.
        idleFor(3);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.slider_dot, dotRes(R.id.slider_dot1));
        assertEquals(R.drawable.slider_dot_active, dotRes(R.id.slider_dot2));
        // A touch-down at (10, 10) stops autoplay, so the page must still be 1 after seven more
        // seconds.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(7);
        assertEquals(1, pager.getCurrentItem());
        click(R.id.continue_btn);
        assertTrue(active() instanceof SignInFragment_);
    }

    @Test
    public void privacyPolicyGatesEveryButtonOfTheSignInStep() {
        toSignIn();
        // privacy_policy toggles acceptance: after this first click every button below is refused,
        // and after the second click the e-mail button goes through.
        click(R.id.privacy_policy);
        for (int button : new int[]{R.id.login_emal_btn, R.id.login_fb_btn, R.id.login_google_btn, R.id.skip_btn}) {
            click(button);
            assertTrue(active() instanceof SignInFragment_);
            // dialogMessage dismisses the dialog it read, so each pass waits for a new dialog
            // instead of reading the previous one.
            assertEquals(wizard.getString(R.string.wizard_privacy_policy_msg), dialogMessage());
        }
        click(R.id.privacy_policy);
        click(R.id.login_emal_btn);
        assertTrue(active() instanceof WizardRegisterFragment_);
    }

    @Test
    public void registerThenLogInInsideTheWizardReachesAddTravelers() {
        registerAndLogIn();
        // The first traveler row starts filled with the user's own name, taken from the
        // registration form.
        EditText ownFirstName = wizard.findViewById(R.id.passengers_container).findViewById(R.id.passenger_first_name);
        assertEquals("Nora", ownFirstName.getText().toString());
    }

    @Test
    public void userWithSavedTravelersLogsInAndTheWizardEnds() {
        toSignIn();
        click(R.id.login_emal_btn);
        // login_btn turns the e-mail form from registering to logging in, here for a user who
        // already has travelers.
        click(R.id.login_btn);
        type(R.id.register_email, "test@example.com");
        type(R.id.register_password, "secret123");
        click(R.id.action_btn);
        // With saved travelers, the wizard goes straight to the search screen and skips the
        // travelers step.
        assertEquals(SearchAct_.class.getName(), nextStarted(wizard).getComponent().getClassName());
        settle();
        assertEquals("Luis", DatabaseHelper_.getInstance_(app).travelers.getAllEntries().get(0).getFirstName());
    }

    @Test
    public void travelersWithACheckedRutAreSavedLocallyAndOnTheServer() {
        registerAndLogIn();
        LinearLayout rows = wizard.findViewById(R.id.passengers_container);
        // Null names keep the row's prefilled name; only the RUT is set.
        fillTraveler(rows.getChildAt(0), null, null, "15.555.555-6");
        click(R.id.add_passenger);
        // "9.876.543-1" has a check digit that fails the RUT check, while "9.876.543-3" below
        // passes it.
        fillTraveler(rows.getChildAt(1), "Ema", "Soto", "9.876.543-1");
        click(R.id.complete_btn);
        TextView rutError = errorOf(rows.getChildAt(1).findViewById(R.id.passenger_identification));
        // The refusal is awaited because it does not appear within the click's looper run.
        waitUntil("the RUT refused", () -> rutError.getVisibility() == View.VISIBLE);
        assertEquals(wizard.getString(R.string.traveler_rut_incorrect), rutError.getText().toString());
        fillTraveler(rows.getChildAt(1), null, null, "9.876.543-3");
        click(R.id.complete_btn);
        waitUntil("the payment step", () -> active() instanceof WizardPaymentMethodsFragment_);
        settle();
        assertEquals("Ema", DatabaseHelper_.getInstance_(app).travelers.getAllEntries().get(0).getFirstName());
        // Reads the server's copy back through the app's own API service, to show the traveler was
        // sent as well as stored locally.
        Travelers remote = RecorridoAPIService_.getInstance_(app).doGet(Travelers.class);
        assertEquals("9.876.543-3", remote.getFrequentTravelers().get(0).getIdentification());
    }

    @Test
    public void paymentMethodChosenAfterTheTravelersIsSaved() {
        toSignIn();
        // Skipping sign-in leads to the travelers step without an account.
        click(R.id.skip_btn);
        fillTraveler(((LinearLayout) wizard.findViewById(R.id.passengers_container)).getChildAt(0), "Ivo", "Rojas", "15.555.555-6");
        click(R.id.complete_btn);
        waitUntil("the payment step", () -> active() instanceof WizardPaymentMethodsFragment_);
        ListView methods = wizard.findViewById(R.id.list);
        // The ListView has no child rows until populateItems lays them out; row 1 is the PayPal
        // card, as the label check below shows.
        shadowOf(methods).populateItems();
        methods.getChildAt(1).findViewById(R.id.payment_method_card).performClick();
        assertEquals(wizard.getString(R.string.wizard_payment_method_paypal_info), ((TextView) wizard.findViewById(R.id.payment_method_label)).getText().toString());
        click(R.id.complete_btn);
        assertEquals(SearchAct_.class.getName(), nextStarted(wizard).getComponent().getClassName());
        // The choice is stored under payment_method_stn_key; "webpay" is only the default passed
        // in for when nothing is stored.
        assertEquals("paypal_api", SettingSrv_.getInstance_(app).get("payment_method_stn_key", "webpay"));
    }

    @Test
    public void finishedWizardIsNotShownAgain() {
        toSignIn();
        click(R.id.skip_btn);
        // The second skip leaves the travelers step and ends the wizard.
        click(R.id.skip_btn);
        assertEquals(SearchAct_.class.getName(), nextStarted(wizard).getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        // A new start of the app now opens the search screen instead of the wizard.
        assertEquals(SearchAct_.class.getName(), startApp().getComponent().getClassName());
    }

    private void fillTraveler(View row, String firstName, String lastName, String rut) {
        // A null argument leaves that field as it is, so prefilled values survive.
        if (firstName != null) ((EditText) row.findViewById(R.id.passenger_first_name)).setText(firstName);
        if (lastName != null) ((EditText) row.findViewById(R.id.passenger_last_name)).setText(lastName);
        ((EditText) row.findViewById(R.id.passenger_identification)).setText(rut);
    }

    /** The error label under a validated field. */
    private static TextView errorOf(View field) {
        // The error label is the sibling right after the field, for example child 3 when the field
        // is child 2, and redLabel is looked up inside it.
        ViewGroup parent = (ViewGroup) field.getParent();
        return parent.getChildAt(parent.indexOfChild(field) + 1).findViewById(R.id.redLabel);
    }

    /** A new user registers on the sign-in step's e-mail form, then logs in with the credentials it fills in. */
    private void registerAndLogIn() {
        toSignIn();
        click(R.id.login_emal_btn);
        type(R.id.register_name, "Nora");
        type(R.id.register_lastname, "Soto");
        type(R.id.register_email, "nora@example.com");
        type(R.id.register_password, "nora1234");
        click(R.id.action_btn);
        // The confirmation dialog is read only after the login form is active; the form keeps the
        // e-mail address, so clicking action_btn logs in with the password already typed.
        waitUntil("the login form", () -> active() instanceof WizardLoginFragment_);
        assertEquals(wizard.getString(R.string.register_mail_confirm), dialogMessage());
        assertEquals("nora@example.com", ((EditText) wizard.findViewById(R.id.register_email)).getText().toString());
        click(R.id.action_btn);
        waitUntil("the travelers step", () -> active() instanceof AddFrequentTravelersFragment_);
    }

    private void type(int id, String text) {
        ((EditText) wizard.findViewById(id)).setText(text);
    }

    private void openWizard() {
        wizard = open(startApp());
    }

    private void toSignIn() {
        openWizard();
        click(R.id.continue_btn);
    }

    private Fragment active() {
        // The active step is read by its fragment tag, which every test uses to tell which step
        // the wizard shows.
        return wizard.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
    }

    private void click(int id) {
        View view = wizard.findViewById(id);
        view.performClick();
        // Runs the tasks the click posted to the main looper, so their effects can be checked
        // immediately.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int dotRes(int id) {
        // Compares dots by the drawable resource each ImageView was created from, which
        // Robolectric's shadow records.
        return shadowOf(((ImageView) wizard.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for a dialog, returns its message and closes it. */
    private static String dialogMessage() {
        // Both checks are needed: after a dismiss the latest dialog is still returned but is no
        // longer showing.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock forward, running every delayed task that falls due, such
        // as the slide timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
