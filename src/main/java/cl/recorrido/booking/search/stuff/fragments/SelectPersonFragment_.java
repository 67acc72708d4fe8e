/*
 * Ties SelectPersonFragment into the AndroidAnnotations lifecycle. onCreate reads two strings, the
 * position argument and seven singleton services before the superclass onCreate runs.
 * onViewCreated triggers onViewChanged, which binds toolbar and list, sends the analytics event
 * and runs init. Most dialog, error, session and banner methods are re-routed onto the UI thread,
 * while sendFirebaseEvent and deleteRemoteTraveler are sent to a background thread. The nested
 * builder creates the fragment with its arguments bundle.
 */
package cl.recorrido.booking.search.stuff.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.profile.TravelerManager_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.PermissionsService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.SettingSrv_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectPersonFragment_
        extends SelectPersonFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by FragmentBuilder_.position and injectFragmentArguments_.
     */
    public final static String POSITION_ARG = "position";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier lets init_ register this fragment; the previous
        // notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins; select_person_fr is inflated only when the superclass returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.select_person_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing list makes renderTravelers skip its work until the next onViewChanged binds it
        // again.
        toolbar = null;
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The strings are read here so outboundTitle is set before init passes it to initToolbar.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        outboundTitle = resources_.getString(R.string.select_passanger_title);
        // position is read before the services are injected and before super.onCreate, so it is
        // available throughout the lifecycle.
        injectFragmentArguments_();
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        dbHelper = DatabaseHelper_.getInstance_(getActivity());
        userInfo = UserInfo_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
        travelerManager = TravelerManager_.getInstance_(getActivity());
        permissionsService = PermissionsService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.app_bar);
        list = hasViews.internalFindViewById(R.id.list);
        // The event is sent before init, once toolbar and list are bound.
        sendFirebaseEvent();
        // init uses the toolbar and list found just above, through initToolbar and the inherited
        // setup.
        init();
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing bundle or a missing key leaves position at its default of 0.
        if (args!= null) {
            if (args.containsKey(POSITION_ARG)) {
                position = args.getInt(POSITION_ARG);
            }
        }
    }

    @Override
    protected void showError(final String message) {
        // The superclass call is posted to the main thread, so background tasks such as
        // deleteRemoteTraveler can report errors through this method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectPersonFragment_.super.showError(message);
            }

        }
        , 0);
    }

    @Override
    protected void showError(final BaseDataModel response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectPersonFragment_.super.showError(response);
            }

        }
        , 0);
    }

    /**
     * Every showDialog overload has the same shape: its final parameters are captured and the
     * superclass call runs on the main thread.
     */
    @Override
    public void showDialog(final int title, final int message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectPersonFragment_.super.showDialog(title, message);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String title, final int message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectPersonFragment_.super.showDialog(title, message);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final BaseDataModel response, final int message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectPersonFragment_.super.showDialog(response, message);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String title, final int message, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectPersonFragment_.super.showDialog(title, message, listener);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String title, final String message, final int positiveButton, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectPersonFragment_.super.showDialog(title, message, positiveButton, listener);
            }

        }
        , 0);
    }

    @Override
    public void updateSessionTime(final long expires) {
        // The session-time update is moved to the main thread like the dialog calls, so it can be
        // called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectPersonFragment_.super.updateSessionTime(expires);
            }

        }
        , 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment baseFragment) {
        // The enable flag and target fragment are captured, then the superclass runs on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectPersonFragment_.super.enableMarkedViews(enable, baseFragment);
            }

        }
        , 0);
    }

    @Override
    public void showFeedbackBanner(final int bannerType) {
        // Shows the banner on the main thread; the caller returns before it appears.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SelectPersonFragment_.super.showFeedbackBanner(bannerType);
            }

        }
        , 0);
    }

    @Override
    protected void sendFirebaseEvent(final String key, final Bundle params) {
        // The event is sent on a background thread; any error from it goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SelectPersonFragment_.super.sendFirebaseEvent(key, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void deleteRemoteTraveler(final Traveler traveler) {
        // The delete runs on a background thread and this call returns at once; failures go to the
        // default uncaught-exception handler instead of reaching the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SelectPersonFragment_.super.deleteRemoteTraveler(traveler);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds a SelectPersonFragment_ so the lifecycle wiring above applies.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SelectPersonFragment>
    {


        @Override
        public SelectPersonFragment build() {
            SelectPersonFragment_ fragment_ = new SelectPersonFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores position under POSITION_ARG; injectFragmentArguments_ reads it back in onCreate.
         */
        public FragmentBuilder_ position(int position) {
            args.putInt(POSITION_ARG, position);
            return this;
        }

    }

}
