/*
 * Wires the trips pager's resources and shared service instances, binds its views, and moves UI
 * and analytics calls onto the right threads. onCreate fills the fields, and onCreateView inflates
 * the layout when the base class returns no view. onViewCreated fires the notifier, which looks up
 * the toolbar, tabs and pager and then calls sendFirebaseEvent() and init(). Dialog, error,
 * session and banner methods re-run their base versions through the UI thread executor, while the
 * two-argument sendFirebaseEvent runs on a background executor. Instances come from the nested
 * builder, which attaches the argument bundle.
 */
package cl.recorrido.booking.usertrips;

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
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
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

public final class TripsPagerFragment_ extends TripsPagerFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Root view returned by onCreateView. It is null before that call and after onDestroyView, and
     * in both cases internalFindViewById returns null.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for getBean and putBean, keyed by class; asking for a class that was never
     * registered yields null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ so that the registration done there lands on
        // this fragment's own notifier; the previous notifier is restored afterwards. init_ runs
        // before super.onCreate, so the fields are already set when the base onCreate executes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback layout, used only when the base class supplies no view.
            contentView_ = inflater.inflate(R.layout.user_trips_pager_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are cleared so the destroyed view hierarchy is not kept alive;
        // onViewChanged assigns them again when a new view is created.
        contentView_ = null;
        toolbar = null;
        tabs = null;
        pager = null;
    }

    /**
     * Needs an attached activity, since it reads resources and service instances through
     * getActivity(). The tabTitles, dbHelper and infos set here are the inputs that initAdapter
     * uses.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        tabTitles = resources_.getStringArray(R.array.tripsTabs);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        dbHelper = DatabaseHelper_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the base setup is finished before views are bound and
        // init() runs. That setup includes handing this fragment to the feedback service.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the content view; any id missing from the layout leaves its field
        // null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        tabs = ((SlidingTabLayout) hasViews.internalFindViewById(R.id.tabs));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        // sendFirebaseEvent() and init() both run only after all three views have been assigned.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Hands the base call to UiThreadExecutor with an empty id and zero delay. Every dialog,
        // session, view-enabling and banner override below follows this same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TripsPagerFragment_.super.showError(errorMessage);
            }
        }, 0);
    }

    @Override
    protected void showError(final BaseDataModel restResult) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TripsPagerFragment_.super.showError(restResult);
            }
        }, 0);
    }

    @Override
    public void showDialog(final int messageId, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TripsPagerFragment_.super.showDialog(messageId, buttonLabelId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TripsPagerFragment_.super.showDialog(message, buttonLabelId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final BaseDataModel result, final int sessionType) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TripsPagerFragment_.super.showDialog(result, sessionType);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final int sessionType, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TripsPagerFragment_.super.showDialog(message, sessionType, lstn);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TripsPagerFragment_.super.showDialog(message, title, buttonLabelId, lstn);
            }
        }, 0);
    }

    @Override
    public void updateSessionTime(final long sessionLimitForSession) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TripsPagerFragment_.super.updateSessionTime(sessionLimitForSession);
            }
        }, 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment exclude) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TripsPagerFragment_.super.enableMarkedViews(enable, exclude);
            }
        }, 0);
    }

    @Override
    public void showFeedbackBanner(final int bannerKind) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TripsPagerFragment_.super.showFeedbackBanner(bannerKind);
            }
        }, 0);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle extras) {
        // Runs the base call on BackgroundExecutor. Any Throwable is passed to the default
        // uncaught exception handler instead of staying inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    TripsPagerFragment_.super.sendFirebaseEvent(eventName, extras);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TripsPagerFragment> {


        @Override
        public TripsPagerFragment build() {
            // The builder always creates a TripsPagerFragment_, so the wiring above is in place,
            // and it attaches the builder's argument bundle.
            TripsPagerFragment_ fragment_ = new TripsPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
