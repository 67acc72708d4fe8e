/*
 * Wires PointsPagerFragment into the Android lifecycle the way PointsFragment_ wires the points
 * tab. init_ runs inside onCreate while this instance's notifier is installed; it registers the
 * listener and loads the google_play_link string, the tab titles and the service singletons.
 * onCreateView falls back to the user_points_pager_fr layout. onViewCreated triggers
 * onViewChanged, which binds toolbar, tabs and pager, then calls sendFirebaseEvent and init.
 * Dialog, error, session and banner calls are posted to the main thread, and event sending goes to
 * a background thread.
 */
package cl.recorrido.booking.userpoints;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class PointsPagerFragment_
        extends PointsPagerFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance bean store read and written through getBean and putBean.
     */
    private final Map<Class<?> , Object > beans_ = new HashMap<Class<?> , Object >();

    @Override
    public<T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ land on it;
        // restoring the previous one afterward leaves the static notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null for every id whenever no view exists, as before onCreateView or after
        // onDestroyView.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Default layout, inflated unattached, used only when the superclass supplied no view.
            contentView_ = inflater.inflate(R.layout.user_points_pager_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears references to the destroyed hierarchy; they are rebound on the next
        // onViewChanged.
        contentView_ = null;
        toolbar = null;
        tabs = null;
        pager = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        // Loaded in onCreate, before any view is bound, so the titles are in place by the time
        // init runs from onViewChanged.
        tabTitles = resources_.getStringArray(R.array.pointsTabs);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged for this instance now that contentView_ is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PointsPagerFragment_.FragmentBuilder_ builder() {
        return new PointsPagerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.app_bar);
        tabs = hasViews.internalFindViewById(R.id.tabs);
        pager = hasViews.internalFindViewById(R.id.pager);
        sendFirebaseEvent();
        // init runs last, so toolbar, tabs and pager are already assigned when it starts.
        init();
    }

    @Override
    protected void showError(final String errorMsg) {
        // Zero-delay post to the main thread; the qualified super call inside the Runnable reaches
        // the parent rather than this override.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PointsPagerFragment_.super.showError(errorMsg);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel baseDataModel) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PointsPagerFragment_.super.showError(baseDataModel);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int msgId, final int okLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PointsPagerFragment_.super.showDialog(msgId, okLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final int okLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PointsPagerFragment_.super.showDialog(msg, okLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel data, final int okLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PointsPagerFragment_.super.showDialog(data, okLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final int okTextResId, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PointsPagerFragment_.super.showDialog(msg, okTextResId, listener);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final String title, final int okTextResId, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PointsPagerFragment_.super.showDialog(msg, title, okTextResId, listener);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long millis) {
        // The session time is applied on the main thread, whatever thread reports it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PointsPagerFragment_.super.updateSessionTime(millis);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment baseFragment) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PointsPagerFragment_.super.enableMarkedViews(enable, baseFragment);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int status) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PointsPagerFragment_.super.showFeedbackBanner(status);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle params) {
        // Event sending runs on a background thread, and any Throwable is handed to the default
        // uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PointsPagerFragment_.super.sendFirebaseEvent(eventName, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<PointsPagerFragment_.FragmentBuilder_, PointsPagerFragment >
    {


        @Override
        public PointsPagerFragment build() {
            // Builds the wired subclass and attaches the builder's arguments before returning it.
            PointsPagerFragment_ fragment_ = new PointsPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
