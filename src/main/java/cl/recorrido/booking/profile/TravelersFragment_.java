/*
 * Extends TravelersFragment to supply its services and settings, inflate travelers_fr, bind the
 * toolbar and list, and move some calls onto the UI thread or a background thread. init_ runs
 * during onCreate while this object's notifier is current. onViewCreated then triggers
 * onViewChanged, which binds the views and calls sendFirebaseEvent() and init(), so the list has
 * its layout manager before onResume renders the travelers. deleteRemoteTraveler runs in the
 * background, so onItemDelete finishes its local steps without waiting for the remote delete.
 */
package cl.recorrido.booking.profile;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.service.PermissionsService_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TravelersFragment_ extends TravelersFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Made current only while init_ and super.onCreate run, so the listener registered in init_
     * lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class; getBean returns null for any class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();
    /**
     * Holds the inflated travelers layout between onCreateView and onDestroyView, and is null
     * outside that window.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored on the last line, so the global notifier is
        // left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Filling the fields before super.onCreate makes dbHelper, userInfo and the other fields
        // available to the superclass code.
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.googlePlayLink = resources_.getString(cl.recorrido.booking.R.string.google_play_link);
        this.apiService = cl.recorrido.booking.service.RecorridoAPIService_.getInstance_(this.getActivity());
        this.feedbackService = cl.recorrido.booking.service.FeedbackService_.getInstance_(this.getActivity());
        this.dbHelper = cl.recorrido.booking.db.DatabaseHelper_.getInstance_(this.getActivity());
        this.userInfo = cl.recorrido.booking.models.UserInfo_.getInstance_(this.getActivity());
        // Backs isOvelayRequired and deactivateOvelay, which read and write the hint key.
        this.settingSrv = cl.recorrido.booking.util.settings.SettingSrv_.getInstance_(this.getActivity());
        this.travelerManager = cl.recorrido.booking.profile.TravelerManager_.getInstance_(this.getActivity());
        // Must be set before onAddressBookClick or onRequestPermissionsResult can run; it is
        // assigned here, at creation.
        this.permissionsService = PermissionsService_.getInstance_(this.getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is preferred; travelers_fr is inflated only when it returns null,
        // without attaching it to the container.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            this.contentView_ = inflater.inflate(R.layout.travelers_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        this.toolbar = null;
        // list is bound again by onViewChanged when a new view is created.
        this.list = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.toolbar = hasViews.internalFindViewById(R.id.app_bar);
        // Resolved before init(), which sets the layout manager on this RecyclerView.
        this.list = hasViews.internalFindViewById(R.id.list);
        sendFirebaseEvent();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notification comes after the superclass setup, so onViewChanged sees the finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new TravelersFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    protected void showError(final String errorMsg) {
        // Posts the superclass call to the UI thread with zero delay so background work can report
        // errors. The dialog, session-time, view-enable and banner overrides below use the same
        // pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelersFragment_.super.showError(errorMsg);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel data) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelersFragment_.super.showError(data);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int msgRes, final int titleRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelersFragment_.super.showDialog(msgRes, titleRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final int titleRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelersFragment_.super.showDialog(msg, titleRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel data, final int titleRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelersFragment_.super.showDialog(data, titleRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String callerKey, final int titleRes, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelersFragment_.super.showDialog(callerKey, titleRes, listener);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final String callerKey, final int titleRes, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelersFragment_.super.showDialog(msg, callerKey, titleRes, listener);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long sessionTime) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelersFragment_.super.updateSessionTime(sessionTime);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean isEnable, final BaseFragment parent) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelersFragment_.super.enableMarkedViews(isEnable, parent);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int errCode) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelersFragment_.super.showFeedbackBanner(errCode);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle params) {
        // Analytics reporting runs on a BackgroundExecutor thread; a Throwable goes to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TravelersFragment_.super.sendFirebaseEvent(event, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deleteRemoteTraveler(final Traveler traveler) {
        // TravelerManager.deleteTraveler runs off the UI thread. The database delete and list
        // update in onItemDelete do not wait for it, and a failure goes to the default uncaught
        // exception handler rather than back to this fragment.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TravelersFragment_.super.deleteRemoteTraveler(traveler);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Declared with TravelersFragment as its product, but build() creates this subclass so the
     * view binding and injection above apply.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<TravelersFragment_.FragmentBuilder_, TravelersFragment> {

        @Override
        public TravelersFragment build() {
            TravelersFragment_ fragment_ = new TravelersFragment_();
            // The Bundle the builder has collected becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
