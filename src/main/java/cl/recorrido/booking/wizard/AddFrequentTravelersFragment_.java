/*
 * Extends the travelers fragment with AndroidAnnotations support, resolving services, binding
 * views and rerouting work onto the proper threads. onCreate installs this instance's
 * OnViewChangedNotifier around init_, which fetches singleton services and registers the fragment
 * as a view listener. After onViewCreated the notifier calls onViewChanged, which looks views up
 * by id, wires the add, complete and skip buttons, and then runs init. Dialog, error and progress
 * methods are posted to the UI thread through UiThreadExecutor. Sync, remote delete, profile
 * saving and analytics run their parent logic on BackgroundExecutor. onDestroyView drops every
 * view reference until the next view is created.
 */
package cl.recorrido.booking.wizard;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.profile.TravelerManager_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.PermissionsService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.ComplitedHandler;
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

/**
 * Also holds per-instance beans and offers a builder that returns this subclass.
 */
public final class AddFrequentTravelersFragment_ extends AddFrequentTravelersFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Set in onCreateView and cleared in onDestroyView, so view lookups return null whenever no
     * view exists.
     */
    private View contentView_;
    /**
     * Collects the listeners registered during init_ and notifies them once the view has been
     * created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance bean store keyed by class, filled through putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that the registration inside init_ lands on this
        // instance's notifier, and the previous one is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services are resolved before super.onCreate, so the parent's onCreate already sees them
        // set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created and after it is destroyed, which is why
        // onViewChanged checks the buttons for null.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply a view. Otherwise the wizard layout is inflated without attaching,
        // since the fragment manager attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.wizard_add_travelers_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view field is cleared so that no references to the destroyed hierarchy are kept.
        // onViewChanged binds them again for the next view.
        contentView_ = null;
        toolbar = null;
        list = null;
        progressBar = null;
        passengersContainer = null;
        addPassenger = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Relies on getActivity() being non-null, which holds in onCreate because the fragment is
        // attached by then.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        // Each service comes from its getInstance_ factory with the activity as context.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        dbHelper = DatabaseHelper_.getInstance_(getActivity());
        userInfo = UserInfo_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
        travelerManager = TravelerManager_.getInstance_(getActivity());
        permissionsService = PermissionsService_.getInstance_(getActivity());
        info = Infos_.getInstance_(getActivity());
        this.travelerManager = TravelerManager_.getInstance_(getActivity());
        this.authService = AuthentificationSetvice_.getInstance_(getActivity());
        this.userInfo = UserInfo_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view now exists, so the registered listeners, this fragment included, receive
        // onViewChanged here.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder creates this subclass, not the parent, so views and services are set up.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean of that class has been stored.
        return ((T)(beans_.get(beanClass)));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups go through internalFindViewById, so views missing from the layout stay null and
        // get no listener.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.load_waiter));
        passengersContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.passengers_container));
        addPassenger = ((TextView) hasViews.internalFindViewById(R.id.add_passenger));
        View view_complete_btn = hasViews.internalFindViewById(R.id.complete_btn);
        View view_skip_btn = hasViews.internalFindViewById(R.id.skip_btn);
        if (addPassenger!= null) {
            addPassenger.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    addPassenger();
                }

            }
            );
        }
        if (view_complete_btn != null) {
            view_complete_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    pressCompleteBtn();
                }

            }
            );
        }
        if (view_skip_btn != null) {
            view_skip_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    pressSkipBtn();
                }

            }
            );
        }
        // Runs only after every view field and click listener has been bound.
        this.sendFirebaseEvent();
        // init reads passengersContainer's first row, so it has to run after the lookups above.
        init();
        init();
    }

    /**
     * Error display is posted to the UI thread with no delay, so callers on a background thread do
     * not touch views directly.
     */
    @Override
    protected void showError(final String errorMsg) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.showError(errorMsg);
                    }
                }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel responseModel) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.showError(responseModel);
                    }
                }, 0L);
    }

    /**
     * Each dialog overload is posted the same way. showRequestError reaches the string overload
     * from syncUserProfile's background task.
     */
    @Override
    public void showDialog(final int msgId, final int btnId) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.showDialog(msgId, btnId);
                    }
                }, 0L);
    }

    @Override
    public void showDialog(final String msg, final int btnId) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.showDialog(msg, btnId);
                    }
                }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel reponseModel, final int btnId) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.showDialog(reponseModel, btnId);
                    }
                }, 0L);
    }

    @Override
    public void showDialog(final String msg, final int btnPositive, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.showDialog(msg, btnPositive, listener);
                    }
                }, 0L);
    }

    @Override
    public void showDialog(final String msg, final String title, final int btnPositive, final DialogInterface.OnClickListener positiveListener) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.showDialog(msg, title, btnPositive, positiveListener);
                    }
                }, 0L);
    }

    /**
     * Even the session timer update goes through the UI thread.
     */
    @Override
    public void updateSessionTime(final long i) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.updateSessionTime(i);
                    }
                }, 0L);
    }

    /**
     * Enabling or disabling views is also deferred to the UI thread.
     */
    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment br) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.enableMarkedViews(enable, br);
                    }
                }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int resId) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.showFeedbackBanner(resId);
                    }
                }, 0L);
    }

    /**
     * Progress changes are posted rather than applied at once. The spinner therefore changes after
     * the current UI message, including the calls made from validationFinished.
     */
    @Override
    public void visibleProgress(final int visibleFlag) {
        UiThreadExecutor.runTask("",
                new Runnable() {
                    @Override
                    public void run() {
                        AddFrequentTravelersFragment_.super.visibleProgress(visibleFlag);
                    }
                }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String context, final Bundle b) {
        // Sends analytics on a worker thread. Any Throwable goes to the default uncaught exception
        // handler rather than being dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AddFrequentTravelersFragment_.super.sendFirebaseEvent(context, b);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Remote delete runs on a worker thread, with the same error forwarding.
     */
    @Override
    public void deleteRemoteTraveler(final Traveler traveler) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AddFrequentTravelersFragment_.super.deleteRemoteTraveler(traveler);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The counter increment and the traveler request both run on a worker thread.
     * storeAndSyncTraveles calls this from within syncUserProfile's own background task, which
     * queues another one.
     */
    @Override
    protected void syncTravelers(final ComplitedHandler requstHandler) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AddFrequentTravelersFragment_.super.syncTravelers(requstHandler);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The blocking saveProfileRequest runs off the UI thread. The last validation callback starts
     * it through this override.
     */
    @Override
    protected void syncUserProfile(final ComplitedHandler requstHandler) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AddFrequentTravelersFragment_.super.syncUserProfile(requstHandler);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds a fresh instance and passes it the arguments collected by the builder.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, AddFrequentTravelersFragment>
    {


        @Override
        public AddFrequentTravelersFragment build() {
            AddFrequentTravelersFragment_ fragment_ = new AddFrequentTravelersFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
