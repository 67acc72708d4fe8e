/*
 * Concrete subclass that connects TerminalsFragment to its layout, resources and services.
 * onCreate fills the title, the links, the services and infos before the superclass runs, and
 * registers this fragment on a notifier. onViewCreated fires that notifier, and the callback looks
 * up the toolbar, the scroll view and the three cards, sends the analytics event and only then
 * calls init(). onDestroyView drops those view references. The dialog, error, session and banner
 * overrides repost the superclass call to the UI thread, and sendFirebaseEvent(id, json) moves it
 * to a background thread.
 */
package cl.recorrido.booking.help.topics.terminals;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.help.topics.ui.ParentScrollView;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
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

public final class TerminalsFragment_
        extends TerminalsFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment; onViewCreated triggers it, which leads to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Null before onCreateView and after onDestroyView, and internalFindViewById returns null
     * while it is.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one, so the registration inside init_
        // lands on it. The previous notifier is restored only after super.onCreate, so
        // registrations made during the superclass call are also caught.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass wins; help_generic_fr is inflated only when the
        // superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.help_generic_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these avoids holding on to a destroyed view hierarchy; onViewChanged looks them
        // up again the next time a view is created.
        contentView_ = null;
        toolbar = null;
        scrollView = null;
        headerCard = null;
        listCard = null;
        footerCard = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds because onCreate runs while the
        // fragment is attached.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        title = resources_.getString(R.string.topic_terminals_platforms);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated and come after onCreateView has set contentView_,
        // because the lookups in onViewChanged search that view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        scrollView = ((ParentScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        headerCard = ((CardView) hasViews.internalFindViewById(R.id.text_header));
        listCard = ((CardView) hasViews.internalFindViewById(R.id.list_card));
        footerCard = ((CardView) hasViews.internalFindViewById(R.id.ask_question_cell));
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Posts the superclass call to the main thread with zero delay, so this and the following
        // UI overrides may be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TerminalsFragment_.super.showError(errorMessage);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel errorData) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TerminalsFragment_.super.showError(errorData);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int errorStringId, final int titleStringId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TerminalsFragment_.super.showDialog(errorStringId, titleStringId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String errorString, final int titleStringId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TerminalsFragment_.super.showDialog(errorString, titleStringId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel errorResult, final int titleStringId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TerminalsFragment_.super.showDialog(errorResult, titleStringId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String errorMessage, final int titleResourceId, final DialogInterface.OnClickListener okClick) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TerminalsFragment_.super.showDialog(errorMessage, titleResourceId, okClick);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String errorMessage, final String titleResourceId, final int continueString, final DialogInterface.OnClickListener okClick) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TerminalsFragment_.super.showDialog(errorMessage, titleResourceId, continueString, okClick);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long time) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TerminalsFragment_.super.updateSessionTime(time);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment target) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TerminalsFragment_.super.enableMarkedViews(enable, target);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int type) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                TerminalsFragment_.super.showFeedbackBanner(type);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String id, final Bundle json) {
        // Runs the superclass send on a background executor. Any throwable is passed to the
        // default uncaught-exception handler, so it is reported rather than lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    TerminalsFragment_.super.sendFirebaseEvent(id, json);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Per-class bean store for BeanHolder: getBean returns null for a class never put, and putBean
     * replaces an earlier bean of the same class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>() ;

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, TerminalsFragment >
    {


        @Override
        public TerminalsFragment  build() {
            // Builds this subclass rather than the base fragment, so the wiring in onCreate and
            // onViewChanged takes place, then attaches the builder's arguments.
            TerminalsFragment_ fragment_ = new TerminalsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
