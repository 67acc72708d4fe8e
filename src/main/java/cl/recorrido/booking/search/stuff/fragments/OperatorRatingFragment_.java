/*
 * Adds view binding, resource and service injection, click handling and thread routing to the
 * operator-ratings fragment. init_ registers the fragment with its own notifier, reads two string
 * resources, and obtains the API and feedback service instances. All of this happens before
 * super.onCreate runs. After onViewCreated, onViewChanged binds the widgets, attaches the two sort
 * click handlers, calls sendFirebaseEvent() and then init. The dialog, error, session-time,
 * marked-views and banner overrides run their base implementation on the UI thread. The
 * event-with-params override runs its base implementation on a background executor.
 */
package cl.recorrido.booking.search.stuff.fragments;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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

public final class OperatorRatingFragment_
    extends OperatorRatingFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; it is null outside the view's lifetime, so lookups then return
     * null.
     */
    private View contentView_;
    /**
     * Per-instance notifier; it reaches only listeners registered while it is swapped in during
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class key; putting the same class again replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the injected strings and services are already set
        // when the base onCreate and the later init run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups outside the view's lifetime return null instead of throwing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only when the base class returns no view is seats_operator_review_fr inflated. It is not
        // attached to container, because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.seats_operator_review_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears every bound widget, including the toolbar, so the destroyed hierarchy is not
        // retained; onViewChanged binds them again for a new view.
        toolbar = null;
        averageReview = null;
        list = null;
        mostRecentSort = null;
        reviewSort = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, so the fragment has to be attached before onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        outboundTitle = resources_.getString(R.string.review_title);
        // Both services come from their getInstance_ factories, with the activity as context.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OperatorRatingFragment_ .FragmentBuilder_ builder() {
        return new OperatorRatingFragment_ .FragmentBuilder_();
    }

    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        averageReview = ((TextView) hasViews.internalFindViewById(R.id.review_title));
        // Binding list here lets init and every later fillList call attach their adapters.
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        mostRecentSort = ((TextView) hasViews.internalFindViewById(R.id.most_recent_lbl));
        reviewSort = ((TextView) hasViews.internalFindViewById(R.id.review_lbl));
        View view_most_recent_sort = hasViews.internalFindViewById(R.id.most_recent_sort);
        View view_review_sort = hasViews.internalFindViewById(R.id.review_sort);
        // Each click handler is set only if its container view exists. The labels bound above are
        // the ones sortByDate and sortByRating recolour.
        if (view_most_recent_sort!= null) {
            view_most_recent_sort.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OperatorRatingFragment_ .this.sortByDate();
                }

            }
            );
        }
        if (view_review_sort!= null) {
            view_review_sort.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    OperatorRatingFragment_ .this.sortByRating();
                }

            }
            );
        }
        // The event is sent after every view is bound and before init fills them.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Hands the base showError to the UI thread with no delay, so it can be called from a
        // background thread. The message is captured as final for the deferred task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OperatorRatingFragment_ .super.showError(errorMessage);
            }

        }
        , 0L);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OperatorRatingFragment_ .super.showError(dataModel);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final int messageId, final int positiveButtonTextId) {
        // Same UI-thread hand-off; both ids reach the base implementation unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OperatorRatingFragment_ .super.showDialog(messageId, positiveButtonTextId);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final int positiveButtonTextId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OperatorRatingFragment_ .super.showDialog(message, positiveButtonTextId);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int positiveButtonTextId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OperatorRatingFragment_ .super.showDialog(dataModel, positiveButtonTextId);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final int positiveButtonTextId, final DialogInterface.OnClickListener positiveListener) {
        // The positive-button listener is forwarded as given and fires from the dialog shown on
        // the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OperatorRatingFragment_ .super.showDialog(message, positiveButtonTextId, positiveListener);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int positiveButtonTextId, final DialogInterface.OnClickListener positiveListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OperatorRatingFragment_ .super.showDialog(message, title, positiveButtonTextId, positiveListener);
            }

        }
        , 0L);
    }

    @Override
    public void updateSessionTime(final long sessionTime) {
        // The caller's sessionTime is captured as final, so the deferred task uses the value
        // passed at the call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OperatorRatingFragment_ .super.updateSessionTime(sessionTime);
            }

        }
        , 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        // Both the flag and the target fragment pass unchanged to the base implementation on the
        // UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OperatorRatingFragment_ .super.enableMarkedViews(enable, fragment);
            }

        }
        , 0L);
    }

    @Override
    public void showFeedbackBanner(final int banner) {
        // The banner value goes unchanged to the base implementation, which runs on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OperatorRatingFragment_ .super.showFeedbackBanner(banner);
            }

        }
        , 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle params) {
        // Runs the base implementation off the caller's thread through the background executor,
        // with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    OperatorRatingFragment_ .super.sendFirebaseEvent(event, params);
                }
                 catch (Throwable e) {
                    // Anything the base throws, errors included, goes to the default
                    // uncaught-exception handler. A failure is then reported as an uncaught
                    // exception instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OperatorRatingFragment_ .FragmentBuilder_, OperatorRatingFragment>
    {


        @Override
        public OperatorRatingFragment build() {
            // The declared return type is the base class, but the instance is the binding
            // subclass; args is the bundle collected by the builder.
            OperatorRatingFragment_ fragment_ = new OperatorRatingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
