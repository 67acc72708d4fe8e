/*
 * Extends CancelTicketsFragment with view binding, dependency lookup and thread dispatch. In
 * onCreate it registers itself with its own OnViewChangedNotifier while it reads a string resource
 * and fetches the service and Infos singletons. onCreateView inflates the layout when the parent
 * class gives no view. onViewCreated then triggers onViewChanged, which binds the toolbar, list
 * and scroll views before sending an analytics event and calling init. The UI-facing overrides
 * queue the parent's work on the main thread, and loadingTickets and sendFirebaseEvent run the
 * parent's work on a background executor, so a search can call back into the view-updating methods
 * from that background thread.
 */
package cl.recorrido.booking.help.topics.canceltickets;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.HelpService_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CancelTicketsFragment_ extends CancelTicketsFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the root view from onCreateView until onDestroyView; internalFindViewById searches
     * only inside it.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Objects stored by class through putBean; getBean returns null for a type that was never
     * stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so registerOnViewChangedListener attaches
        // this fragment to its own notifier; the previous one is then restored for any enclosing
        // setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Returns null before the view exists or after it is destroyed, which leaves the bound
        // fields null.
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent class wins; otherwise the layout is inflated without
        // attaching, because the fragment manager adds the returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.help_cancel_tickets_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The view references are dropped so the destroyed hierarchy is not kept alive;
        // onViewChanged binds them again when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        ticketsListView = null;
        scrollParent = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which onCreate provides; the singletons are fetched through
        // it.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
        helpService = HelpService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's handling so the root view exists when onViewChanged looks up ids
        // in it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanType) {
        return (T) beans_.get(beanType);
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanType, T bean) {
        beans_.put(beanType, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound before init and the analytics event, so both can use them.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.app_bar);
        ticketsListView = (LinearLayout) hasViews.internalFindViewById(R.id.tickets_list);
        scrollParent = (ScrollView) hasViews.internalFindViewById(R.id.scrollParent);
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String message) {
        // Each UI override queues the parent's method on the main thread with no delay and returns
        // at once, so these methods may be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.showError(message);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel model) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.showError(model);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int messageId, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.showDialog(messageId, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.showDialog(message, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel model, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.showDialog(model, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int btnMessage, final DialogInterface.OnClickListener positiveListener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.showDialog(message, btnMessage, positiveListener);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int btnMessage, final DialogInterface.OnClickListener positiveListener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.showDialog(message, title, btnMessage, positiveListener);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long sessionTime) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.updateSessionTime(sessionTime);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment baseFragment) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.enableMarkedViews(enable, baseFragment);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int feedbackShowAction) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.showFeedbackBanner(feedbackShowAction);
            }
        }, 0L);
    }

    @Override
    public void updateListView() {
        // Queued rather than run directly, so removeFromList, pageChanged and the search path can
        // request a redraw from any thread; the rows are built later on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.updateListView();
            }
        }, 0L);
    }

    @Override
    public void updateList() {
        // Also queued, so the redraw requested inside loadingTickets may run after loadingTickets
        // has finished setting isNotFound.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                CancelTicketsFragment_.super.updateList();
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle params) {
        // Runs on the background executor with no delay or serial key; any throwable is handed to
        // the default uncaught-exception handler instead of being lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CancelTicketsFragment_.super.sendFirebaseEvent(eventName, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadingTickets(final String email, final String ticket) {
        // Moves the blocking search off the main thread; its calls to updateList and showError are
        // queued back to the main thread by the overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    CancelTicketsFragment_.super.loadingTickets(email, ticket);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, CancelTicketsFragment> {

        @Override
        public CancelTicketsFragment build() {
            // Always creates this subclass, so fragments built this way get the binding and thread
            // dispatch, then attaches the builder's arguments.
            CancelTicketsFragment_ fragment_ = new CancelTicketsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
