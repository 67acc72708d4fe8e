/*
 * Extends WizardLoginFragment with the lifecycle wiring the AndroidAnnotations library expects.
 * onCreate loads strings, colors and service instances into inherited fields; onCreateView falls
 * back to inflating wizard_sign_up_fr; onViewCreated fires onViewChanged, which binds views by id,
 * attaches click listeners that call the parent's actions, and then calls sendFirebaseEvent and
 * init. Dialog, error, progress and close overrides queue the parent's code on the main thread,
 * while login, social login, logged-user checks and analytics run the parent's code on a
 * background executor. FragmentBuilder_ creates instances of this subclass with arguments
 * attached.
 */
package cl.recorrido.booking.wizard;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.profile.TravelerManager_;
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

/**
 * The view binding, listeners and thread dispatch below only take effect when this subclass is the
 * instance, which is why builder() constructs it rather than the parent.
 */
public final class WizardLoginFragment_
    extends WizardLoginFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds this fragment as its listener: onCreate makes it the current notifier while init_
     * registers, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class; getBean returns null for any class never passed to putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Root of the fragment's view; internalFindViewById searches only inside it, so lookups return
     * null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ and super.onCreate so the registration inside
        // init_ attaches to this fragment's notifier, then the previous one is restored so later
        // registrations do not land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so resources and services are already in place when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Copied to a local so the null check and the lookup use the same reference.
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            // Unchecked cast: a wrong view type for an id fails with ClassCastException at the
            // caller's cast, not here.
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to supply a view; the layout is inflated only when it
        // returns null, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.wizard_sign_up_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets the destroyed hierarchy be collected; onViewChanged
        // rebinds them all when a new view is created.
        contentView_ = null;
        toolbar = null;
        progressBar = null;
        loginEmail = null;
        loginPassword = null;
        userFirstNameContainer = null;
        userLastNameContainer = null;
        registerBtn = null;
        loginBtn = null;
        actionBtn = null;
        userLogin = null;
        userPassword = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here, which holds because this runs from onCreate while
        // the fragment is attached.
        Resources resources_ = getActivity().getResources();
        // Registers with whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        textInvalidMail = resources_.getString(R.string.register_mail_incorrect);
        textInvalidPassword = resources_.getString(R.string.register_password_incorrect);
        actionLogin = resources_.getString(R.string.action_start_session);
        // ContextCompat.getColor resolves the color on all API levels, including those without
        // Context.getColor.
        colorPrimary = ContextCompat.getColor(getActivity(), R.color.primary);
        searchInputBg = ContextCompat.getColor(getActivity(), R.color.search_input_bg);
        // Each service comes from its own getInstance_ factory, given the host activity as
        // context.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        authService = AuthentificationSetvice_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
        travelerManager = TravelerManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated, so the parent's setup finishes before views are bound
        // and init runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WizardLoginFragment_.FragmentBuilder_ builder() {
        return new WizardLoginFragment_.FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> clazz) {
        // Unchecked cast of the stored bean; a mismatched type surfaces only where the caller uses
        // it.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.load_waiter));
        loginEmail = ((EditText) hasViews.internalFindViewById(R.id.login_email));
        loginPassword = ((EditText) hasViews.internalFindViewById(R.id.login_password));
        userFirstNameContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.user_first_name_container));
        userLastNameContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.user_last_name_container));
        registerBtn = ((Button) hasViews.internalFindViewById(R.id.register_btn));
        loginBtn = ((Button) hasViews.internalFindViewById(R.id.login_btn));
        actionBtn = ((Button) hasViews.internalFindViewById(R.id.action_btn));
        userLogin = ((EditText) hasViews.internalFindViewById(R.id.register_email));
        userPassword = ((EditText) hasViews.internalFindViewById(R.id.register_password));
        View view_fb_login_btn = hasViews.internalFindViewById(R.id.fb_login);
        View view_gplus_login_btn = hasViews.internalFindViewById(R.id.gplus_login);
        View view_btn_password = hasViews.internalFindViewById(R.id.password_btn);
        View view_skip_btn = hasViews.internalFindViewById(R.id.skip_btn);
        View view_back_btn = hasViews.internalFindViewById(R.id.back_btn);
        if (loginBtn!= null) {
            loginBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WizardLoginFragment_.this.login();
                }

            }
            );
        }
        if (registerBtn!= null) {
            registerBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WizardLoginFragment_.this.goRegister();
                }

            }
            );
            registerBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WizardLoginFragment_.this.switchToRegisterForm();
                }

            }
            );
        }
        if (view_fb_login_btn!= null) {
            view_fb_login_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The clicked view is passed on, unlike the other handlers, which take no
                    // arguments.
                    WizardLoginFragment_.this.fbLogin(view);
                }

            }
            );
        }
        if (view_gplus_login_btn!= null) {
            view_gplus_login_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WizardLoginFragment_.this.gplusLogin(view);
                }

            }
            );
        }
        if (view_btn_password!= null) {
            view_btn_password.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WizardLoginFragment_.this.forgotPassword();
                }

            }
            );
        }
        if (actionBtn!= null) {
            actionBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WizardLoginFragment_.this.clickActionBtn();
                }

            }
            );
        }
        if (view_skip_btn!= null) {
            view_skip_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Skipping login moves straight to the add-travelers step.
                    WizardLoginFragment_.this.showAddTravelersFragment();
                }

            }
            );
        }
        if (view_back_btn!= null) {
            view_back_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WizardLoginFragment_.this.clickBack();
                }

            }
            );
        }
        // Called only after every field and listener is set, so the parent's no-argument
        // sendFirebaseEvent and init can rely on the bound views.
        sendFirebaseEvent();
        init();
    }

    /**
     * Muestra un mensaje de error.
     */
    @Override
    protected void showError(final String message) {
        // Queued on the main thread with no delay, so background work such as the tasks further
        // down can report errors without touching views off the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.showError(message);
            }

        }
        , 0L);
    }

    /**
     * Muestra un mensaje de error.
     */
    @Override
    protected void showError(final BaseDataModel fb) {
        // Same main-thread dispatch as the String overload, taking the API response instead.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.showError(fb);
            }

        }
        , 0L);
    }

    /**
     * Despliega un aviso con el mensaje y el botón indicados por los parámetros.
     */
    @Override
    public void showDialog(final int resMessage, final int resButtonTitle) {
        // Dialogs must be created on the main thread, so the parent's call is queued there,
        // whatever thread the caller is on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.showDialog(resMessage, resButtonTitle);
            }

        }
        , 0L);
    }

    /**
     * Despliega un aviso con el mensaje y el botón indicados por los parámetros.
     */
    @Override
    public void showDialog(final String message, final int resButtonTitle) {
        // Queued on the main thread like the other dialog overloads.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.showDialog(message, resButtonTitle);
            }

        }
        , 0L);
    }

    /**
     * Despliega el mensaje de una respuesta de la API.
     *
     * @param fb Respuesta del servicio con el resultado de la llamada.
     */
    @Override
    public void showDialog(final BaseDataModel fb, final int resButtonTitle) {
        // The API response is captured and handed to the parent's showDialog on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.showDialog(fb, resButtonTitle);
            }

        }
        , 0L);
    }

    /**
     * Despliega un aviso con el mensaje y el botón indicados y define una función a ejecutar cuando se presione el botón.
     */
    @Override
    public void showDialog(final String message, final int buttonTitle, final DialogInterface.OnClickListener onClickListener) {
        // The click listener passed in is forwarded unchanged and invoked by the parent's dialog
        // when its button is pressed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.showDialog(message, buttonTitle, onClickListener);
            }

        }
        , 0L);
    }

    /**
     * Despliega un aviso con el mensaje y el botón indicados y define una función a ejecutar cuando se presione el botón.
     */
    @Override
    public void showDialog(final String message, final String title, final int buttonTitle, final DialogInterface.OnClickListener onClickListener) {
        // Same as the three-argument form but with a title, also queued on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.showDialog(message, title, buttonTitle, onClickListener);
            }

        }
        , 0L);
    }

    /**
     * Actualiza el tiempo de sesión almacenado.
     *
     * @param time Tiempo actual de la sesión.
     */
    @Override
    public void updateSessionTime(final long time) {
        // Even this non-visual update is dispatched to the main thread, so the parent's
        // updateSessionTime always runs there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.updateSessionTime(time);
            }

        }
        , 0L);
    }

    /**
     * Cambia el estado de las vistas marcadas.
     *
     * @param enabled           Indica si se habilitan o deshabilitan las vistas.
     * @param loginSignUpFragment Fragmento dueño de las vistas.
     */
    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment loginSignUpFragment) {
        // Enabling or disabling views must happen on the main thread, so the call is queued there
        // with both arguments.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.enableMarkedViews(enabled, loginSignUpFragment);
            }

        }
        , 0L);
    }

    /**
     * Muestra el pop up de feedback.
     */
    @Override
    public void showFeedbackBanner(final int mode) {
        // The feedback banner is shown from the main thread regardless of the calling thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.showFeedbackBanner(mode);
            }

        }
        , 0L);
    }

    /**
     * Cierra el fragmento actual.
     */
    @Override
    protected void close() {
        // Closing is queued rather than run inline, so it happens after main-thread work already
        // posted ahead of it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.close();
            }

        }
        , 0L);
    }

    @Override
    protected void visibleProgress(final boolean b) {
        // Lets background tasks toggle the progress indicator, since the visibility change itself
        // runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardLoginFragment_.super.visibleProgress(b);
            }

        }
        , 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String eventGroup, final Bundle analyticsData) {
        // Analytics are sent on the background executor, so this call returns at once on any
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WizardLoginFragment_.super.sendFirebaseEvent(eventGroup, analyticsData);
                } catch (Throwable e) {
                    // Errors are forwarded to the default uncaught-exception handler so they
                    // surface instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Ejecuta el inicio de sesión en segundo plano.
     */
    @Override
    public void doLogin() {
        // The parent's login runs off the main thread; any view updates it makes must go through
        // the UI-dispatching overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WizardLoginFragment_.super.doLogin();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Inicia sesión con una red social en segundo plano.
     *
     * @param name  Identificador del proveedor.
     * @param token Token de acceso.
     */
    @Override
    public void doSocialLogin(final String name, final String token) {
        // Provider name and access token are captured and passed to the parent's social login on
        // the background executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WizardLoginFragment_.super.doSocialLogin(name, token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Comprueba en segundo plano si hay un usuario con sesión iniciada.
     */
    @Override
    public void checkLoggedUser() {
        // The logged-user check runs in the background, so callers, including UI code, are not
        // blocked while it runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WizardLoginFragment_.super.checkLoggedUser();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WizardLoginFragment_.FragmentBuilder_, WizardLoginFragment>
    {


        @Override
        public WizardLoginFragment build() {
            // Builds this subclass rather than the parent, so the lifecycle wiring above applies.
            WizardLoginFragment_ fragment_ = new WizardLoginFragment_();
            // args is the Bundle accumulated by FragmentBuilder; setting it before the fragment is
            // attached lets it be restored after recreation.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
