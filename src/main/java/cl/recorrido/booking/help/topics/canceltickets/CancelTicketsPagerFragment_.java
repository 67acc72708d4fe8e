/*
 * Binds a CancelTicketsPagerFragment to its layout, resources and services. During onCreate it
 * fills string fields and service singletons and registers itself on its own view-change notifier.
 * Once the view exists, that notifier looks up the toolbar, tabs, pager and progress bar by id,
 * then calls sendFirebaseEvent() and init(). The dialog, error, progress, session and banner
 * methods are reposted to the UI thread, and the two-argument analytics call runs on a background
 * executor. FragmentBuilder_ creates instances with an arguments bundle.
 */
package cl.recorrido.booking.help.topics.canceltickets;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import cl.recorrido.booking.BaseFragment;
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

public final class CancelTicketsPagerFragment_
    extends CancelTicketsPagerFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment; listeners registered while it is the current global notifier are
     * attached here and fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped so that registerOnViewChangedListener in init_ targets
        // this fragment. The previous notifier is restored afterwards, so later registrations
        // elsewhere do not land on this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so resources and services are already assigned when
        // the superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any view lookup made
        // outside that window yields null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build its own view; the cancel-tickets pager layout is inflated only
        // when it returns null, and is not attached to the container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(cl.recorrido.booking.R.layout.cancel_tickets_pager_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references after super.onDestroyView releases the destroyed hierarchy;
        // they stay null until onViewChanged binds the next view.
        contentView_ = null;
        toolbar = null;
        tabs = null;
        pager = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Fragment onCreate follows attachment, so getActivity() is available here and supplies
        // both resources and the context for the service singletons.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(cl.recorrido.booking.R.string.google_play_link);
        title = resources_.getString(cl.recorrido.booking.R.string.topic_cancel_tickets);
        // The tab titles are read as an array resource, one entry per string in cancelTicketsTabs.
        tabTitles = resources_.getStringArray(cl.recorrido.booking.R.array.cancelTicketsTabs);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so contentView_ is already set and the lookups in
        // onViewChanged find the inflated views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Per-instance bean registry; getBean returns null for any class that was never passed to
     * putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four views are bound before sendFirebaseEvent() and init() run, so init can use
        // them.
        toolbar = ((Toolbar) hasViews.internalFindViewById(cl.recorrido.booking.R.id.app_bar));
        tabs = ((SlidingTabLayout) hasViews.internalFindViewById(cl.recorrido.booking.R.id.tabs));
        pager = ((ViewPager) hasViews.internalFindViewById(cl.recorrido.booking.R.id.pager));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(cl.recorrido.booking.R.id.progress_bar));
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Posted with zero delay to the main thread, so background callers can show errors; the
        // override methods below all follow this same pattern and delegate to the superclass
        // inside the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.showError(errorMessage);
            }
        }, 0);
    }

    @Override
    protected void showError(final BaseDataModel errorInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.showError(errorInfo);
            }
        }, 0);
    }

    @Override
    public void showDialog(final int message, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.showDialog(message, title);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.showDialog(message, title);
            }
        }, 0);
    }

    @Override
    public void showDialog(final BaseDataModel errorInfo, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.showDialog(errorInfo, title);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final int title, final DialogInterface.OnClickListener clickListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.showDialog(message, title, clickListener);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String title, final String message, final int titleRes, final DialogInterface.OnClickListener clickListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.showDialog(title, message, titleRes, clickListener);
            }
        }, 0);
    }

    /**
     * The session-time update also goes through the UI thread, like the dialog methods, because
     * the superclass implementation may touch views.
     */
    @Override
    public void updateSessionTime(final long value) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.updateSessionTime(value);
            }
        }, 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment me) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.enableMarkedViews(enable, me);
            }
        }, 0);
    }

    @Override
    public void showFeedbackBanner(final int buttonId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.showFeedbackBanner(buttonId);
            }
        }, 0);
    }

    @Override
    public void visibleProgress(final boolean b) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancelTicketsPagerFragment_ .super.visibleProgress(b);
            }
        }, 0);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle params) {
        // The analytics call runs off the main thread; any Throwable is handed to the default
        // uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CancelTicketsPagerFragment_ .super.sendFirebaseEvent(eventName, params);
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder whose args bundle, filled through FragmentBuilder, becomes the fragment's arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CancelTicketsPagerFragment>
    {


        @Override
        public CancelTicketsPagerFragment build() {
            // Instantiates this subclass rather than the base class, so the lifecycle wiring above
            // takes effect.
            CancelTicketsPagerFragment_ fragment_ = new CancelTicketsPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
