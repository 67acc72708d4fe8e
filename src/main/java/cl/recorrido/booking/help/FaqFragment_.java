/*
 * Provides the concrete FaqFragment, created through builder(), and wires it up with the
 * AndroidAnnotations runtime. During onCreate, init_ loads resources and services and registers
 * this fragment as a view listener. After onViewCreated, notifyViewChanged calls onViewChanged,
 * which looks up the toolbar, progress bar and list and then calls init. getFaq and
 * sendFirebaseEvent run on BackgroundExecutor, and the dialog, progress and drawFaq methods are
 * posted to the UI thread. Because of this, the base getFaq reads the cache off the main thread,
 * and its calls to visibleProgress and drawFaq hop back to the main thread through these
 * overrides.
 */
package cl.recorrido.booking.help;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FaqFragment_
    extends FaqFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * The root view. It is null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null during those times.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Storage behind getBean and putBean, keyed by class, with one bean per class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so that registerOnViewChangedListener in init_
        // attaches to it. The previous notifier is put back afterwards so that other registrations
        // are not redirected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so title and the services are already set when the base
        // class code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the superclass if it supplies one; otherwise faq_fr is inflated without
        // being attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.faq_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the view references are dropped to avoid holding
        // detached views.
        contentView_ = null;
        this.toolbar = null;
        this.progressBar = null;
        this.faqList = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity; this runs from onCreate, where the fragment is attached.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        title = resources_.getString(R.string.topic_faq);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        cachedDataProvider = CachedDataProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged; it comes after super so the base class has finished its own view
        // setup first.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FaqFragment_.FragmentBuilder_ builder() {
        return new FaqFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * The order matters: init uses toolbar and faqList, so the lookups must come before it.
     */
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.progress_bar));
        faqList = ((RecyclerView) hasViews.internalFindViewById(R.id.faqList));
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String message) {
        // Queues the call on the main thread with no delay, so the caller returns before the
        // dialog or update actually runs. The following UI overrides use the same pattern.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.showError(message);
            }
        }, 0);
    }

    @Override
    protected void showError(final BaseDataModel baseDataModel) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.showError(baseDataModel);
            }
        }, 0);
    }

    @Override
    public void showDialog(final int titleResId, final int buttonResId) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.showDialog(titleResId, buttonResId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String msg, final int buttonResId) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.showDialog(msg, buttonResId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final BaseDataModel baseDataModel, final int buttonResId) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.showDialog(baseDataModel, buttonResId);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String msg, final int buttonResId, final DialogInterface.OnClickListener onClickListener) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.showDialog(msg, buttonResId, onClickListener);
            }
        }, 0);
    }

    public void showDialog(final String msg, final String title, final int buttonResId, final DialogInterface.OnClickListener onClickListener) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.showDialog(msg, title, buttonResId, onClickListener);
            }
        }, 0);
    }

    @Override
    public void updateSessionTime(final long milis) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.updateSessionTime(milis);
            }
        }, 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.enableMarkedViews(enable, fragment);
            }
        }, 0);
    }

    @Override
    public void showFeedbackBanner(final int id) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.showFeedbackBanner(id);
            }
        }, 0);
    }

    @Override
    public void drawFaq(final ArrayList<FaqRow> myDataset) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.drawFaq(myDataset);
            }
        }, 0);
    }

    @Override
    protected void visibleProgress(final boolean visibility) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FaqFragment_.super.visibleProgress(visibility);
            }
        }, 0);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle params) {
        // Runs the work on the background executor with no delay. Any Throwable is passed to the
        // default uncaught-exception handler, so a failure is not silently lost inside the
        // executor.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, ""){
            public void execute() {
                try {
                    FaqFragment_.super.sendFirebaseEvent(eventName, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getFaq() {
        // Moves the cache read and parsing off the main thread; the UI calls made inside it are
        // posted back by the overrides above.
        org.androidannotations.api.BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0, ""){
            public void execute() {
                try {
                    FaqFragment_.super.getFaq();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build() returns an FaqFragment_ carrying the collected arguments, so the threading and
     * wiring above apply to that instance.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FaqFragment_.FragmentBuilder_, FaqFragment>
    {


        @Override
        public FaqFragment build() {
            FaqFragment_ fragment_ = new FaqFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
