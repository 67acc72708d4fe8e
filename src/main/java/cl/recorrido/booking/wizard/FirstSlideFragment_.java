/*
 * Builds the first wizard slide as a concrete subclass of FirstSlideFragment. In onCreate it fills
 * string resources and service singletons, then inflates wizard_first_slide_fr. It binds the
 * slide's views once the view exists and clears them again in onDestroyView. It sends dialog,
 * error and UI-state calls to the main thread and runs Firebase event sending on a background
 * executor. A static builder creates instances and attaches their arguments.
 */
package cl.recorrido.booking.wizard;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * Through HasViews this class answers view lookups from contentView_, and as an
 * OnViewChangedListener it receives the callback that binds its view fields. BeanHolder lets other
 * objects be stored on it by class.
 */
public final class FirstSlideFragment_ extends FirstSlideFragment implements BeanHolder, HasViews, OnViewChangedListener {

   /**
    * Holds the listeners registered during init_. onViewCreated notifies this notifier, and that
    * is how onViewChanged gets called.
    */
   private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Root view returned from onCreateView. It is null before inflation and after onDestroyView,
     * and internalFindViewById depends on that.
     */
    private View contentView_;

    /**
     * Per-fragment map from class to instance. It holds at most one object for each key class, and
     * a second putBean with the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so resources and services are already set when the parent's
        // onCreate body executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists yet or the view was destroyed, so every caller must
        // handle a null result.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes priority. The slide layout is inflated only when the
        // parent returns null. attachToRoot is false because the fragment manager attaches the
        // view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(cl.recorrido.booking.R.layout.wizard_first_slide_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets a destroyed view hierarchy be collected. The next
        // onViewCreated binds the fields again through onViewChanged.
        contentView_ = null;
        toolbar = null;
        slideHeader = null;
        slideImage = null;
        slideTitle = null;
        slideText = null;
        splashBg = null;
        root = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is used directly, so this depends on the fragment being attached when
        // onCreate runs.
        Resources resources_ = getActivity().getResources();
        // Registers with whichever notifier is currently installed, which is
        // onViewChangedNotifier_ because of the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, and so after contentView_ has been set in
        // onCreateView, which lets onViewChanged find views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating this fragment with arguments; call build() on the returned builder.
     */
    public static FirstSlideFragment_.FragmentBuilder_ builder() {
        return new FirstSlideFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored for beanClass. The cast is unchecked, so a
        // mismatched putBean fails only when the caller uses the result.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the inflated layout has no view with that id.
        toolbar = ((Toolbar) hasViews.internalFindViewById(cl.recorrido.booking.R.id.app_bar));
        slideHeader = ((TextView) hasViews.internalFindViewById(cl.recorrido.booking.R.id.slide_header));
        slideImage = ((ImageView) hasViews.internalFindViewById(cl.recorrido.booking.R.id.slide_image));
        slideTitle = ((TextView) hasViews.internalFindViewById(cl.recorrido.booking.R.id.slide_title));
        slideText = ((TextView) hasViews.internalFindViewById(cl.recorrido.booking.R.id.slide_text));
        splashBg = ((ImageView) hasViews.internalFindViewById(cl.recorrido.booking.R.id.splash_Bg));
        root = ((RelativeLayout) hasViews.internalFindViewById(cl.recorrido.booking.R.id.fr_root));
        // The view fields are bound before sendFirebaseEvent and init run, so both may rely on
        // them.
        sendFirebaseEvent();
        init();
        init();
    }

    @Override
    protected void showError(final String message) {
        // Posts the parent's showError to the main thread with no delay, so callers on any thread
        // can use it. Because the call is queued, it returns before the error is shown.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FirstSlideFragment_.super.showError(message);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        // Same main-thread hand-off as the String overload, passing the data model through
        // unchanged.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FirstSlideFragment_.super.showError(dataModel);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int titleId, final int descriptionId) {
        // Dialog overloads all defer to the parent on the main thread, because dialogs must be
        // created there regardless of the caller's thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FirstSlideFragment_.super.showDialog(titleId, descriptionId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String title, final int descriptionId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FirstSlideFragment_.super.showDialog(title, descriptionId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int descriptionId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FirstSlideFragment_.super.showDialog(dataModel, descriptionId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String title, final int descriptionId, final DialogInterface.OnClickListener callBack) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FirstSlideFragment_.super.showDialog(title, descriptionId, callBack);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String title, final String description, final int descriptionId, final DialogInterface.OnClickListener callBack) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FirstSlideFragment_.super.showDialog(title, description, descriptionId, callBack);
            }
        }, 0L);
    }

    /**
     * Session expiry is updated on the main thread. expiresIn is captured as a final value, so the
     * queued task sees the value passed at call time.
     */
    @Override
    public void updateSessionTime(final long expiresIn) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FirstSlideFragment_.super.updateSessionTime(expiresIn);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment parentFragment) {
        // Enabling or disabling views touches widgets, so the parent's call is queued on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FirstSlideFragment_.super.enableMarkedViews(enable, parentFragment);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int parameter) {
        // Banner display is moved to the main thread as well.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FirstSlideFragment_.super.showFeedbackBanner(parameter);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String key, final Bundle bundle) {
        // Runs the parent's event sending on a background thread. Any Throwable it raises goes to
        // the default uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FirstSlideFragment_.super.sendFirebaseEvent(key, bundle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder whose build() creates this subclass, so instances built this way get the bindings
     * above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FirstSlideFragment_.FragmentBuilder_, FirstSlideFragment>
    {


        @Override
        public FirstSlideFragment build() {
            FirstSlideFragment_ fragment_ = new FirstSlideFragment_();
            // args comes from the FragmentBuilder base and holds whatever was set on the builder
            // before build() was called.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
