/*
 * Wires the help pager fragment to the AndroidAnnotations runtime. It fills fields from string
 * resources and service singletons before the base onCreate, inflates a fallback layout when the
 * base class supplies no view, and binds the toolbar, tabs and pager once the view exists. Binding
 * goes through a per-instance notifier: init_ registers the fragment, onViewCreated fires it, and
 * onViewChanged then looks up views and calls init. UI-related overrides re-post the inherited
 * call onto the main thread, and the analytics override runs on a background executor.
 */
package cl.recorrido.booking.help;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.recorrido.booking.BaseFragment;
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

public final class HelpPagerFragment_
    extends HelpPagerFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The library keeps one static current notifier; swapping in this instance's notifier
        // makes the registration inside init_ attach to it, and the previous one is restored
        // afterward so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the fields are already set when the base
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null until onCreateView has stored a root view, and again after onDestroyView
        // clears it, so lookups outside that window yield null views.
        return (contentView_ == null)?(null):((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the help_faq layout, not attached to the container, only when the base
            // class returns no view.
            contentView_ = inflater.inflate(cl.recorrido.booking.R.layout.help_faq, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and the bound views lets the destroyed view hierarchy be released
        // while the fragment instance lives on.
        contentView_ = null;
        toolbar = null;
        tabs = null;
        pager = null;
    }

    /**
     * Needs an attached activity, since both the resources and the service singletons are taken
     * from getActivity().
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.googlePlayLink = resources_.getString(cl.recorrido.booking.R.string.google_play_link);
        this.title = resources_.getString(cl.recorrido.booking.R.string.topic_faq);
        this.tabTitles = resources_.getStringArray(cl.recorrido.booking.R.array.helpTabs);
        this.apiService = RecorridoAPIService_.getInstance_(getActivity());
        this.feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only the listeners registered in init_, which leads to onViewChanged with this
        // fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HelpPagerFragment_.FragmentBuilder_ builder() {
        return new HelpPagerFragment_.FragmentBuilder_();
    }

    public<T >T getBean(Class<T> clazz) {
        return((T)(beans_.get(clazz)));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Runs after the view is created: views are looked up by id through internalFindViewById, so
     * any id missing from the layout leaves its field null; then the event is sent and init runs
     * with the views bound.
     */
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(cl.recorrido.booking.R.id.app_bar);
        tabs = hasViews.internalFindViewById(cl.recorrido.booking.R.id.tabs);
        pager = hasViews.internalFindViewById(cl.recorrido.booking.R.id.pager);
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String _data) {
        // Hands the inherited call to the main thread with zero delay, so it can be called from
        // any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpPagerFragment_.super.showError(_data);
            }
        }, 0);
    }

    @Override
    protected void showError(final BaseDataModel data) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpPagerFragment_.super.showError(data);
            }
        }, 0);
    }

    @Override
    public void showDialog(final int textId, final int buttonTextId) {
        // Same main-thread hand-off as showError; each showDialog overload below forwards its
        // arguments unchanged to the matching inherited overload.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpPagerFragment_.super.showDialog(textId, buttonTextId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String text, final int buttonTextId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpPagerFragment_.super.showDialog(text, buttonTextId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final BaseDataModel data, final int buttonTextId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpPagerFragment_.super.showDialog(data, buttonTextId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String text, final int buttonTextId, final DialogInterface.OnClickListener onClickListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpPagerFragment_.super.showDialog(text, buttonTextId, onClickListener);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String text, final String title, final int buttonTextId, final DialogInterface.OnClickListener onClickListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpPagerFragment_.super.showDialog(text, title, buttonTextId, onClickListener);
            }
        }, 0);
    }

    /**
     * The session time update, enableMarkedViews and showFeedbackBanner use the same hand-off, so
     * their inherited versions run on the main thread.
     */
    @Override
    public void updateSessionTime(final long time) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpPagerFragment_.super.updateSessionTime(time);
            }
        }, 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpPagerFragment_.super.enableMarkedViews(enable, fragment);
            }
        }, 0);
    }

    @Override
    public void showFeedbackBanner(final int type) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HelpPagerFragment_.super.showFeedbackBanner(type);
            }
        }, 0);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle bundle) {
        // Analytics sending runs on a background thread with an empty id and serial and no delay;
        // any throwable is passed to the default uncaught-exception handler instead of being lost
        // inside the executor.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    HelpPagerFragment_.super.sendFirebaseEvent(eventName, bundle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task_);
    }

    /**
     * Collects arguments in args; build creates the annotated subclass, so the injection and view
     * binding above take effect.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<HelpPagerFragment_.FragmentBuilder_, HelpPagerFragment>
    {


        @Override
        public HelpPagerFragment build() {
            HelpPagerFragment_ fragment_ = new HelpPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
