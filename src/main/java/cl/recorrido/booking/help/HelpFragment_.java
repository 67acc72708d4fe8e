/*
 * Extends HelpFragment to fill its resources and services in onCreate and to inflate help_fr when
 * the superclass returns no view. Once the view exists it binds the toolbar, progress and list
 * views, sends the analytics event and calls init. UI methods are posted to the main thread, while
 * loadTickets and sendFirebaseEvent run on a background thread. In the ticket flow, the network
 * and database work therefore run off the main thread, while the progress and fragment-switch
 * calls come back to it. onDestroyView drops the view references, and FragmentBuilder_ creates
 * instances with arguments.
 */
package cl.recorrido.booking.help;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.help.topics.BookedTicketsListOwner;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@FirebaseAnalyticsEvent(value = R.string.fa_event_help)
public final class HelpFragment_
        extends HelpFragment
        implements OnViewChangedListener, HasViews, BeanHolder {

    /**
     * Root view between onCreateView and onDestroyView; it is null outside that span, so view
     * lookups then return null.
     */
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as in the activity: init_'s registration lands on this fragment's
        // notifier, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's view type, done only when a root view exists.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view wins; help_fr is inflated only if it returns null, with attachToRoot
        // false so the container is left for the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.help_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these leaves the fragment holding no views after its view is destroyed; a later
        // onCreateView and onViewCreated bind them again.
        contentView_ = null;
        toolbar = null;
        progressBar = null;
        topicsList = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Resources and services come from the host activity, which is attached by the time
        // onCreate runs.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        title = resources_.getString(R.string.topic_title);
        // The topics array supplies the adapter rows that init builds.
        topics = resources_.getStringArray(R.array.helpTopics);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        dbHelper = DatabaseHelper_.getInstance_(getActivity());
        cachedDataProvider = CachedDataProvider_.getInstance_(getActivity());
        authService = AuthentificationSetvice_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated; onViewChanged then looks views up through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.app_bar);
        progressBar = (FrameLayout) hasViews.internalFindViewById(R.id.load_waiter);
        topicsList = (ListView) hasViews.internalFindViewById(R.id.topics_list);
        // The analytics event is sent before init fills the list and handles the intent extra.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Both showError overloads post the superclass call to the main thread, so
        // updateUserBookings can report an error from the background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.showError(errorMessage);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.showError(dataModel);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int messageResource, final int resourcePositiveButton) {
        // Every dialog overload captures its arguments and runs the matching superclass overload
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.showDialog(messageResource, resourcePositiveButton);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int resourcePositiveButton) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.showDialog(message, resourcePositiveButton);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int resourcePositiveButton) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.showDialog(dataModel, resourcePositiveButton);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int resourcePositiveButton, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.showDialog(message, resourcePositiveButton, listener);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int resourcePositiveButton, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.showDialog(message, title, resourcePositiveButton, listener);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long time) {
        // The captured time is applied on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.updateSessionTime(time);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment fragment) {
        // The flag and fragment are passed unchanged to the superclass on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.enableMarkedViews(enabled, fragment);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int bannerKind) {
        // The banner kind is passed unchanged to the superclass on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.showFeedbackBanner(bannerKind);
            }
        }, 0L);
    }

    @Override
    public void openFragment(final List<BookedTickets> bookedTicketsList, final BookedTicketsListOwner fragment) {
        // Posted to the main thread because loadTickets calls it from a background thread, and the
        // fragment replace must run on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.openFragment(bookedTicketsList, fragment);
            }
        }, 0L);
    }

    @Override
    protected void visibleProgress(final boolean visible) {
        // Show and hide are posted in call order from loadTickets, so the hide runs after the
        // show.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpFragment_.super.visibleProgress(visible);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String name, final Bundle params) {
        // The event is sent on a background thread; a Throwable goes to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HelpFragment_.super.sendFirebaseEvent(name, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadTickets(final BookedTicketsListOwner fragment) {
        // The whole superclass loadTickets, including the blocking API call and the database read,
        // runs on a background thread. The calls inside it that touch the UI are moved back
        // through the overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HelpFragment_.super.loadTickets(fragment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, HelpFragment> {

        @Override
        public HelpFragment build() {
            // Each build returns a new HelpFragment_ that carries the arguments collected in the
            // builder.
            HelpFragment_ fragment_ = new HelpFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
