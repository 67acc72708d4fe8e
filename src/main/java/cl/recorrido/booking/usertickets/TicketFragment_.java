/*
 * Subclass of TicketFragment that wires in resources, services, views and threading. onCreate
 * injects dependencies and registers for view callbacks. Once the view exists, onViewChanged looks
 * up the toolbar and the ticket list and only then runs init. Dialog, error, session and banner
 * methods are re-posted to the UI thread, while the analytics event runs on a background executor.
 * Instances come from builder(), which attaches the fragment arguments.
 */
package cl.recorrido.booking.usertickets;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.service.FeedbackService_;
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

public final class TicketFragment_
    extends TicketFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that the registration inside init_ attaches to it.
        // The previous notifier is restored after super.onCreate so that later registrations by
        // other components are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_) ;
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups at those
        // times yield null instead of throwing.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Prefers a view supplied by the superclass and inflates user_ticket_fr only when none is
        // returned. attachToRoot is false because the fragment framework attaches the returned
        // view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.user_ticket_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference once the view is destroyed, so stale views from the detached
        // hierarchy are not used later.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        listTickets = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Calls getActivity, so the fragment must already be attached when onCreate runs.
        Resources resources_ = getActivity().getResources();
        // Registers on whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged for this fragment after the base class has handled view creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Unchecked cast; returns null when no bean was stored for the class.
     */
    public<T extends Object> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T extends Object> void putBean(Class<T> clazz, T bean) {
        // Holds one bean per class; storing the same class again replaces the earlier bean.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are looked up first because init, called last, uses listTickets; an id missing
        // from the layout leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        listTickets = ((RecyclerView) hasViews.internalFindViewById(R.id.listTickets));
        sendFirebaseEvent();
        init();
    }

    protected void showError(final String message) {
        // Runs the base implementation through UiThreadExecutor with an empty id and zero delay,
        // so this can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketFragment_.super.showError(message);
            }

        }
        , 0);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketFragment_.super.showError(dataModel);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final int title, final int message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketFragment_.super.showDialog(title, message);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String title, final int message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketFragment_.super.showDialog(title, message);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final BaseDataModel title, final int message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketFragment_.super.showDialog(title, message);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String title, final int message, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketFragment_.super.showDialog(title, message, listener);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String title, final String message, final int actionLabel, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketFragment_.super.showDialog(title, message, actionLabel, listener);
            }

        }
        , 0);
    }

    @Override
    public void updateSessionTime(final long sessionSeconds) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketFragment_.super.updateSessionTime(sessionSeconds);
            }

        }
        , 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment me) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketFragment_.super.enableMarkedViews(enabled, me);
            }

        }
        , 0);
    }

    @Override
    public void showFeedbackBanner(final int animation) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketFragment_.super.showFeedbackBanner(animation);
            }

        }
        , 0);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle params) {
        // Runs on a background executor. Any Throwable is passed to the default uncaught-exception
        // handler instead of being lost inside the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    TicketFragment_.super.sendFirebaseEvent(event, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TicketFragment>
    {


        @Override
        public TicketFragment build() {
            // Returns the generated subclass, so the injection and view binding above take effect,
            // with args taken from the builder.
            TicketFragment_ fragment_ = new TicketFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
