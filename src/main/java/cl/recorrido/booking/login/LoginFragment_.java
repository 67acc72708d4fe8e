/*
 * Adds to LoginFragment the AndroidAnnotations plumbing that binds its layout, strings and
 * services, and moves chosen calls onto the right thread. In onCreate, init_ loads strings and
 * service instances and registers the fragment on its own notifier. Once the view exists,
 * onViewCreated fires that notifier, so onViewChanged finds widgets through internalFindViewById
 * and attaches click handlers. The dialog, progress, error and close overrides are queued onto the
 * main thread. The login calls and the analytics event run on a background thread, so login work
 * stays off the UI thread while widget updates still happen on it.
 */
package cl.recorrido.booking.login;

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
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.SettingSrv_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
    extends LoginFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: init_ registers this fragment on it, and onViewCreated fires it,
     * which is what makes onViewChanged run after the view is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView. internalFindViewById searches only inside it, and it is null
     * before onCreateView and after onDestroyView.
     */
    private View contentView_;
    /**
     * Class-keyed bean store for the BeanHolder contract. It stays empty until putBean is called.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier as the current one and returns the one
        // it replaced. This makes the registerOnViewChangedListener call inside init_ attach to
        // onViewChangedNotifier_ and not to whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so strings and services are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so that later registrations elsewhere do not land on this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // With no content view yet, or after onDestroyView, every lookup yields null.
        // onViewChanged copes with this for buttons by checking each one.
        if (view == null) {
            return null;
        } else {
            return view.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent wins. login_fr is inflated only when the parent returns
        // null, with attachToRoot false because the fragment host adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.login_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the parent tears down, each bound widget reference is cleared so the fragment does
        // not hold the destroyed hierarchy. From here on these fields read as null.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        progressBar = null;
        loginEmail = null;
        loginPassword = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, because getActivity() is dereferenced for resources and
        // passed to every service lookup below.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.googlePlayLink = resources_.getString(R.string.google_play_link);
        this.textInvalidMail = resources_.getString(R.string.register_mail_incorrect);
        this.textInvalidPassword = resources_.getString(R.string.register_password_incorrect);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        authService = AuthentificationSetvice_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs only after the parent's onViewCreated, when contentView_ is already set, so
        // internalFindViewById can find the widgets.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder's build() creates a LoginFragment_ and not the plain parent, so callers get the
     * bound subclass.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for a class never passed to putBean. The cast is unchecked, but putBean's
        // signature ties each value to its own class key.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        // A second put under the same class replaces the earlier bean.
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null. An id bound to a different widget type throws
        // ClassCastException here.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.load_waiter));
        loginEmail = ((EditText) hasViews.internalFindViewById(R.id.login_email));
        loginPassword = ((EditText) hasViews.internalFindViewById(R.id.login_password));
        // Buttons are kept only as local values because they are needed just to attach listeners.
        View view_login_btn = hasViews.internalFindViewById(R.id.login_btn);
        View view_register_btn = hasViews.internalFindViewById(R.id.register_btn);
        View view_fb_login = hasViews.internalFindViewById(R.id.fb_login);
        View view_gplus_login = hasViews.internalFindViewById(R.id.gplus_login);
        View view_password_btn = hasViews.internalFindViewById(R.id.password_btn);
        // Each listener is attached only if its button exists in the layout, so a layout without
        // one of these ids simply loses that action.
        if (view_login_btn!= null) {
            view_login_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                        login();
                }

            }
            );
        }
        if (view_register_btn!= null) {
            view_register_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                        goRegister();
                }

            }
            );
        }
        if (view_fb_login!= null) {
            view_fb_login.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                        // The tapped view is passed on to the social login handlers.
                        fbLogin(view);
                }

            }
            );
        }
        if (view_gplus_login!= null) {
            view_gplus_login.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                        gplusLogin(view);
                }

            }
            );
        }
        if (view_password_btn!= null) {
            view_password_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                        forgotPassword();
                }

            }
            );
        }
        // Runs after every widget and listener has been bound.
        sendFirebaseEvent();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Queued onto the main thread through UiThreadExecutor with no delay, so the background
        // tasks below can report errors. The caller does not wait for the error to appear.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.showError(errorMessage);
            }

        }
        , 0);
    }

    @Override
    protected void showError(final BaseDataModel dataError) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.showError(dataError);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final int tittle, final int textBtn) {
        // Every showDialog overload follows the same pattern: its final arguments are captured,
        // and the parent's version replays them later on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.showDialog(tittle, textBtn);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int textBtn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.showDialog(message, textBtn);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final BaseDataModel dataError, final int textBtn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.showDialog(dataError, textBtn);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int textBtn, final DialogInterface.OnClickListener onClickListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.showDialog(message, textBtn, onClickListener);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final String tittle, final int textBtn, final DialogInterface.OnClickListener onClickListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.showDialog(message, tittle, textBtn, onClickListener);
            }

        }
        , 0);
    }

    @Override
    public void updateSessionTime(final long time) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.updateSessionTime(time);
            }

        }
        , 0);
    }

    @Override
    protected void enableMarkedViews(final boolean value, final BaseFragment target) {
        // Enabling or disabling views is posted too, because Android lets view state change only
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.enableMarkedViews(value, target);
            }

        }
        , 0);
    }

    @Override
    public void showFeedbackBanner(final int type) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.showFeedbackBanner(type);
            }

        }
        , 0);
    }

    @Override
    protected void close() {
        // close is deferred like the other UI calls, so any code after a close() call runs before
        // the fragment actually closes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.close();
            }

        }
        , 0);
    }

    @Override
    protected void visibleProgress(final boolean value) {
        // Posting the progress toggle lets the background login tasks show and hide the overlay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginFragment_.super.visibleProgress(value);
            }

        }
        , 0);
    }

    @Override
    protected void sendFirebaseEvent(final String nameEvent, final Bundle bundle) {
        // The analytics event is sent on a background thread. Any Throwable from the parent is
        // handed to the process-wide default uncaught exception handler instead of being lost
        // inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginFragment_.super.sendFirebaseEvent(nameEvent, bundle);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    public void doLogin() {
        // The parent's login runs off the main thread and this call returns at once. The parent's
        // UI updates reach the screen through the posted overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginFragment_.super.doLogin();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    public void doSocialLogin(final String social, final String accessToken) {
        // social and accessToken are captured as final values and passed unchanged to the parent's
        // social login on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginFragment_.super.doSocialLogin(social, accessToken);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    public void checkLoggedUser() {
        // The logged-user check runs in the background and routes exceptions the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginFragment_.super.checkLoggedUser();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LoginFragment>
    {


        @Override
        public LoginFragment build() {
            // Builds the subclass so the view binding and thread hand-offs apply, and copies the
            // builder's argument bundle onto it.
            LoginFragment_ fragment_ = new LoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
