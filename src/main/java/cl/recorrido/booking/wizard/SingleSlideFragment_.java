/*
 * Extends the slide fragment so that its views, resources and services are filled in over the
 * fragment lifecycle. onCreate runs init_, which registers this fragment for view-change callbacks
 * and assigns the services. onCreateView inflates wizard_slide_fr, and onViewCreated then fires
 * onViewChanged, which binds the views, sends an analytics event and calls init() to fill in the
 * slide. The dialog, error, session and banner methods are re-posted through the UI thread
 * executor, and the two-argument sendFirebaseEvent runs on a background executor.
 */
package cl.recorrido.booking.wizard;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class SingleSlideFragment_
        extends SingleSlideFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Receives the listener that init_ registers, and is fired once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bean store keyed by class. getBean returns null for a class that was never put, and putBean
     * overwrites an earlier bean of the same class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so
        // registerOnViewChangedListener attaches to this instance and not to another. The earlier
        // notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is null
        // in both cases.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates the layout only when the base class supplies no view. attachToRoot is false
            // because the fragment manager adds the returned view to the container itself.
            contentView_ = inflater.inflate(R.layout.wizard_slide_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference when the view hierarchy is torn down. The fields therefore
        // never point at destroyed views, and they are bound again in onViewChanged if the view is
        // recreated.
        contentView_ = null;
        toolbar = null;
        slideHeader = null;
        slideImage = null;
        slideTitle = null;
        slideText = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Uses getActivity(), so the fragment must already be attached when onCreate runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the view already exists when onViewChanged looks
        // views up through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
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
        // Views are bound before init() is called, because init() calls setText and
        // setImageResource on these fields. Any id missing from the layout leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        slideHeader = ((TextView) hasViews.internalFindViewById(R.id.slide_header));
        slideImage = ((ImageView) hasViews.internalFindViewById(R.id.slide_image));
        slideTitle = ((TextView) hasViews.internalFindViewById(R.id.slide_title));
        slideText = ((TextView) hasViews.internalFindViewById(R.id.slide_text));
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMessage) {
        // The call is handed to the UI thread executor with zero delay, so callers on other
        // threads can ask for error UI.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleSlideFragment_.super.showError(errorMessage);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel res) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleSlideFragment_.super.showError(res);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int title, final int error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleSlideFragment_.super.showDialog(title, error);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String title, final int error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleSlideFragment_.super.showDialog(title, error);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel title, final int error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleSlideFragment_.super.showDialog(title, error);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int title, final DialogInterface.OnClickListener action) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleSlideFragment_.super.showDialog(message, title, action);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int iconType, final DialogInterface.OnClickListener action) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleSlideFragment_.super.showDialog(message, title, iconType, action);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long sessionTime) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleSlideFragment_.super.updateSessionTime(sessionTime);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean value, final BaseFragment initiator) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleSlideFragment_.super.enableMarkedViews(value, initiator);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int feedbackBannerType) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SingleSlideFragment_.super.showFeedbackBanner(feedbackBannerType);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String screenName, final Bundle bundle) {
        // Runs the analytics call off the caller's thread. Any Throwable is passed to the default
        // uncaught exception handler so that it is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SingleSlideFragment_.super.sendFirebaseEvent(screenName, bundle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder whose build() returns the wired-up subclass, typed as SingleSlideFragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SingleSlideFragment> {

        @Override
        public SingleSlideFragment build() {
            SingleSlideFragment_ fragment_ = new SingleSlideFragment_();
            // Passes on only the bundle the builder collected. The slide number is not set here,
            // so setSlideNumber still has to be called on the result.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
