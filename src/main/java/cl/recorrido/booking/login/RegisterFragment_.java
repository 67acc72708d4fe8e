/*
 * Adds view binding and thread routing to RegisterFragment. onCreate swaps in this fragment's own
 * notifier while init_ loads the message strings, including the confirmation text, along with the
 * API and feedback services. onViewCreated later fires that notifier, so onViewChanged fills the
 * four form fields and wires the register, login and forgot-password buttons. doRegister is moved
 * to a background thread. Because the UI overrides here post to the main thread, the parent's
 * doRegister can toggle progress and show dialogs from that background thread.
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

public final class RegisterFragment_
    extends RegisterFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The notifier that init_ registers this fragment with. It is fired from onViewCreated to run
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Inflated root used for every widget lookup. It is null outside the span from onCreateView to
     * onDestroyView.
     */
    private View contentView_;
    /**
     * Class-keyed store behind getBean and putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registration inside init_ target this instance's notifier. The
        // old notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Before the view exists, every lookup returns null, so a lookup made too early binds
        // nothing.
        if (view == null) {
            return null;
        } else {
            return view.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // register_fr is inflated only when the parent supplies no view, and it is left
            // unattached for the host to add.
            contentView_ = inflater.inflate(R.layout.register_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Every widget bound in onViewChanged is nulled here so the destroyed hierarchy can be
        // released.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        progressBar = null;
        registerName = null;
        registerLastName = null;
        registerEmail = null;
        registerPassword = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, and onCreate is the only caller.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.googlePlayLink = resources_.getString(R.string.google_play_link);
        this.textInvalidMail = resources_.getString(R.string.register_mail_incorrect);
        this.textInvalidPassword = resources_.getString(R.string.register_password_incorrect);
        // Unlike the login screen, this one also loads textConfirmMail, which
        // RegisterFragment.doRegister hands to the next screen.
        this.textConfirmMail = resources_.getString(R.string.register_mail_confirm);
        // Only the API and feedback services are set. doRegister needs apiService for its POST.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding happens after the parent's onViewCreated, when contentView_ is already in place.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T >T getBean(Class<T> beanClass) {
        // Yields null for a class with no stored bean.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.load_waiter));
        // These four EditText fields are what validForm and doRegister read. If an id is absent,
        // the field stays null.
        registerName = ((EditText) hasViews.internalFindViewById(R.id.register_name));
        registerLastName = ((EditText) hasViews.internalFindViewById(R.id.register_lastname));
        registerEmail = ((EditText) hasViews.internalFindViewById(R.id.register_email));
        registerPassword = ((EditText) hasViews.internalFindViewById(R.id.register_password));
        View view_register_btn = hasViews.internalFindViewById(R.id.register_btn);
        View view_login_btn = hasViews.internalFindViewById(R.id.login_btn);
        View view_password_btn = hasViews.internalFindViewById(R.id.password_btn);
        // Each button gets a listener only when the layout contains it.
        if (view_register_btn!= null) {
            view_register_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                        // register() validates before any network work starts.
                        register();
                }

            }
            );
        }
        if (view_login_btn!= null) {
            view_login_btn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                        goLogin();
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
        // Sent once the screen is fully wired.
        sendFirebaseEvent();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Posted to the main thread with zero delay, and the caller continues without waiting.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.showError(errorMessage);
            }

        }
        , 0);
    }

    @Override
    protected void showError(final BaseDataModel dataError) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.showError(dataError);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final int tittle, final int textBtn) {
        // Each showDialog overload captures its arguments and replays them on the main thread.
        // validForm's warnings and doRegister's failure dialog both arrive this way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.showDialog(tittle, textBtn);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int textBtn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.showDialog(message, textBtn);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final BaseDataModel dataError, final int textBtn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.showDialog(dataError, textBtn);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int textBtn, final DialogInterface.OnClickListener onClickListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.showDialog(message, textBtn, onClickListener);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final String tittle, final int textBtn, final DialogInterface.OnClickListener onClickListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.showDialog(message, tittle, textBtn, onClickListener);
            }

        }
        , 0);
    }

    @Override
    public void updateSessionTime(final long time) {
        // The session time is applied on the main thread even when a background task reports it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.updateSessionTime(time);
            }

        }
        , 0);
    }

    @Override
    protected void enableMarkedViews(final boolean value, final BaseFragment target) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.enableMarkedViews(value, target);
            }

        }
        , 0);
    }

    @Override
    public void showFeedbackBanner(final int type) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.showFeedbackBanner(type);
            }

        }
        , 0);
    }

    @Override
    protected void close() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.close();
            }

        }
        , 0);
    }

    @Override
    protected void visibleProgress(final boolean value) {
        // doRegister calls visibleProgress(true) and then visibleProgress(false) from its
        // background thread. Each call is posted, so the overlay changes on the main thread in the
        // order posted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RegisterFragment_.super.visibleProgress(value);
            }

        }
        , 0);
    }

    @Override
    protected void sendFirebaseEvent(final String nameEvent, final Bundle bundle) {
        // The analytics event is sent off the main thread, and failures reach the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RegisterFragment_.super.sendFirebaseEvent(nameEvent, bundle);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    public void doRegister() {
        // Overrides the parent's doRegister so the blocking apiService.doPost runs on a background
        // thread. register() returns right after validation.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    RegisterFragment_.super.doRegister();
                } catch (Throwable exception) {
                    // A Throwable from registration is not swallowed by the executor. It is
                    // forwarded to the thread's default handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RegisterFragment>
    {


        @Override
        public RegisterFragment build() {
            // Returns the subclass so bindings and thread routing apply, and copies the builder's
            // arguments onto it.
            RegisterFragment_ fragment_ = new RegisterFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
