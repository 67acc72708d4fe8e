/*
 * Hosts the search flow in the drawer activity and runs a countdown for the booking session.
 * onCreate marks the search drawer entry active, copies route and dates from a string-array intent
 * extra into the shared searchParam, and shows a SearchFragment_. sessionStart records the start
 * time in apiService and ticks every second. Each tick pushes the remaining time to the visible
 * fragment tagged "ACTIVE_FRAGMENT" and raises one warning dialog near the end. When the countdown
 * ends, the visible fragment decides the outcome: a payment in progress gets an extra wait timer,
 * a new-traveler form is locked, and otherwise the session ends and a guest is logged out.
 */
package cl.recorrido.booking.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.landing.LandingHelper;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.navdrawer.NavDrawerItem;
import cl.recorrido.booking.profile.TravelerNewFragment;
import cl.recorrido.booking.search.stuff.SearchParam;
import cl.recorrido.booking.util.Constants;
import cl.recorrido.booking.util.Utils;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SearchAct extends BaseActivity {

    private final String TAG = getClass().getName();
    /**
     * Holds the running countdown, which is either the booking-session timer or the payment-wait
     * timer. It is null when no timer runs, so stopTimer can be called repeatedly.
     */
    private CountDownTimer timer;
    /**
     * One-second tick shared by the booking and payment countdowns.
     */
    private final static long INTERVAL_MS =  TimeUnit.SECONDS.toMillis(1);
    /**
     * Set once the end-of-session warning has been considered, so it appears at most once per
     * session. sessionStart clears it again.
     */
    private boolean isShowWarnDlg = false;
    private AlertDialog warningEndSessionTimeDlg;
    public static final String EXTRA_SHOW_LOGGED_USER_TOAST = "extraShowLoggedUserToast";

    String actionBarTitle;

    /**
     * landingHelper, infos and searchParam are filled by SearchAct_.init_ before this class's
     * onCreate runs.
     */
    public LandingHelper landingHelper;

    public Infos infos;

    public SearchParam searchParam;

    /**
     * searchLogo and searchBg are bound by SearchAct_ once content is set. updateTheme checks them
     * for null before use.
     */
    ImageView searchLogo;

    ImageView searchBg;

    private SearchFragment searchFragment;


    @Override
    public void clearLanding(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerItemState(NAV_SEARCH, NavDrawerItem.ACTIVE);
        setActionbarTitle(actionBarTitle);
        // Needs infos and searchParam already assigned, because it writes the intent's cities and
        // dates into searchParam.
        extractSearchParams();

        // Kept in searchFragment so getSearchFragment can return the same instance.
        searchFragment = new SearchFragment_();
        replaceFragment(searchFragment);

    }

    @Override
    public void onResume() {
        super.onResume();
        updateTheme();
    }

    /**
     * Uses the landing logo and background when landingHelper has data, and the bundled drawables
     * otherwise. It does nothing while either image view is unbound.
     */
    public void updateTheme(){


        if(searchLogo != null && searchBg != null){
            if(landingHelper.hasData()) {
                searchLogo.setImageDrawable(landingHelper.getLogo());
                searchBg.setImageDrawable(landingHelper.getBg());
            }else {
               resetTheme();
            }
        }

    }

    /**
     * Clears landingHelper before restoring the bundled logo and background drawables.
     */
    private void resetTheme(){
        landingHelper.clearAll();
        searchLogo.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.search_logo_action_bar, null));
        searchBg.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.splash_bg, null));
    }

    /*****************
     * PRODUCT TIMER *
     ****************/
    /**
     *  Update session time on the UI
     */
    protected void updateSessionTime(long millis) {

        // Fires on the first update whose remaining time is at or below
        // WARNING_END_SESSION_TIME_TIME. The flag is set even when the dialog is skipped during
        // payment or while finishing, so no warning is offered later in that session.
        if (!isShowWarnDlg && millis <= Constants.WARNING_END_SESSION_TIME_TIME) {

            isShowWarnDlg = true;

            if (! (isPaymentProcess() || isFinishing())) {
                warningEndSessionTimeDlg = new AlertDialog.Builder(this)
                        .setMessage(R.string.warn_end_session_msg)
                        .setTitle(R.string.time_expire)
                        .setCancelable(true)
                        .setPositiveButton(R.string.action_back,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                })
                        .create();

                warningEndSessionTimeDlg.show();

            }

        }


        // Every update, whether or not a warning was raised, goes to the visible BaseFragment
        // under "ACTIVE_FRAGMENT" so it can show the time.
        Fragment f = getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
        if (f != null && f.isVisible() && (f instanceof BaseFragment)) {
            ((BaseFragment) f).updateSessionTime(millis);
        }


    }

    public void sessionStart() {
        isShowWarnDlg = false;
        // The start time is stored in apiService. Ticks read the remaining time back from
        // apiService instead of using millisUntilFinished.
        apiService.setBookingSessionStart(System.currentTimeMillis());
        // Pushes the full session length immediately, so the display is filled before the first
        // tick.
        updateSessionTime(Constants.BOOKING_SESSION_TIME);

        timer = new CountDownTimer(Constants.BOOKING_SESSION_TIME, INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateSessionTime(apiService.getRemainingBookingTime());
            }

            @Override
            public void onFinish() {
                timerOnFinish();
            }
        };

        timer.start();
    }

    /**
     * Cancels the countdown, then logs out a guest session. A registered user's session is left
     * alone.
     */
    public void sessionStop() {
        stopTimer();
        logoutGuest();
    }


    protected void logoutGuest() {
        // Acts only for a guest while apiService reports an active session. It then refreshes the
        // drawer.
        if (!authService.isRegisteredUserSession() && apiService.isSessionActive()) {
            authService.guestLogout();
            refreshDrawer();
        }
    }

    public SearchParam getSearchParam() {
        return searchParam;
    }


    /**
     * Decides by the visible "ACTIVE_FRAGMENT": a payment in progress is checked first, then the
     * new-traveler form, and otherwise the session ends.
     */
    private void timerOnFinish() {

        // We do not close the session while the user is paying
        if (isPaymentProcess()) {
            updateSessionTime(apiService.getRemainingBookingTime());
            waitPaymentProcess();
        } else if (isNewTravelerProcess()) {
            TravelerNewFragment f = (TravelerNewFragment) getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");

            // We disallow the traveler to save any changes
            f.setSessionOver(true);
        } else {
            proccessEndSession(R.string.end_session_msg);
        }
    }

    /**
     * Replaces the booking timer with one lasting PAYMENT_SESSION_TIME whose ticks do nothing.
     * When it ends, stopPaymentProcess closes the payment if one is still running.
     */
    private void waitPaymentProcess() {
        stopTimer();

        timer = new CountDownTimer(Constants.PAYMENT_SESSION_TIME, INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                stopPaymentProcess();

            }
        };

        timer.start();
    }

    /**
     * Stops whichever timer is running. Closing the fragment's payment and the guest logout happen
     * only while a payment is still in progress.
     */
    public void stopPaymentProcess() {
        stopTimer();

        if (isPaymentProcess()) {
            BookingSeatsFragment f = (BookingSeatsFragment) getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
            f.closePaymentProcess();
            logoutGuest();
        }
    }


    /**
     * True only for a visible BookingSeatsFragment that reports a payment in progress.
     */
    private boolean isPaymentProcess() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
        return f != null && f.isVisible() && (f instanceof BookingSeatsFragment) && ((BookingSeatsFragment) f).isPaymentProcess();
    }


    private boolean isNewTravelerProcess() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");
        return f != null && f.isVisible() && (f instanceof TravelerNewFragment);
    }

    /**
     * Dismisses a warning dialog that is still showing, then shows a non-cancelable expiry dialog.
     * Its button pops back to "backstack_search_form", resets the toolbar and stops the timer. A
     * guest is then logged out and the remaining time is pushed to the UI.
     */
    public void proccessEndSession(int mensajeId) {

        if (!isFinishing()) {
            if (warningEndSessionTimeDlg != null && warningEndSessionTimeDlg.isShowing())
                warningEndSessionTimeDlg.dismiss();
        }

        showDialog(getString(mensajeId),
                getString(R.string.time_expired),
                R.string.action_back,
                (dialog, which) -> {
                    popFragmentsToPoint("backstack_search_form");
                    //tune UI after post finish session
                    tuneToolbar(false);
                    stopTimer();
                    dialog.cancel();
                }
                , false);

        logoutGuest();
        updateSessionTime(apiService.getRemainingBookingTime());
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public SearchFragment getSearchFragment() {
        return searchFragment;
    }


    /**
     * Reads the "WEBSEARCHURL_PARAMS_NAME" array by index: 0 is the departure city, 1 the
     * destination, 2 the departure date and 3 the return date, both dates as dd-MM-yyyy. Arrays
     * with fewer than two entries are ignored.
     */
    private void extractSearchParams() {
        if (getIntent().hasExtra("WEBSEARCHURL_PARAMS_NAME")) {

            String[] params = getIntent().getStringArrayExtra("WEBSEARCHURL_PARAMS_NAME");
            // The departure date defaults to tomorrow and keeps that value if index 2 is absent or
            // fails to parse. For example, an array of just two city names gives tomorrow's date
            // and a null return date.
            Date d = Utils.addDayToDate(new Date(), 1);
            Date r= null;


            if (params.length >= 2) {
                for (int i = 0; i < params.length; i++) {
                    switch (i) {
                        case 0:
                            searchParam.setDepartureCity(infos.getChilianCityByUrlName(params[i]));
                            break;
                        case 1:
                            searchParam.setDestinationCity(infos.getChilianCityByUrlName(params[i]));
                            break;
                        case 2:
                            try {
                                d = Utils.createFormat("dd-MM-yyyy").parse(params[i]);
                            } catch (ParseException e) {
                                //do nothing
                            }
                            break;
                        case 3:
                            try {
                                r = Utils.createFormat("dd-MM-yyyy").parse(params[i]);
                                searchParam.setReturnDate(r);
                            } catch (ParseException e) {
                                //do nothing
                            }

                            break;
                    }
                }
                searchParam.setDate(d);
                searchParam.setReturnDate(r);
                // Set only when the params were applied, marking the intent as filled from these
                // values.
                getIntent().putExtra("FILL_FROM_WEBSEARCHURL", true);
            }

        }
    }


}
