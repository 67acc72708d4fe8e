/*
 * Extends ReviewFragment with the view binding, resource loading and threading that its lifecycle
 * needs, using the androidannotations runtime. In onCreate it swaps in its own
 * OnViewChangedNotifier so that init_ registers this fragment as a listener, then loads strings
 * and fetches service singletons. onCreateView keeps the view for lookups. onViewCreated fires the
 * notifier, and onViewChanged then binds the view fields, attaches the edit button handler and
 * calls sendFirebaseEvent() and init(). The UI methods post the superclass call to the main
 * thread, while sendFirebaseEvent(name, params) runs on a background executor.
 */
package cl.recorrido.booking.usertrips.review;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public final class ReviewFragment_ extends ReviewFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives the registration made in init_ and is the notifier fired in onViewCreated, so
     * onViewChanged reaches this fragment and no other.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs the BeanHolder contract. getBean returns null for a class that was never put, and
     * putBean for the same class replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the strings and services are already assigned when the
        // superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so a lookup then yields null instead
        // of throwing.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    private View contentView_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence, and the layout is inflated only as a
        // fallback. The false flag leaves attaching the view to the fragment container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.user_trip_review_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the fragment from holding a destroyed view hierarchy.
        // onViewChanged assigns them again on the next onViewCreated.
        contentView_ = null;
        toolbar = null;
        comment = null;
        recorrido_comment = null;
        editBtn = null;
        reviewTitle = null;
        charactersLeft = null;
        tripOpinion = null;
        recorridoTitle = null;
        recorridoCharactersLeft = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        // Because onCreate has swapped in onViewChangedNotifier_, this registration lands on this
        // fragment's own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        outboundTitle = resources_.getString(R.string.user_review);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated has run, which leads to onViewChanged(this) resolving
        // ids against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Instances made through the builder are this subclass carrying the builder's argument bundle,
     * so the wiring above applies to them.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) { return (T) beans_.get(clazz); }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) { beans_.put(clazz, bean); }

    /**
     * Each lookup yields null if the layout lacks the id. Only editBtn is null-checked before use
     * here. sendFirebaseEvent() and init() run last, after every view field has been assigned.
     */
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.app_bar);
        comment = (EditText) hasViews.internalFindViewById(R.id.comment);
        recorrido_comment = (EditText) hasViews.internalFindViewById(R.id.recorrido_comment);
        editBtn = (Button) hasViews.internalFindViewById(R.id.edit_btn);
        reviewTitle = (TextView) hasViews.internalFindViewById(R.id.review_title);
        charactersLeft = (TextView) hasViews.internalFindViewById(R.id.characters_left);
        tripOpinion = (TextView) hasViews.internalFindViewById(R.id.trip_opinion);
        recorridoTitle = (TextView) hasViews.internalFindViewById(R.id.recorrido_title);
        recorridoCharactersLeft = (TextView) hasViews.internalFindViewById(R.id.recorrido_characters_left);
        if (editBtn != null) {
            editBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Routes clicks to the superclass's edit().
                    ReviewFragment_.this.edit();
                }

            }
            );
        }
        sendFirebaseEvent();
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ReviewFragment>
    {


        @Override
        public ReviewFragment build() {
            ReviewFragment_ fragment_ = new ReviewFragment_();
            // args is the bundle accumulated by the FragmentBuilder calls made before build().
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    protected void showError(final String errorMessage) {
        // Callers may be on any thread. The superclass call is queued on the main thread with zero
        // delay, so the work happens later rather than inside the caller.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReviewFragment_.super.showError(errorMessage);
            }

        }
        , 0);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReviewFragment_.super.showError(dataModel);
            }

        }
        , 0);
    }

    /**
     * This overload and the four below it pass their arguments unchanged to the superclass on the
     * main thread, like showError.
     */
    @Override
    public void showDialog(final int messageId, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReviewFragment_.super.showDialog(messageId, buttonLabelId);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReviewFragment_.super.showDialog(message, buttonLabelId);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReviewFragment_.super.showDialog(dataModel, buttonLabelId);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId, final DialogInterface.OnClickListener clickListener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReviewFragment_.super.showDialog(message, buttonLabelId, clickListener);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final String label, final int buttonLabelId, final DialogInterface.OnClickListener clickListener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReviewFragment_.super.showDialog(message, label, buttonLabelId, clickListener);
            }

        }
        , 0);
    }

    /**
     * Posted to the main thread with zero delay, so the superclass's updateSessionTime runs there
     * rather than on the caller's thread.
     */
    @Override
    public void updateSessionTime(final long sessionTime) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReviewFragment_.super.updateSessionTime(sessionTime);
            }

        }
        , 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment currentFragment) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReviewFragment_.super.enableMarkedViews(enabled, currentFragment);
            }

        }
        , 0);
    }

    @Override
    public void showFeedbackBanner(final int feedbackSource) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ReviewFragment_.super.showFeedbackBanner(feedbackSource);
            }

        }
        , 0);
    }

    @Override
    protected void sendFirebaseEvent(final String name, final Bundle params) {
        // The superclass's event sending runs off the main thread. Any Throwable is handed to the
        // default uncaught exception handler instead of propagating out of the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    ReviewFragment_.super.sendFirebaseEvent(name, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
