/*
 * Concrete PasswordFragment wired through the AndroidAnnotations runtime. It loads strings and
 * services in onCreate, binds views once the view exists, and clears them in onDestroyView.
 * Dialog, error, progress and session calls are posted to the main thread through
 * UiThreadExecutor, while savePassword and sendFirebaseEvent run on BackgroundExecutor. As a
 * result, the save flow can call validForm and visibleProgress from a background thread and still
 * have their UI work run on the main thread.
 */
package cl.recorrido.booking.profile;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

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

public final class PasswordFragment_ extends PasswordFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate and fires them from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView; view lookups use it, and it is null outside the view's
     * lifetime.
     */
    private View contentView_;
    /**
     * Per-fragment bean storage for BeanHolder, keyed by class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and the parent onCreate, so this
        // fragment registers with its own notifier. The previous notifier is restored afterwards,
        // and other registrations go where they did before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so binding at those times
        // leaves the fields null.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it builds one; otherwise it inflates password_change_fr
        // without attaching it, because the framework attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.password_change_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every bound view reference so the destroyed hierarchy is not held; the next
        // onViewCreated binds them again.
        contentView_ = null;
        toolbar = null;
        passwordCurrent = null;
        passwordNew = null;
        passwordNewConfirm = null;
        progressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which holds during onCreate. It loads the strings
        // PasswordFragment uses, fetches the API and feedback service instances, and registers
        // this fragment for view binding.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.googlePlayLink = resources_.getString(R.string.google_play_link);
        this.title = resources_.getString(R.string.password_title);
        this.passwordEmpty = resources_.getString(R.string.password_empty);
        this.passwordMismatch = resources_.getString(R.string.password_mismatch);
        this.apiService = RecorridoAPIService_.getInstance_(getActivity());
        this.feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which binds the views and then calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder's build returns a PasswordFragment_ carrying the arguments it collected.
     */
    public static PasswordFragment_.FragmentBuilder_ builder() {
        return new PasswordFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // Unchecked cast; a missing key returns null.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up each view in the content view; init must come last because it reads toolbar and
        // title.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        passwordCurrent = ((EditText) hasViews.internalFindViewById(R.id.passwordCurrent));
        passwordNew = ((EditText) hasViews.internalFindViewById(R.id.passwordNew));
        passwordNewConfirm = ((EditText) hasViews.internalFindViewById(R.id.passwordNewConfirm));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.load_waiter));
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String contentMessage) {
        // Hands the parent call to UiThreadExecutor with no delay, so it runs on the main thread
        // whatever thread calls it; every override below that uses UiThreadExecutor follows this
        // pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.showError(contentMessage);
            }
        }
        , 0L);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.showError(dataModel);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final int messageResId, final int btnContinueResId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.showDialog(messageResId, btnContinueResId);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final int btnContinueResId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.showDialog(message, btnContinueResId);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int btnContinueResId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.showDialog(dataModel, btnContinueResId);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final int btnContinueResId, final DialogInterface.OnClickListener toDo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.showDialog(message, btnContinueResId, toDo);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int btnContinueResId, final DialogInterface.OnClickListener toDo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.showDialog(message, title, btnContinueResId, toDo);
            }
        }
        , 0L);
    }

    @Override
    public void updateSessionTime(final long timeStamp) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.updateSessionTime(timeStamp);
            }
        }
        , 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment fragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.enableMarkedViews(enabled, fragment);
            }
        }
        , 0L);
    }

    @Override
    public void showFeedbackBanner(final int status) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.showFeedbackBanner(status);
            }
        }
        , 0L);
    }

    @Override
    protected void visibleProgress(final boolean enabled) {
        // savePassword calls this from its background thread before and after the request; the
        // parent's visibility check then also runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PasswordFragment_.super.visibleProgress(enabled);
            }
        }
        , 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String id, final Bundle properties) {
        // Runs the parent call on a background thread; any Throwable it throws is handed to the
        // thread's default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PasswordFragment_.super.sendFirebaseEvent(id, properties);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void savePassword() {
        // Moves the whole save, validation and API request included, onto BackgroundExecutor, so
        // its UI calls depend on the main-thread overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PasswordFragment_.super.savePassword();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PasswordFragment_.FragmentBuilder_, PasswordFragment>
    {


        @Override
        public PasswordFragment build() {
            PasswordFragment_ fragment_ = new PasswordFragment_();
            // Attaches the arguments collected by the FragmentBuilder base before returning.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
