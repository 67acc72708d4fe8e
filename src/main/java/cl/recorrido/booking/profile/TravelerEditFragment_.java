/*
 * Gives the traveler edit screen its views, services and threading. onCreate installs this
 * fragment's own view-change notifier around init_, so the listener registered there belongs to
 * this fragment. init_ also loads the string resources and looks up the shared service singletons.
 * After the view exists, onViewCreated fires onViewChanged, which binds the view fields and click
 * handlers before it calls sendFirebaseEvent() and init(). The show, save and progress methods
 * send the inherited code to the main thread, and the network and event calls send it to a
 * background thread.
 */
package cl.recorrido.booking.profile;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.ui.TravelerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TravelerEditFragment_
    extends TravelerEditFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView; it is null before the view is created and after
     * onDestroyView, and internalFindViewById depends on that.
     */
    private View contentView_;
    /**
     * Per-instance notifier that collects this fragment as its view-change listener, so view
     * binding stays separate from any other screen's.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class through putBean; a later put for the same class replaces the earlier
     * one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to happen before init_, because registerOnViewChangedListener registers
        // with whatever notifier is current; the previous notifier is put back once super.onCreate
        // has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists yet, so every lookup in onViewChanged then gives null
        // and the null checks there skip the listener setup.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may build its own view; only when it returns null is the traveler_edit_fr
        // layout inflated, without attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.traveler_edit_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and every bound view so the fragment holds no views after they are
        // destroyed; onViewChanged binds them again if the view is recreated.
        contentView_ = null;
        toolbar = null;
        scroll_container = null;
        traveler_view = null;
        saveBtn = null;
        cancelBtn = null;
        progressBar = null;
    }

    /**
     * Entry point for creating the fragment with arguments; see FragmentBuilder_.build.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() must return an attached activity here, since both the resources and every
        // service instance come from it.
        Resources resources_ = getActivity().getResources();
        googlePlayLink = resources_.getString(R.string.google_play_link);
        title = resources_.getString(R.string.traveler_edit_title);
        // Each service comes from its own getInstance_, so this screen uses the same instances as
        // any other caller of those methods.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
        dbHelper = DatabaseHelper_.getInstance_(getActivity());
        userInfo = UserInfo_.getInstance_(getActivity());
        authService = AuthentificationSetvice_.getInstance_(getActivity());
        travelerManager = TravelerManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so every view found in onViewChanged belongs to
        // the view that now exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns null for a class that was never stored.
     */
    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks each view up in the root view from onCreateView; an id missing from the layout
        // leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        scroll_container = ((ScrollView) hasViews.internalFindViewById(R.id.scroll_container));
        traveler_view = ((TravelerView) hasViews.internalFindViewById(R.id.traveler_view));
        saveBtn = ((Button) hasViews.internalFindViewById(R.id.save_btn));
        cancelBtn = ((Button) hasViews.internalFindViewById(R.id.cancel_btn));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.load_waiter));
        // The two radio views are kept only as locals because they need click handlers but no
        // field.
        View view_traveler_radio_rut = hasViews.internalFindViewById(R.id.traveler_radio_rut);
        View view_traveler_radio_passport = hasViews.internalFindViewById(R.id.traveler_radio_passport);
        // Each handler is attached only when its view was found, so a layout without one of these
        // ids does not fail here.
        if (saveBtn!= null) {
            saveBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TravelerEditFragment_.this.saveProfile();
                }

            }
            );
        }
        if (cancelBtn!= null) {
            cancelBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TravelerEditFragment_.this.cancelProfile();
                }

            }
            );
        }
        if (view_traveler_radio_rut!= null) {
            view_traveler_radio_rut.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TravelerEditFragment_.this.radioRut();
                }

            }
            );
        }
        if (view_traveler_radio_passport!= null) {
            view_traveler_radio_passport.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TravelerEditFragment_.this.radioPassport();
                }

            }
            );
        }
        // The event is sent and init() is called only after all views are bound, so init can use
        // the fields set above.
        sendFirebaseEvent();
        init();
    }

    /**
     * Passes the call to the parent's showError on the main thread through UiThreadExecutor with
     * no delay, so background tasks can call it. The same pattern is used by each UI override
     * below.
     */
    protected void showError(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.showError(msg);
            }

        }
        , 0);
    }

    protected void showError(final BaseDataModel data) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.showError(data);
            }

        }
        , 0);
    }

    public void showDialog(final int messageRes, final int lblRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.showDialog(messageRes, lblRes);
            }

        }
        , 0);
    }

    public void showDialog(final String msg, final int lblRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.showDialog(msg, lblRes);
            }

        }
        , 0);
    }

    public void showDialog(final BaseDataModel data, final int lblRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.showDialog(data, lblRes);
            }

        }
        , 0);
    }

    public void showDialog(final String message, final int lblRes, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.showDialog(message, lblRes, listener);
            }

        }
        , 0);
    }

    public void showDialog(final String message, final String title, final int lblRes, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.showDialog(message, title, lblRes, listener);
            }

        }
        , 0);
    }

    /**
     * Takes the remaining session time to the parent's updateSessionTime on the main thread.
     */
    public void updateSessionTime(final long remaining) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.updateSessionTime(remaining);
            }

        }
        , 0);
    }

    /**
     * Enabling or disabling views touches widgets, so the parent's version runs on the main
     * thread.
     */
    protected void enableMarkedViews(final boolean enable, final BaseFragment context) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.enableMarkedViews(enable, context);
            }

        }
        , 0);
    }

    public void showFeedbackBanner(final int feedbackBannerType) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.showFeedbackBanner(feedbackBannerType);
            }

        }
        , 0);
    }

    public void scrollToTop() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.scrollToTop();
            }

        }
        , 0);
    }

    /**
     * The parent's local save runs on the main thread, so it may update views after a background
     * request.
     */
    public void saveLocally() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.saveLocally();
            }

        }
        , 0);
    }

    /**
     * The parent's saveProfileRequest runs on the main thread; sendProfileRequest below is the one
     * that runs in the background.
     */
    public void saveProfileRequest() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.saveProfileRequest();
            }

        }
        , 0);
    }

    /**
     * Work after a save is sent back to the main thread, so a background request can hand off to
     * it.
     */
    public void afterProfileSaved() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.afterProfileSaved();
            }

        }
        , 0);
    }

    /**
     * Showing or hiding the progress overlay always happens on the main thread.
     */
    protected void visibleProgress(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerEditFragment_.super.visibleProgress(visibility);
            }

        }
        , 0);
    }

    /**
     * Sends the event from a background thread, so the caller is not blocked while it is sent.
     */
    protected void sendFirebaseEvent(final String eventId, final Bundle bundle) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TravelerEditFragment_.super.sendFirebaseEvent(eventId, bundle);
                } catch (Throwable e) {
                    // A Throwable from the background work is passed to the default
                    // uncaught-exception handler instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The parent's putTraveler runs on a background thread; its return value is not passed back
     * from here.
     */
    public void putTraveler(final Traveler traveler) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TravelerEditFragment_.super.putTraveler(traveler);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Runs the profile request off the main thread; failures reach the default uncaught-exception
     * handler as above.
     */
    public void sendProfileRequest() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TravelerEditFragment_.super.sendProfileRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder that gathers fragment arguments in args and creates the concrete fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TravelerEditFragment>
    {


        @Override
        public TravelerEditFragment build() {
            TravelerEditFragment_ fragment_ = new TravelerEditFragment_();
            // The arguments must be set before the fragment is attached, so they are handed over
            // right after it is created.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
