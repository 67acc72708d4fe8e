/*
 * Extends TravelerNewFragment so that it gets its strings and services, inflates its layout, binds
 * its views and runs several of its calls on a chosen thread. During onCreate, init_ fills the
 * resource strings and service fields and registers this object for view notifications. Once the
 * view exists, onViewCreated fires onViewChanged, which looks up the toolbar, scroll container,
 * traveler view and progress bar and then calls sendFirebaseEvent() and init(). The dialog, error,
 * progress, scroll and save overrides post the superclass call to the UI thread, while
 * sendFirebaseEvent(event, params) and postTraveler run it on a BackgroundExecutor thread.
 */
package cl.recorrido.booking.profile;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Traveler;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TravelerNewFragment_ extends TravelerNewFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered while it is the current notifier, which is only for the
     * span of onCreate, and tells them when views can be looked up.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Store behind getBean and putBean, keyed by class; a second putBean with the same class
     * replaces the earlier object.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();
    /**
     * Root view from onCreateView; it is null before that and again after onDestroyView, and
     * internalFindViewById returns null whenever it is null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current so that the registerOnViewChangedListener call
        // inside init_ attaches to it; the previous notifier is put back after super.onCreate,
        // leaving the global notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the fields it sets are already filled when the
        // superclass code runs.
        this.init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must return an attached activity here, because resources and every service
        // below are taken from it.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.googlePlayLink = resources_.getString(cl.recorrido.booking.R.string.google_play_link);
        this.title = resources_.getString(cl.recorrido.booking.R.string.traveler_new_title);
        // Each service is obtained through that class's getInstance_, with the activity as
        // context.
        this.apiService = cl.recorrido.booking.service.RecorridoAPIService_.getInstance_(this.getActivity());
        this.feedbackService = cl.recorrido.booking.service.FeedbackService_.getInstance_(this.getActivity());
        this.infos = cl.recorrido.booking.models.Infos_.getInstance_(this.getActivity());
        this.dbHelper = cl.recorrido.booking.db.DatabaseHelper_.getInstance_(this.getActivity());
        this.userInfo = cl.recorrido.booking.models.UserInfo_.getInstance_(this.getActivity());
        this.authService = cl.recorrido.booking.search.service.AuthentificationSetvice_.getInstance_(this.getActivity());
        this.travelerManager = cl.recorrido.booking.profile.TravelerManager_.getInstance_(this.getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when there is no view yet. The cast is unchecked, so
        // pairing an id with the wrong view type fails at the caller's assignment.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view, and traveler_new_fr is inflated
        // only when it returns null. attachToRoot is false because the fragment manager adds the
        // view to the container itself.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(cl.recorrido.booking.R.layout.traveler_new_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view fields are cleared after the superclass call so no detached views are kept;
        // onViewChanged binds them again when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        this.toolbar = null;
        this.scroll_container = null;
        this.traveler_view = null;
        this.progressBar = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null if the current layout has no view with that id.
        this.toolbar = hasViews.internalFindViewById(cl.recorrido.booking.R.id.app_bar);
        this.scroll_container = hasViews.internalFindViewById(cl.recorrido.booking.R.id.scroll_container);
        this.traveler_view = hasViews.internalFindViewById(cl.recorrido.booking.R.id.traveler_view);
        this.progressBar = hasViews.internalFindViewById(cl.recorrido.booking.R.id.load_waiter);
        // Both calls come after all four view fields are assigned, so init() can rely on them.
        sendFirebaseEvent();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means listeners such as this fragment find a fully
        // set up view through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TravelerNewFragment_.FragmentBuilder_ builder() {
        return new TravelerNewFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put; otherwise it returns the object putBean
        // stored under that class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    protected void showError(final String errorMsg) {
        // The superclass call is wrapped in a Runnable and handed to UiThreadExecutor with zero
        // delay, so code on background threads, such as postTraveler, can call it. Every UI
        // override down to visibleProgress uses this pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.showError(errorMsg);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel data) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.showError(data);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int msgRes, final int titleRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.showDialog(msgRes, titleRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final int titleRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.showDialog(msg, titleRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel data, final int titleRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.showDialog(data, titleRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String callerKey, final int titleRes, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.showDialog(callerKey, titleRes, listener);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final String callerKey, final int titleRes, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.showDialog(msg, callerKey, titleRes, listener);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long sessionTime) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.updateSessionTime(sessionTime);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean isEnable, final BaseFragment parent) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.enableMarkedViews(isEnable, parent);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int errCode) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.showFeedbackBanner(errCode);
            }
        }, 0L);
    }

    @Override
    public void scrollToTop() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.scrollToTop();
            }
        }, 0L);
    }

    @Override
    public void saveLocally() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.saveLocally();
            }
        }, 0L);
    }

    @Override
    protected void visibleProgress(final boolean isVisible) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TravelerNewFragment_.super.visibleProgress(isVisible);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle params) {
        // The superclass call runs on a BackgroundExecutor thread, and any Throwable is passed to
        // the default uncaught exception handler, so a failure is reported like an uncaught crash.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TravelerNewFragment_.super.sendFirebaseEvent(event, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void postTraveler(final Traveler traveler) {
        // The superclass postTraveler runs off the UI thread, so any UI work it does must go
        // through the overrides above that post to that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TravelerNewFragment_.super.postTraveler(traveler);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The product type is the base TravelerNewFragment, but build() always creates this subclass,
     * so the setup above applies to every built fragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<TravelerNewFragment_.FragmentBuilder_, TravelerNewFragment> {

        @Override
        public TravelerNewFragment build() {
            TravelerNewFragment_ fragment_ = new TravelerNewFragment_();
            // args is the Bundle the builder has collected; it becomes the fragment's arguments
            // before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
