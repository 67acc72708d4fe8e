/*
 * Drives the feedback form end to end under Robolectric, against the ApiServer that AppTest starts
 * for each test. Each UI test starts the app past the wizard. It then reaches the form either
 * through the drawer's review item and a "no" answer, or through a star on the search results'
 * banner. The form is filled with fill and sent with send, and field errors are read with error. A
 * sent form is recognised by the settings it leaves behind. One test calls the feedback service
 * directly to check how schedule ids are stored and removed.
 */
package cl.recorrido.booking.feedback;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cl.recorrido.booking.AppTest;
import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.search.SearchAct_;
import cl.recorrido.booking.util.settings.SettingSrv_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback with a star rating, from the drawer's review item and from the search results' banner. */
public class FeedbackJobsTest extends AppTest {

    /** From the drawer: "no" to the review question opens the form; stars, reason, name and e-mail are sent. */
    @Test
    public void feedbackFromTheDrawer() {
        View form = openFeedback();
        // Tapping the fourth star rates it. The checks read back which drawable each star was
        // built from, so star 4 must show the rated image and star 5 must stay unrated.
        form.findViewById(R.id.feedback_rating4).performClick();
        assertEquals(R.drawable.feedback_star_rated, shadowOf(((ImageView) form.findViewById(R.id.feedback_rating4)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.feedback_star, shadowOf(((ImageView) form.findViewById(R.id.feedback_rating5)).getDrawable()).getCreatedFromResId());
        form.findViewById(R.id.feedback_option_app_slow).performClick();
        fill(form, R.id.customer_name, "Ana Pérez");
        fill(form, R.id.email, "ana@example.com");
        form.findViewById(R.id.send_feedback_btn).performClick();
        // The setting appears only after the background send completes, so the test polls for it
        // rather than checking right after the click; feedback_not_required is then expected
        // alongside it.
        waitUntil("the feedback sent", () -> SettingSrv_.getInstance_(app).contains("rating_not_required"));
        assertTrue(SettingSrv_.getInstance_(app).contains("feedback_not_required"));
    }

    /** The name and e-mail are @Validated with the pinned messages; without a reason the message is required. */
    @Test
    public void invalidFormIsRefused() {
        View form = openFeedback();
        // "ana@" has an at sign but no domain. With name and reason also empty, a single send must
        // flag all three fields at once.
        fill(form, R.id.email, "ana@");
        send(form);
        assertEquals(app.getString(R.string.validation_required_field), error(form, R.id.customer_name));
        assertEquals(app.getString(R.string.register_mail_incorrect), error(form, R.id.email));
        assertEquals(app.getString(R.string.validation_required_field), error(form, R.id.message));
        fill(form, R.id.customer_name, "Ana Pérez");
        fill(form, R.id.email, "ana@example.com");
        send(form);
        // Once name and e-mail are valid, the empty reason alone still holds its required-field
        // error.
        assertEquals(app.getString(R.string.validation_required_field), error(form, R.id.message));
        fill(form, R.id.message, "Faltan horarios nocturnos.");
        // The ApiServer is stopped here, so any request made from now on fails; the test waits for
        // a dialog and checks that the not-required flag stayed unset.
        api.stop();
        waitUntil("the error", () -> ShadowDialog.getLatestDialog() != null);
        assertFalse(SettingSrv_.getInstance_(app).contains("feedback_not_required"));
    }

    /** From the banner of a search's results: a star opens the form with that rating. */
    @Test
    public void feedbackFromTheResultsBanner() {
        // Gives every media source a 60000 ms duration and no preparation delay, so a media player
        // created by the search screen can be prepared under Robolectric's shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        SearchAct_ search = open(startApp());
        waitUntil("the cities", () -> search.findViewById(R.id.departure).isEnabled());
        pickCity(search, R.id.departure, "Santiago");
        pickCity(search, R.id.destination, "Concepción");
        search.findViewById(R.id.selectDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pass 0 confirms the date dialog with its positive button. Pass 1 presses the negative
        // button of whichever dialog is latest by then. The main looper is idled after each tap so
        // that a following dialog can be shown.
        for (int i = 0; i < 2; i++) {
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(i == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        search.findViewById(R.id.search_btn).performClick();
        // The banner view may not exist until the results arrive, hence the null check before
        // reading its visibility.
        waitUntil("the results' banner", () -> search.findViewById(R.id.feedback_banner) != null
                && search.findViewById(R.id.feedback_banner).getVisibility() == View.VISIBLE);
        // Tapping the fifth star on the banner opens the form fragment under the tag
        // ACTIVE_FRAGMENT, where star 5 must already show as rated.
        search.findViewById(R.id.feedback_rating5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = search.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
        assertTrue(form instanceof FeedbackFragment);
        assertEquals(R.drawable.feedback_star_rated, shadowOf(((ImageView) form.getView().findViewById(R.id.feedback_rating5)).getDrawable()).getCreatedFromResId());
        fill(form.getView(), R.id.message, "Muy buena app.");
        fill(form.getView(), R.id.customer_name, "Ana Pérez");
        fill(form.getView(), R.id.email, "ana@example.com");
        send(form.getView());
        waitUntil("the feedback sent", () -> SettingSrv_.getInstance_(app).contains("rating_not_required"));
    }

    /** The schedule ids kept for the banner are matched and removed whole: 5 is not part of 15. */
    @Test
    public void scheduleIdsAreMatchedWhole() {
        FeedbackService_ feedback = FeedbackService_.getInstance_(app);
        feedback.storeBusScheduleId(15);
        feedback.storeBusScheduleId(5);
        feedback.removeScheduleId(5);
        // 15 must survive the removal of 5, 5 must be gone, and 1, never stored, must not match as
        // part of 15.
        assertTrue(feedback.isBannerRequiredForSchedule(15));
        assertFalse(feedback.isBannerRequiredForSchedule(5));
        assertFalse(feedback.isBannerRequiredForSchedule(1));
    }

    /** Starts the app in search, taps the drawer's review item, answers "no" and returns the form. */
    private View openFeedback() {
        SettingSrv_.getInstance_(app).save("startup_wizard_been_shown", "true");
        BaseActivity search = open(startApp());
        DrawerLayout drawer = search.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView nav = search.findViewById(R.id.navRecycler);
        // Measuring and laying out the list at 800 by 3000 pixels makes it create child views for
        // its rows, which the loop below searches by label.
        nav.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        nav.layout(0, 0, 800, 3000);
        for (int i = 0; i < nav.getChildCount(); i++) {
            TextView label = nav.getChildAt(i).findViewById(R.id.rowText);
            if (label.getText().toString().equals(app.getString(R.string.nav_review))) {
                nav.getChildAt(i).findViewById(R.id.rowContainer).performClick();
            }
        }
        drawer.closeDrawer(GravityCompat.START, false);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the "no" answer to the review question. It starts the feedback
        // activity, whose intent nextStarted waits for and open then creates.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        FeedbackAct_ feedback = open(nextStarted(search));
        return feedback.getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT").getView();
    }

    /** Picks a city for the departure or destination field from the city list. */
    private static void pickCity(SearchAct_ search, int field, String name) {
        // A touch down at (1, 1) on the field opens the city list, which is laid out here so its
        // rows exist as child views.
        search.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cities = search.findViewById(R.id.cities_list);
        cities.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cities.layout(0, 0, 480, 4000);
        for (int i = 0; i < cities.getChildCount(); i++) {
            TextView city = cities.getChildAt(i).findViewById(R.id.city_list_item);
            if (city.getText().toString().equals(name)) city.performClick();
        }
        // The pick counts as done once the destination field is enabled and the loading indicator
        // is not visible.
        waitUntil("the city", () -> search.findViewById(R.id.destination).isEnabled()
                && search.findViewById(R.id.load_cities_waiter).getVisibility() != View.VISIBLE);
    }

    private static void send(View form) {
        // Idling the main looper lets the validation run and show its errors before the caller
        // reads them.
        form.findViewById(R.id.send_feedback_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** The error shown under a field (its EntryLine's label), or null. */
    private static String error(View form, int id) {
        View field = form.findViewById(id);
        android.view.ViewGroup parent = (android.view.ViewGroup) field.getParent();
        // Each field is followed in its parent by a sibling holding the red label. Its text is
        // returned as the error only while that label is visible; otherwise the result is null.
        TextView label = parent.getChildAt(parent.indexOfChild(field) + 1).findViewById(R.id.redLabel);
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
    }
}
