/*
 * Subclass of CustomPagerFragment with AndroidAnnotations-style injection and view binding.
 * onCreate injects a string resource and two service singletons, and registers this fragment for
 * view-change callbacks. onViewCreated then fires onViewChanged, which binds toolbar, tabs and
 * pager from the inflated root, sends an analytics event and calls init. The UI-facing overrides
 * run their base method on the UI thread through UiThreadExecutor. sendFirebaseEvent runs on
 * BackgroundExecutor. FragmentBuilder_ creates instances with an arguments bundle attached.
 */
package cl.recorrido.booking.common;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomPagerFragment_
    extends CustomPagerFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects this fragment as a listener during init_ and notifies it from onViewCreated, once
     * the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store behind getBean and putBean; nothing in this class fills it.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ( ) ;
    /**
     * Root view returned by the base onCreateView; it is null before creation and after
     * onDestroyView, and internalFindViewById returns null then.
     */
    private View contentView_;

    public CustomPagerFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps the global notifier so that registerOnViewChangedListener inside init_ registers
        // on this fragment's own notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the base onCreate already sees the injected
        // fields.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast to the caller's expected view type; yields null when there is no content view
     * yet.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_ .findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to views of the destroyed hierarchy; onViewChanged assigns them
        // again when a new view is created.
        contentView_ = null;
        toolbar = null;
        tabs = null;
        pager = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which holds during onCreate.
        Resources resources_ = this.getActivity().getResources();
        // Registers on whichever notifier is current, which is onViewChangedNotifier_ because
        // onCreate swapped it in.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the view source, so lookups go through
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomPagerFragment_.FragmentBuilder_ builder() {
        return new CustomPagerFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_ .get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    /**
     * Fields are bound first because init dereferences tabs and pager; the analytics event is sent
     * before init.
     */
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        tabs = ((SlidingTabLayout) hasViews.internalFindViewById(R.id.tabs));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String message) {
        // Runs the base showError on the UI thread through UiThreadExecutor, with an empty id and
        // no delay; each override below follows the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CustomPagerFragment_ .super.showError(message);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel dm) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CustomPagerFragment_ .super.showError(dm);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int messageRes, final int titleRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CustomPagerFragment_ .super.showDialog(messageRes, titleRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int titleRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CustomPagerFragment_ .super.showDialog(message, titleRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel dm, final int titleRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CustomPagerFragment_ .super.showDialog(dm, titleRes);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int titleRes, final DialogInterface.OnClickListener onConfirmAction) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CustomPagerFragment_ .super.showDialog(message, titleRes, onConfirmAction);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int actionTextResId, final DialogInterface.OnClickListener onConfirmAction) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CustomPagerFragment_ .super.showDialog(message, title, actionTextResId, onConfirmAction);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long expiresInSeconds) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CustomPagerFragment_ .super.updateSessionTime(expiresInSeconds);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment currentFragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CustomPagerFragment_ .super.enableMarkedViews(enabled, currentFragment);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int bannerKind) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CustomPagerFragment_ .super.showFeedbackBanner(bannerKind);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle bundle) {
        // The base call runs off the UI thread through BackgroundExecutor, with an empty id, no
        // delay and an empty serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    CustomPagerFragment_ .super.sendFirebaseEvent(eventName, bundle);
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught exception handler instead of
                    // being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CustomPagerFragment_.FragmentBuilder_, CustomPagerFragment>
    {


        @Override
        public CustomPagerFragment build() {
            CustomPagerFragment_ fragment_ = new CustomPagerFragment_();
            // args is the bundle gathered by the FragmentBuilder base.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
