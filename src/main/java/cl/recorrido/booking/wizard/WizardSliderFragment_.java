/*
 * Wraps WizardSliderFragment to supply its views, a string resource and two services, and to move
 * UI and analytics calls onto the right threads. onCreate installs this fragment's own view
 * notifier while init_ registers the fragment as a listener and fills googlePlayLink, apiService
 * and feedbackService. onCreateView keeps or inflates the content view, and onViewCreated fires
 * the notifier, which calls onViewChanged to bind the toolbar, pager, button and four dots before
 * sendFirebaseEvent() and init() run. onDestroyView clears those references again. Dialog, error,
 * session, enable and banner calls are posted through UiThreadExecutor, and the event-sending
 * overload runs on BackgroundExecutor.
 */
package cl.recorrido.booking.wizard;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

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

public final class WizardSliderFragment_
    extends WizardSliderFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registerOnViewChangedListener call in init_ attaches to whichever notifier is
        // current, so this fragment's notifier is swapped in first and the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the services and the string are already set when the
        // parent's onCreate body executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, so view lookups made outside
        // that window give null.
        return ((contentView_ == null)?(null):(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; the wizard_slider_fr layout is inflated only when the parent
        // returns null, with attachToRoot false because the framework adds the returned view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.wizard_slider_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the fragment from holding a destroyed view hierarchy
        // while the instance itself stays alive.
        contentView_ = null;
        toolbar = null;
        wizardSlider = null;
        continueBtn = null;
        sliderDot1 = null;
        sliderDot2 = null;
        sliderDot3 = null;
        sliderDot4 = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Depends on getActivity() being non-null, which holds because this runs from onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the listeners registered to this notifier, which is this
        // fragment, and only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        // The lookup is keyed by the exact Class, and the result is null when no bean was put for
        // it.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view field is assigned before sendFirebaseEvent() and init() run, so both can rely
        // on them. An id missing from the layout leaves its field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        wizardSlider = ((ViewPager) hasViews.internalFindViewById(R.id.wizard_slider));
        continueBtn = ((Button) hasViews.internalFindViewById(R.id.continue_btn));
        sliderDot1 = ((ImageView) hasViews.internalFindViewById(R.id.slider_dot1));
        sliderDot2 = ((ImageView) hasViews.internalFindViewById(R.id.slider_dot2));
        sliderDot3 = ((ImageView) hasViews.internalFindViewById(R.id.slider_dot3));
        sliderDot4 = ((ImageView) hasViews.internalFindViewById(R.id.slider_dot4));
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Handed to UiThreadExecutor with an empty id and zero delay, so callers on background
        // threads can still show the error.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardSliderFragment_.super.showError(errorMessage);
            }

        }
, 0);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardSliderFragment_.super.showError(dataModel);
            }

        }
, 0);
    }

    @Override
    public void showDialog(final int messageId, final int buttonLabelId) {
        // Each dialog overload follows the same pattern and forwards its arguments unchanged to
        // the parent's version inside the UI-thread task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardSliderFragment_.super.showDialog(messageId, buttonLabelId);
            }

        }
, 0);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardSliderFragment_.super.showDialog(message, buttonLabelId);
            }

        }
, 0);
    }

    @Override
    public void showDialog(final BaseDataModel model, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardSliderFragment_.super.showDialog(model, buttonLabelId);
            }

        }
, 0);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardSliderFragment_.super.showDialog(message, buttonLabelId, lstn);
            }

        }
, 0);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardSliderFragment_.super.showDialog(message, title, buttonLabelId, lstn);
            }

        }
, 0);
    }

    @Override
    public void updateSessionTime(final long stillConnected) {
        // The session-time update also goes through the UI thread, because the parent's version
        // may touch views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardSliderFragment_.super.updateSessionTime(stillConnected);
            }

        }
, 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment parent) {
        // Enabling or disabling views is forwarded in the same way, with the same arguments passed
        // to the parent.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardSliderFragment_.super.enableMarkedViews(enable, parent);
            }

        }
, 0);
    }

    @Override
    public void showFeedbackBanner(final int feedbackType) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardSliderFragment_.super.showFeedbackBanner(feedbackType);
            }

        }
, 0);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle eventData) {
        // Runs on BackgroundExecutor with an empty id, zero delay and an empty serial. Any
        // Throwable is passed to the default uncaught-exception handler instead of propagating
        // into the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WizardSliderFragment_.super.sendFirebaseEvent(eventName, eventData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * build() returns this wiring subclass rather than the plain parent, with the arguments
     * collected by FragmentBuilder attached.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WizardSliderFragment>
    {


        @Override
        public WizardSliderFragment build() {
            WizardSliderFragment_ fragment_ = new WizardSliderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
