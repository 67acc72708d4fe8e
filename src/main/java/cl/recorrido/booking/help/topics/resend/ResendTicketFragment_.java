/*
 * Subclass of ResendTicketFragment that fills its fields from resources and services, binds its
 * views once the layout exists, and moves selected methods onto the right thread. onCreate makes
 * this fragment's own OnViewChangedNotifier current while init_ runs, so the listener registration
 * in init_ lands on it. onViewCreated then fires that notifier, which calls onViewChanged to look
 * up the toolbar, list and progress bar before calling sendFirebaseEvent() and init(). The dialog,
 * error, progress and list overrides hand their call to the UI thread, while
 * sendFirebaseEvent(String, Bundle), resendTicket and updateTickets run the superclass body on a
 * background thread.
 */
package cl.recorrido.booking.help.topics.resend;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.HelpService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.usertickets.BusScheduleTicket;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResendTicketFragment_
        extends ResendTicketFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back afterwards;
        // init_ runs before super.onCreate so every field is set before the superclass code sees
        // it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier keeps later registrations elsewhere from attaching to
        // this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view to search, so lookups return
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass is kept; only when it returns null is help_section_fr
        // inflated, with attachToRoot false because the fragment's container adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.help_section_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and bound views lets the destroyed hierarchy be released;
        // onViewChanged sets them again after the next onViewCreated.
        this.contentView_ = null;
        this.toolbar = null;
        this.list = null;
        this.progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which is the case during onCreate; each service below is
        // fetched through its getInstance_ with the activity as context.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        title = resources_.getString(R.string.topic_resend_email);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
        helpService = HelpService_.getInstance_(getActivity());
        authService = AuthentificationSetvice_.getInstance_(getActivity());
        dbHelper = DatabaseHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each listener registered with this notifier, including this
        // fragment from init_, so views are bound only after the layout exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResendTicketFragment_.FragmentBuilder_ builder() {
        return new ResendTicketFragment_.FragmentBuilder_();
    }

    /**
     * beans_ is keyed by class; a class never stored yields null, and putBean for a class already
     * present replaces the earlier object.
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
        // A missing id leaves the field null; init() runs last so it sees the bound views.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.progress_bar));
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Each UI override posts the superclass call to the main thread with id "" and no delay,
        // so background work such as resendTicket can call it; the call happens after this method
        // has returned.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.showError(errorMessage);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.showError(error);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int msgRessource, final int buttonRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.showDialog(msgRessource, buttonRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final int buttonRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.showDialog(msg, buttonRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel error, final int buttonRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.showDialog(error, buttonRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final int buttonRes, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.showDialog(msg, buttonRes, listener);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final String error, final int buttonRes, final DialogInterface.OnClickListener callback) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.showDialog(msg, error, buttonRes, callback);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long id) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.updateSessionTime(id);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment target) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.enableMarkedViews(enabled, target);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int id) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.showFeedbackBanner(id);
            }
        }, 0L);
    }

    @Override
    protected void createList() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.createList();
            }
        }, 0L);
    }

    @Override
    protected void visibleProgress(final boolean enabled) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResendTicketFragment_.super.visibleProgress(enabled);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String eventId, final Bundle params) {
        // The superclass body runs on a background thread; a Throwable is passed to the thread's
        // default uncaught handler because no caller is waiting to catch it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ResendTicketFragment_.super.sendFirebaseEvent(eventId, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void resendTicket(final BusScheduleTicket bshTicket) {
        // Returns right away, so a click in the adapter does not block the UI thread while the
        // ticket is resent; any UI updates go through the UI-thread overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ResendTicketFragment_.super.resendTicket(bshTicket);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateTickets() {
        // Same background pattern as resendTicket: the caller cannot observe completion or errors
        // from the return value.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ResendTicketFragment_.super.updateTickets();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ResendTicketFragment_.FragmentBuilder_, ResendTicketFragment>
    {


        @Override
        public ResendTicketFragment build() {
            // Creates this subclass so the wiring above takes effect, then attaches the arguments
            // collected by the builder.
            ResendTicketFragment_ fragment_ = new ResendTicketFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
