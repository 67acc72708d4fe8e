/*
 * Binds TiketsListFragment to tickets_list_fr and routes inherited BaseFragment calls onto the
 * right thread. onCreate makes its own notifier current, registers for view changes, and fills the
 * inherited googlePlayLink, apiService and feedbackService. onViewChanged then assigns toolbar and
 * ticketsList, and calls sendFirebaseEvent and init, in that order. Every error, dialog, session,
 * banner and view-enabling override hands the parent's method to the UI thread through
 * UiThreadExecutor. sendFirebaseEvent with a name and a bundle runs the parent's method on
 * BackgroundExecutor.
 */
package cl.recorrido.booking.search.stuff.fragments;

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

public final class TiketsListFragment_
        extends TiketsListFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_, so that the listener registration lands on this instance's
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, or after destruction, lookups give null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.tickets_list_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // toolbar is an inherited field, and it is cleared with the list so no destroyed view is
        // retained.
        toolbar = null;
        ticketsList = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity must be non-null at this point, because the resources and both services are
        // obtained from it.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.googlePlayLink = resources_.getString(R.string.google_play_link);
        // The services are assigned before super.onCreate runs, so they are already set for the
        // parent's lifecycle code.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TiketsListFragment_.FragmentBuilder_ builder() {
        return new TiketsListFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        ticketsList = ((RecyclerView) hasViews.internalFindViewById(R.id.listTickets));
        // The no-argument event is sent before init, so it precedes building the adapter.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String message) {
        // The caller may be on any thread; the parent's showError itself runs through the UI
        // thread executor, and the final parameters are captured by the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The qualified super reaches the parent implementation from inside the anonymous
                // class; a plain call would re-enter this override and queue itself again
                // endlessly.
                TiketsListFragment_.super.showError(message);
            }
        }
                , 0);
    }

    @Override
    protected void showError(final BaseDataModel baseData) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TiketsListFragment_.super.showError(baseData);
            }
        }
                , 0);
    }

    @Override
    public void showDialog(final int messageId, final int okBtnId) {
        // Same UI thread hand-off as showError, keyed by resource ids.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TiketsListFragment_.super.showDialog(messageId, okBtnId);
            }
        }
                , 0);
    }

    @Override
    public void showDialog(final String message, final int okBtnId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TiketsListFragment_.super.showDialog(message, okBtnId);
            }
        }
                , 0);
    }

    @Override
    public void showDialog(final BaseDataModel baseData, final int okBtnId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TiketsListFragment_.super.showDialog(baseData, okBtnId);
            }
        }
                , 0);
    }

    @Override
    public void showDialog(final String message, final int okBtnId, final DialogInterface.OnClickListener onDialogClickListener) {
        // The click listener is captured along with the message, so it fires for the dialog
        // created later on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TiketsListFragment_.super.showDialog(message, okBtnId, onDialogClickListener);
            }
        }
                , 0);
    }

    @Override
    public void showDialog(final String message, final String title, final int okBtnId, final DialogInterface.OnClickListener onDialogClickListener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TiketsListFragment_.super.showDialog(message, title, okBtnId, onDialogClickListener);
            }
        }
                , 0);
    }

    @Override
    public void updateSessionTime(final long timestampBefore) {
        // The timestamp is captured at call time, so the parent receives the caller's value even
        // if it runs later.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TiketsListFragment_.super.updateSessionTime(timestampBefore);
            }
        }
                , 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment baseFragment) {
        // Enabling or disabling views touches widgets, so the parent's method is routed through
        // the UI thread executor.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TiketsListFragment_.super.enableMarkedViews(enable, baseFragment);
            }
        }
                , 0);
    }

    @Override
    public void showFeedbackBanner(final int banner) {
        // The banner id is passed through unchanged to the parent on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TiketsListFragment_.super.showFeedbackBanner(banner);
            }
        }
                , 0);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle eventData) {
        // Empty id and serial with zero delay, so the task is neither tied to an id nor chained
        // behind other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    TiketsListFragment_.super.sendFirebaseEvent(eventName, eventData);
                } catch (Throwable e) {
                    // A failure is passed to the default uncaught handler with the worker thread,
                    // rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<TiketsListFragment_.FragmentBuilder_, TiketsListFragment>
    {


        @Override
        public TiketsListFragment build() {
            TiketsListFragment_ fragment_ = new TiketsListFragment_();
            // args is the builder's argument bundle, attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
