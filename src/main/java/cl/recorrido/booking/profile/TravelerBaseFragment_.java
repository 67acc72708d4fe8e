/*
 * Concrete subclass that fills the injected beans and view fields and sends several base-class
 * methods to the UI thread or to a background executor. onCreate runs init_ while this fragment's
 * notifier is installed, which registers it as a view listener. Once the view exists,
 * onViewCreated calls the notifier, which calls onViewChanged; that method looks up views through
 * contentView_. builder creates instances with fragment arguments attached.
 */
package cl.recorrido.booking.profile;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.ui.TravelerView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TravelerBaseFragment_
    extends cl.recorrido.booking.profile.TravelerBaseFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives this fragment's registration during init_, and is told about the new view in
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Backs the BeanHolder lookups; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed only for the duration of init_, so
        // registerOnViewChangedListener attaches to it. The previous notifier is then restored,
        // leaving any notifier set up by an enclosing component as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // null before onCreateView and after onDestroyView, so lookups then return null.
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept so internalFindViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped with the view, so the destroyed hierarchy is not held by the
        // fragment.
        contentView_ = null;
        toolbar = null;
        scroll_container = null;
        traveler_view = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity. It runs before super.onCreate, so the resource string and
        // singletons are set before the base class's onCreate runs.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
        dbHelper = DatabaseHelper_.getInstance_(getActivity());
        userInfo = UserInfo_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base has set up the view, then triggers onViewChanged to bind the view
        // fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is not in the inflated layout.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        scroll_container = ((ScrollView) hasViews.internalFindViewById(R.id.scroll_container));
        traveler_view = ((TravelerView) hasViews.internalFindViewById(R.id.traveler_view));
        sendFirebaseEvent();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Passed to the UI thread executor with zero delay, so callers on any thread can show an
        // error.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The Outer.super call reaches the base implementation, not this override, so
                // there is no recursion.
                TravelerBaseFragment_.super.showError(errorMessage);
            }


        }
        , 0L);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerBaseFragment_.super.showError(dataModel);
            }


        }
        , 0L);
    }

    @Override
    public void showDialog(final int messageId, final int buttonLabelId) {
        // The showDialog overloads below use the same pattern: each is handed to the UI thread,
        // and the base version runs there with the same arguments.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerBaseFragment_.super.showDialog(messageId, buttonLabelId);
            }


        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerBaseFragment_.super.showDialog(message, buttonLabelId);
            }


        }
        , 0L);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerBaseFragment_.super.showDialog(dataModel, buttonLabelId);
            }


        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerBaseFragment_.super.showDialog(message, buttonLabelId, lstn);
            }


        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerBaseFragment_.super.showDialog(message, title, buttonLabelId, lstn);
            }


        }
        , 0L);
    }

    /**
     * The session time update is also moved to the UI thread, so background callers can use it.
     */
    @Override
    public void updateSessionTime(final long sessionTime) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerBaseFragment_.super.updateSessionTime(sessionTime);
            }


        }
        , 0L);
    }

    /**
     * The arguments are passed to the base unchanged, on the UI thread.
     */
    @Override
    protected void enableMarkedViews(final boolean recurse, final BaseFragment DontTouchMeBro) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerBaseFragment_.super.enableMarkedViews(recurse, DontTouchMeBro);
            }


        }
        , 0L);
    }

    /**
     * The banner is shown from the UI thread, so a background caller can trigger it.
     */
    @Override
    public void showFeedbackBanner(final int bannerKind) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerBaseFragment_.super.showFeedbackBanner(bannerKind);
            }


        }
        , 0L);
    }

    /**
     * scrollToTop touches scroll_container, so it is posted to the UI thread; a background caller
     * therefore cannot scroll directly.
     */
    @Override
    public void scrollToTop() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerBaseFragment_.super.scrollToTop();
            }


        }
        , 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle bundle) {
        // The event is sent from a background task rather than the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TravelerBaseFragment_.super.sendFirebaseEvent(event, bundle);
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught-exception handler instead of
                    // being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        });
    }

    /**
     * Builds the concrete subclass but is typed to the base fragment class.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TravelerBaseFragment>
    {


        @Override
        public TravelerBaseFragment build() {
            TravelerBaseFragment_ fragment_ = new TravelerBaseFragment_();
            // Arguments collected by the builder are attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
