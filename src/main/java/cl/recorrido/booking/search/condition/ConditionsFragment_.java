/*
 * Concrete subclass of ConditionsFragment that supplies its layout, binds its view fields, injects
 * its services and moves UI and analytics calls onto suitable threads. onCreate installs a
 * per-instance notifier while init_ registers this fragment with it. When onViewCreated fires, the
 * notifier calls onViewChanged, which looks up the views, sends an analytics event and then calls
 * init. The dialog, error, session and banner overrides post the parent's implementation to the UI
 * thread, while sendFirebaseEvent runs on a background executor. Instances come from builder(),
 * which sets the argument bundle that init reads.
 */
package cl.recorrido.booking.search.condition;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.sufficientlysecure.htmltextview.HtmlTextView;

public final class ConditionsFragment_
    extends ConditionsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView, searched by internalFindViewById; it is null before the view is
     * created and after it is destroyed.
     */
    private View contentView_;
    /**
     * Per-instance notifier; it becomes the current notifier only during onCreate, so the
     * registration in init_ goes to this instance alone.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class; getBean returns null for any class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back after super.onCreate, so registrations made elsewhere
        // afterwards do not land on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Before onCreateView, or after onDestroyView, every lookup yields null.
        if (view == null) {
            return null;
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The conditions_fr layout is inflated only when the parent class returns no view of its
        // own.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.conditions_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so the fragment holds nothing from a destroyed hierarchy;
        // onViewChanged binds them again when a new view is created.
        contentView_ = null;
        toolbar = null;
        conditionsText = null;
        headlineText = null;
        back = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity must be non-null here, which holds because onCreate runs while the fragment
        // is attached.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The link and both services fill fields declared in the parent class, and the services
        // are obtained with the activity as context.
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so view binding and init happen once the parent
        // has finished its own setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConditionsFragment_.FragmentBuilder_ builder() {
        return new ConditionsFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.app_bar);
        conditionsText = hasViews.internalFindViewById(R.id.conditions_text);
        // The id is written exactly as it appears in the layout resources.
        headlineText = hasViews.internalFindViewById(R.id.conditions_heaer);
        back = hasViews.internalFindViewById(R.id.back);
        // The order matters: back, conditionsText and headlineText must be bound before init uses
        // them.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String error) {
        // Posts the parent's implementation to the UI thread with no delay, so callers on any
        // thread can show errors; each wrapper below follows the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConditionsFragment_.super.showError(error);
            }

        }
        , 0L);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConditionsFragment_.super.showError(dataModel);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final int title, final int message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConditionsFragment_.super.showDialog(title, message);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final String title, final int message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConditionsFragment_.super.showDialog(title, message);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final BaseDataModel apiResponse, final int message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConditionsFragment_.super.showDialog(apiResponse, message);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final int title, final DialogInterface.OnClickListener validateListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConditionsFragment_.super.showDialog(message, title, validateListener);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int validButtonLabelResId, final DialogInterface.OnClickListener validateListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConditionsFragment_.super.showDialog(message, title, validButtonLabelResId, validateListener);
            }

        }
        , 0L);
    }

    /**
     * The session time display is updated on the UI thread through the same posting pattern.
     */
    @Override
    public void updateSessionTime(final long tmp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConditionsFragment_.super.updateSessionTime(tmp);
            }

        }
        , 0L);
    }

    /**
     * Enabling or disabling views touches widgets, so the parent's method is also run on the UI
     * thread.
     */
    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment frag) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConditionsFragment_.super.enableMarkedViews(enable, frag);
            }

        }
        , 0L);
    }

    @Override
    public void showFeedbackBanner(final int feedbackResponseType) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConditionsFragment_.super.showFeedbackBanner(feedbackResponseType);
            }

        }
        , 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle params) {
        // The analytics call runs on the background executor, so the caller, including
        // onViewChanged, does not wait for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ConditionsFragment_.super.sendFirebaseEvent(eventName, params);
                } catch (Throwable e) {
                    // Any failure in the background task is handed to the default
                    // uncaught-exception handler, so it is reported instead of silently lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ConditionsFragment_.FragmentBuilder_, ConditionsFragment>
    {


        @Override
        public ConditionsFragment build() {
            // Returns the concrete subclass typed as ConditionsFragment, carrying the builder's
            // argument bundle so init can read the title, HTML body and header.
            ConditionsFragment_ fragment_ = new ConditionsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
