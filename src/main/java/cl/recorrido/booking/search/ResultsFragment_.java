/*
 * Extends the result screen with injection, view binding and thread dispatch. onCreate fills the
 * shared services and resource strings, and onCreateView inflates result_fr when the parent
 * supplies no view. onViewCreated runs the parent's setup before notifying onViewChanged, which
 * binds every view field, sends the analytics event and calls init. The UI overrides are reposted
 * through UiThreadExecutor, analytics sending runs on BackgroundExecutor, and onDestroyView clears
 * the view references. Instances come from builder(), which applies the collected arguments.
 */
package cl.recorrido.booking.search;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.booking.OrderTickets_;
import cl.recorrido.booking.search.stuff.SearchParam_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.SettingSrv_;
import cl.recorrido.booking.util.ui.BookingProgressStatus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@FirebaseAnalyticsEvent(name = "ecommerce_purchase")
public final class ResultsFragment_ extends ResultsFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects the listener registered during init_ and calls it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-fragment map behind BeanHolder; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Root view from onCreateView; it is null before that and after onDestroyView, so
     * internalFindViewById returns null then.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so that the registration in init_ lands on it,
        // then restores the previous one. init_ runs before super.onCreate so the injected fields
        // are already set when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating result_fr when the parent returns no view; attachToRoot is false
        // because the fragment manager attaches the returned view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.result_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view so none outlives the destroyed hierarchy; onViewChanged rebinds
        // them when a new view is created.
        contentView_ = null;
        toolbar = null;
        totalToPay = null;
        paymentMethod = null;
        cancellationPolicies = null;
        bookingProgressStatusView = null;
        progressLyt = null;
        dividerDirections = null;
        feedbackBanner = null;
        feedbackBannerText = null;
        feedbackButtonNo = null;
        feedbackButtonYes = null;
    }

    /**
     * Needs an attached activity for getActivity, which holds during onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        outboundTitle = resources_.getString(R.string.booking_result_title);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        // The services and shared models come from each class's getInstance_ with the activity;
        // the parent reads orderTickets and searchParam in onViewCreated and init.
        orderTickets = OrderTickets_.getInstance_(getActivity());
        searchParam = SearchParam_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the traveler and passenger lists exist before
        // onViewChanged calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound before init, which reads them; an id absent from the layout leaves its
        // field null.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.app_bar);
        totalToPay = (TextView) hasViews.internalFindViewById(R.id.total_pay);
        paymentMethod = (TextView) hasViews.internalFindViewById(R.id.payment_method);
        cancellationPolicies = (TextView) hasViews.internalFindViewById(R.id.cancellation_policies);
        bookingProgressStatusView = (BookingProgressStatus) hasViews.internalFindViewById(R.id.booking_progress_status);
        progressLyt = (FrameLayout) hasViews.internalFindViewById(R.id.wait_loading);
        dividerDirections = hasViews.internalFindViewById(R.id.divider_directions);
        feedbackBanner = hasViews.internalFindViewById(R.id.feedback_banner);
        feedbackBannerText = (TextView) hasViews.internalFindViewById(R.id.banner_text);
        feedbackButtonNo = (Button) hasViews.internalFindViewById(R.id.feedback_button_no);
        feedbackButtonYes = (Button) hasViews.internalFindViewById(R.id.feedback_button_yes);
        sendFirebaseEvent();
        init();
    }

    /**
     * Each UI override reposts the parent's implementation through UiThreadExecutor with an empty
     * id and zero delay, so callers on other threads can use it. The arguments are final so the
     * Runnable can capture them.
     */
    @Override
    protected void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.showError(message);
            }
        }, 0);
    }

    @Override
    protected void showError(final BaseDataModel error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.showError(error);
            }
        }, 0);
    }

    @Override
    public void showDialog(final int messageId, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.showDialog(messageId, buttonLabelId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.showDialog(message, buttonLabelId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final BaseDataModel error, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.showDialog(error, buttonLabelId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId, final DialogInterface.OnClickListener lsn) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.showDialog(message, buttonLabelId, lsn);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener lsn) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.showDialog(message, title, buttonLabelId, lsn);
            }
        }, 0);
    }

    @Override
    public void updateSessionTime(final long sessionTimeMillis) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.updateSessionTime(sessionTimeMillis);
            }
        }, 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment _source_) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.enableMarkedViews(enabled, _source_);
            }
        }, 0);
    }

    @Override
    public void showFeedbackBanner(final int bannerKind) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.showFeedbackBanner(bannerKind);
            }
        }, 0);
    }

    @Override
    protected void createFragments() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.createFragments();
            }
        }, 0);
    }

    @Override
    protected void visibleProgress(final boolean visibility) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ResultsFragment_.super.visibleProgress(visibility);
            }
        }, 0);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle data) {
        // Runs the parent's send on BackgroundExecutor; any Throwable is passed to the default
        // uncaught exception handler instead of escaping the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
                    @Override
                    public void execute() {
                        try {
                            ResultsFragment_.super.sendFirebaseEvent(eventName, data);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
        });
    }

    /**
     * Builder returned by builder(); build creates this subclass, so injection and view binding
     * apply, and attaches the collected args.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ResultsFragment> {

        @Override
        public ResultsFragment build() {
            ResultsFragment_ fragment_ = new ResultsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
