package cl.recorrido.booking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cl.recorrido.booking.annotations.FirebaseAnalyticsBundle;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.annotations.ViewMarker;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.service.FeedbackService;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's fragments. The generated subclass assigns the services and views below,
 * inflates the layout (onCreateView here returns null) and then calls sendFirebaseEvent() and
 * init(). Navigation and dialogs go through the hosting BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Back-stack name of a fragment that is put on the back stack without a name.
     */
    public static final String BACKSTACK_NULL = null;

    private static final int[] FEEDBACK_STARS = {R.id.feedback_rating1, R.id.feedback_rating2, R.id.feedback_rating3,
            R.id.feedback_rating4, R.id.feedback_rating5};

    public Toolbar toolbar;
    public RecorridoAPIService apiService;
    public FeedbackService feedbackService;
    public String googlePlayLink;

    /**
     * Set when the user has left this fragment (back pressed), so work still running for it can
     * stop.
     */
    public boolean isForget = false;

    /**
     * True while the fragment is resumed.
     */
    public boolean isVisible = false;

    /**
     * A screen that was ready while this fragment was not resumed; it is shown on resume.
     */
    public BaseFragment waitingFragment;

    protected View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goBack();
        }
    };

    private int feedbackBannerKind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        if (waitingFragment != null) {
            BaseFragment fragment = waitingFragment;
            waitingFragment = null;
            replaceRootFragment(fragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Called once the views are bound.
     */
    protected void init() {
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    //-----------------------------------------------
    // Navigation
    //-----------------------------------------------

    /**
     * The name of this fragment's back-stack entry; "backstack_none" keeps it off the back stack.
     */
    public String getFragmentBackstack() {
        return BACKSTACK_NULL;
    }

    /**
     * The back-stack entry that back pops to, inclusive; null pops only the top entry.
     */
    public String getBackstackPoint() {
        return null;
    }

    public void onBackstackChanged() {
    }

    public boolean isCustomBackAction() {
        return false;
    }

    public void customBackPressed() {
    }

    /**
     * A fragment using the drawer keeps the drawer's navigation button; the others get a back
     * arrow in their toolbar.
     */
    public boolean isDrawerUsed() {
        return false;
    }

    protected void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void replaceFragment(BaseFragment fragment) {
        getBaseActivity().replaceFragment(fragment);
    }

    public void replaceFragment(BaseFragment fragment, int resourceId) {
        getBaseActivity().replaceFragment(fragment, resourceId);
    }

    public void replaceRootFragment(BaseFragment fragment) {
        getBaseActivity().replaceRootFragment(fragment);
    }

    /**
     * Shows the title in this fragment's toolbar, or in the activity's when the layout has none.
     */
    public void initToolbar(String title) {
        if (toolbar == null) {
            if (getBaseActivity() != null) {
                getBaseActivity().setActionbarTitle(title);
            }
            return;
        }
        toolbar.setTitle(title);
        if (!isDrawerUsed()) {
            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(backListener);
        }
    }

    public void closeKeyboard() {
        if (getActivity() == null) {
            return;
        }
        View focused = getActivity().getCurrentFocus();
        View view = focused != null ? focused : getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    //-----------------------------------------------
    // Errors and dialogs
    //-----------------------------------------------

    protected void showError(String message) {
        showDialog(message, R.string.action_accept);
    }

    protected void showError(BaseDataModel dataModel) {
        showError(errorMessage(dataModel));
    }

    public void showDialog(int messageId, int buttonId) {
        if (getBaseActivity() != null) {
            getBaseActivity().showDialog(messageId, buttonId);
        }
    }

    public void showDialog(String message, int buttonId) {
        if (getBaseActivity() != null) {
            getBaseActivity().showDialog(message, buttonId);
        }
    }

    public void showDialog(BaseDataModel dataModel, int buttonId) {
        showDialog(errorMessage(dataModel), buttonId);
    }

    public void showDialog(String message, int buttonId, DialogInterface.OnClickListener okAction) {
        if (getBaseActivity() != null) {
            getBaseActivity().showDialog(message, buttonId, okAction);
        }
    }

    public void showDialog(String message, String title, int buttonId, DialogInterface.OnClickListener okAction) {
        if (getBaseActivity() != null) {
            getBaseActivity().showDialog(message, title, buttonId, okAction);
        }
    }

    private String errorMessage(BaseDataModel dataModel) {
        String message = dataModel.getStatus().getMessage();
        return Strings.notEmpty(message) ? message : dataModel.getStatus().getError();
    }

    //-----------------------------------------------
    // Booking session
    //-----------------------------------------------

    /**
     * Shows the time left of the booking session (ms) as "mm:ss" in the layout's session_menu.
     */
    public void updateSessionTime(long millis) {
        View sessionMenu = getView() != null ? getView().findViewById(R.id.session_menu) : null;
        if (sessionMenu instanceof TextView) {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, millis));
            ((TextView) sessionMenu).setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    /**
     * Enables or disables the views of the fragment's fields marked ViewMarker.
     */
    protected void enableMarkedViews(boolean enabled, BaseFragment fragment) {
        for (Field field : Utils.getAllDeclaredFields(fragment.getClass())) {
            if (field.isAnnotationPresent(ViewMarker.class) && View.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    View view = (View) field.get(fragment);
                    if (view != null) {
                        view.setEnabled(enabled);
                    }
                } catch (IllegalAccessException e) {
                    Log.e(getClass().getName(), "Can't read view " + field.getName(), e);
                }
            }
        }
    }

    //-----------------------------------------------
    // Analytics
    //-----------------------------------------------

    /**
     * Logs the screen's FirebaseAnalyticsEvent, with what its FirebaseAnalyticsBundle method
     * returns: one event per bundle when that is a list.
     */
    public void sendFirebaseEvent() {
        FirebaseAnalyticsEvent event = null;
        for (Class<?> c = getClass(); event == null && c != null; c = c.getSuperclass()) {
            event = c.getAnnotation(FirebaseAnalyticsEvent.class);
        }
        if (event == null) {
            return;
        }
        String eventName = event.value() != 0 ? getString(event.value()) : event.name();
        if (Strings.isEmpty(eventName)) {
            return;
        }
        Object params = null;
        try {
            for (Method method : getClass().getMethods()) {
                if (method.isAnnotationPresent(FirebaseAnalyticsBundle.class)) {
                    params = method.invoke(this);
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "Can't prepare the analytics bundle", e);
        }
        if (params instanceof List) {
            for (Object bundle : (List<?>) params) {
                sendFirebaseEvent(eventName, (Bundle) bundle);
            }
        } else {
            sendFirebaseEvent(eventName, (Bundle) params);
        }
    }

    protected void sendFirebaseEvent(String eventName, Bundle bundle) {
        RecorridoApp.getFirebaseAnalytics().logEvent(eventName, bundle);
    }

    //-----------------------------------------------
    // Feedback banner
    //-----------------------------------------------

    /**
     * Shows the layout's feedback_banner: tapping one of its stars feedback_rating1..5 opens the
     * feedback form with that rating; close_feedback_banner hides it (for good for the rating
     * banner). Each showing is counted by the feedback service.
     */
    public void showFeedbackBanner(int bannerKind) {
        View banner = getView() != null ? getView().findViewById(R.id.feedback_banner) : null;
        if (banner == null) {
            return;
        }
        feedbackBannerKind = bannerKind;
        for (int starId : FEEDBACK_STARS) {
            View star = banner.findViewById(starId);
            if (star != null && !star.hasOnClickListeners()) {
                star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        feedbackService.setRaiting(Integer.parseInt(view.getTag().toString()));
                        feedbackService.showFeedbackPage(view);
                    }
                });
            }
        }
        View close = banner.findViewById(R.id.close_feedback_banner);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideFeedbackBanner();
                    if (feedbackBannerKind == FeedbackService.BANNER_KIND_RATING) {
                        feedbackService.ratingBannerClosed();
                    }
                }
            });
        }
        feedbackService.setFeedbackBannerState(FeedbackService.BannerState.INIT);
        banner.setVisibility(View.VISIBLE);
        feedbackService.increaseShownCounter();
    }

    /**
     * INIT shows the banner with empty stars; RATE opens the store page to rate the app; GIVE
     * opens the feedback form. The last two hide the banner.
     */
    public void updateFeedbackBanner(FeedbackService.BannerState state) {
        View banner = getView() != null ? getView().findViewById(R.id.feedback_banner) : null;
        if (banner == null) {
            return;
        }
        switch (state) {
            case INIT:
                for (int starId : FEEDBACK_STARS) {
                    View star = banner.findViewById(starId);
                    if (star instanceof ImageView) {
                        ((ImageView) star).setImageResource(R.drawable.feedback_star);
                    }
                }
                banner.setVisibility(View.VISIBLE);
                break;
            case RATE:
                hideFeedbackBanner();
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(googlePlayLink)));
                break;
            case GIVE:
                hideFeedbackBanner();
                feedbackService.showFeedbackPage(null);
                break;
        }
    }

    private void hideFeedbackBanner() {
        View banner = getView() != null ? getView().findViewById(R.id.feedback_banner) : null;
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }
}
