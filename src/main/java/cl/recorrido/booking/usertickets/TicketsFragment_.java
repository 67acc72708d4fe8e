/*
 * Extends TicketsFragment to fill in its services, bind its views and move chosen calls onto the
 * right thread. onCreate makes this fragment's notifier current while init_ reads a string
 * resource and fetches the service instances, so the listener that init_ registers attaches to
 * that notifier. Once the view exists, onViewCreated fires the notifier. That calls onViewChanged,
 * which binds the toolbar and ticket list and then runs sendFirebaseEvent and init. The dialog,
 * error, session and list-display overrides are posted to the UI thread, and event sending, ticket
 * loading and QR preloading run on a background executor; each one calls the inherited method.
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
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.booking.TicketQRCode;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TicketsFragment_
    extends TicketsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance only. Listeners registered while it is the current notifier are
     * called back when onViewCreated runs notifyViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds one bean per class for the BeanHolder contract, so a second putBean for the same class
     * replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Root view returned by onCreateView. It is null before the view is created and after
     * onDestroyView, and in those periods internalFindViewById returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier stays current for both init_ and super.onCreate, so the registration in
        // init_ lands on it. Afterwards the previous notifier is restored, which leaves any outer
        // component's notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so apiService, dbHelper and the other fields are
        // already set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Like {@link android.app.Activity#findViewById(int)} but scoped to this fragment.
     */
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Every lookup is scoped to the stored root, so a call before the view exists or after it
        // is destroyed gets null instead of throwing.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it supplies one. Only a null result leads to inflating
        // user_tickets_fr, and that layout is not attached to the container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.user_tickets_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the bound views stops the fragment from holding a destroyed
        // hierarchy. onViewChanged binds them again when a new view is created.
        contentView_ = null;
        toolbar = null;
        ticketsList = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This step needs an attached activity, because the string resource and every service
        // instance below are obtained from getActivity().
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        // Each service comes from its getInstance_ factory with the activity as context. This
        // happens before any view exists, so init() and the background tasks find the fields set.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        dbHelper = DatabaseHelper_.getInstance_(getActivity());
        cachedDataProvider = CachedDataProvider_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the parent's onViewCreated, so onViewChanged runs with the new content view
        // already stored.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Instances are created through here; build() returns a TicketsFragment_ carrying the
     * builder's arguments.
     */
    public static TicketsFragment_ .FragmentBuilder_ builder() {
        return new TicketsFragment_ .FragmentBuilder_();
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        // The cast is unchecked, and the result is null when no bean was stored for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound first, then the Firebase event is sent and init() runs, so init sees
        // toolbar and ticketsList set. An id that is absent from the layout leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        ticketsList = ((RecyclerView) hasViews.internalFindViewById(R.id.listTickets));
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorText) {
        // The inherited call is queued on the UI thread with an empty id and zero delay, so
        // callers on a background thread can use it. Every override from here through showTickets
        // follows this pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.showError(errorText);
            }
        }, 0);
    }

    @Override
    protected void showError(final BaseDataModel data) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.showError(data);
            }
        }, 0);
    }

    @Override
    public void showDialog(final int messageId, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.showDialog(messageId, buttonLabelId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.showDialog(message, buttonLabelId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.showDialog(dataModel, buttonLabelId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.showDialog(message, buttonLabelId, listener);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.showDialog(message, title, buttonLabelId, listener);
            }
        }, 0);
    }

    @Override
    public void updateSessionTime(final long millisUntilFinished) {
        // The countdown value is captured in the Runnable and handed to the inherited update once
        // the task runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.updateSessionTime(millisUntilFinished);
            }
        }, 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment parent) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.enableMarkedViews(enable, parent);
            }
        }, 0);
    }

    @Override
    public void showFeedbackBanner(final int feedbackKind) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.showFeedbackBanner(feedbackKind);
            }
        }, 0);
    }

    @Override
    protected void showTickets() {
        // A background task such as loadBookedTickets can call this, and the inherited list
        // display still runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TicketsFragment_ .super.showTickets();
            }
        }, 0);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle bundle) {
        // Runs on the background executor with no delay and an empty serial key. Any Throwable is
        // passed to the default uncaught-exception handler, so an error in the pool thread is
        // reported rather than silently lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TicketsFragment_ .super.sendFirebaseEvent(eventName, bundle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadBookedTickets() {
        // Returns at once while loading continues in the background. Any work that touches views
        // can go through the UI-thread overrides above, such as showTickets.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TicketsFragment_ .super.loadBookedTickets();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void preloadQRCode(final TicketQRCode qrCode, final Date validUntilDate) {
        // The QR code and its expiry date are captured as final values and passed unchanged to the
        // inherited preload on the background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TicketsFragment_ .super.preloadQRCode(qrCode, validUntilDate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The builder's result type is TicketsFragment, and build() attaches the arguments collected
     * by the FragmentBuilder base.
     */
    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_
        extends FragmentBuilder<TicketsFragment_.FragmentBuilder_, TicketsFragment>
    {


        @Override
        public TicketsFragment build() {
            // The concrete type is always this subclass, so fragments made through the builder get
            // the injection and thread dispatch above.
            TicketsFragment_ fragment_ = new TicketsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
