/*
 * Extends WizardPaymentMethodsFragment with AndroidAnnotations lifecycle wiring. onCreate loads
 * the store link string and service instances into inherited fields; onCreateView inflates
 * wizard_payment_methods when the parent returns no view; onViewCreated fires onViewChanged, which
 * binds the list, progress and info views, connects the complete and skip buttons, then calls
 * sendFirebaseEvent and init. Dialog, error, progress and feedback overrides queue the parent's
 * code on the main thread, while analytics run on a background executor. FragmentBuilder_ creates
 * this subclass with its arguments attached.
 */
package cl.recorrido.booking.wizard;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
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

public final class WizardPaymentMethodsFragment_
    extends WizardPaymentMethodsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This fragment registers as the notifier's listener during onCreate and receives
     * onViewChanged when onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Root view used for every id lookup; null outside the span from onCreateView to
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is installed only while init_ and super.onCreate run, so the registration
        // in init_ lands on it; the previous notifier is then put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        } else {
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only if the parent returns null; attachToRoot is false because
        // the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.wizard_payment_methods, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // References are cleared so the old hierarchy can be collected; onViewChanged assigns them
        // again for the next view.
        contentView_ = null;
        toolbar = null;
        methodsList = null;
        progressBar = null;
        paymentMethodInfo = null;
        paymentMethodLabel = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which holds while onCreate runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        // settingSrv must be set here because pressCompleteBtn saves the chosen method through it.
        settingSrv = SettingSrv_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after the parent's onViewCreated so binding and init follow the parent's own
        // setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WizardPaymentMethodsFragment_.FragmentBuilder_ builder() {
        return new WizardPaymentMethodsFragment_.FragmentBuilder_();
    }

    @Override
    public <T >T getBean(Class<T> clazz) {
        // Returns null for classes never stored with putBean.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        methodsList = ((ListView) hasViews.internalFindViewById(R.id.list));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.load_waiter));
        paymentMethodInfo = ((LinearLayout) hasViews.internalFindViewById(R.id.payment_method_info));
        paymentMethodLabel = ((TextView) hasViews.internalFindViewById(R.id.payment_method_label));
        View view_complete_btn = hasViews.internalFindViewById(R.id.complete_btn);
        View view_skip_btn = hasViews.internalFindViewById(R.id.skip_btn);
        if (view_complete_btn!= null) {
            view_complete_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Saves the selected method and finishes the wizard.
                    WizardPaymentMethodsFragment_.this.pressCompleteBtn();
                }

            }
            );
        }
        if (view_skip_btn!= null) {
            view_skip_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Finishes the wizard without saving a method.
                    WizardPaymentMethodsFragment_.this.pressSkipBtn();
                }

            }
            );
        }
        // Runs after all views are bound, since init installs the adapter on methodsList and fills
        // paymentMethodLabel.
        sendFirebaseEvent();
        init();
    }

    /**
     * Muestra un mensaje de error.
     */
    @Override
    protected void showError(final String message) {
        // Queued on the main thread with no delay, so callers on any thread can show errors
        // safely.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.showError(message);
            }

        }
        , 0L);
    }

    /**
     * Muestra un mensaje de error.
     */
    @Override
    protected void showError(final BaseDataModel fb) {
        // Same main-thread dispatch, taking an API response instead of a message.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.showError(fb);
            }

        }
        , 0L);
    }

    /**
     * Despliega un aviso con el mensaje y el botón indicados por los parámetros.
     */
    @Override
    public void showDialog(final int resMessage, final int resButtonTitle) {
        // Dialogs are built on the main thread, so the parent's call is queued there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.showDialog(resMessage, resButtonTitle);
            }

        }
        , 0L);
    }

    /**
     * Despliega un aviso con el mensaje y el botón indicados por los parámetros.
     */
    @Override
    public void showDialog(final String message, final int resButtonTitle) {
        // Message text and button resource are captured and passed to the parent on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.showDialog(message, resButtonTitle);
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
        // The API response is passed to the parent's dialog on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.showDialog(fb, resButtonTitle);
            }

        }
        , 0L);
    }

    /**
     * Despliega un aviso con el mensaje y el botón indicados y define una función a ejecutar cuando se presione el botón.
     */
    @Override
    public void showDialog(final String message, final int buttonTitle, final DialogInterface.OnClickListener onClickListener) {
        // The listener is forwarded unchanged and runs when the dialog's button is pressed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.showDialog(message, buttonTitle, onClickListener);
            }

        }
        , 0L);
    }

    /**
     * Despliega un aviso con el mensaje y el botón indicados y define una función a ejecutar cuando se presione el botón.
     */
    @Override
    public void showDialog(final String message, final String title, final int buttonTitle, final DialogInterface.OnClickListener onClickListener) {
        // Titled variant, queued on the main thread like the others.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.showDialog(message, title, buttonTitle, onClickListener);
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
        // Runs the parent's session-time update on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.updateSessionTime(time);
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
        // View enabling is queued on the main thread together with its owning fragment argument.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.enableMarkedViews(enabled, loginSignUpFragment);
            }

        }
        , 0L);
    }

    /**
     * Muestra el pop up de feedback.
     */
    @Override
    public void showFeedbackBanner(final int mode) {
        // The banner mode is captured and shown from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.showFeedbackBanner(mode);
            }

        }
        , 0L);
    }

    @Override
    public void visibleProgress(final int b) {
        // Wraps the parent's int-based visibleProgress so setVisibility on progressBar always runs
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                WizardPaymentMethodsFragment_.super.visibleProgress(b);
            }

        }
        , 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String eventGroup, final Bundle analyticsData) {
        // Analytics go to the background executor, so the caller never waits for them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    WizardPaymentMethodsFragment_.super.sendFirebaseEvent(eventGroup, analyticsData);
                } catch (Throwable e) {
                    // Failures reach the default uncaught-exception handler rather than vanishing
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<WizardPaymentMethodsFragment_.FragmentBuilder_, WizardPaymentMethodsFragment>
    {


        @Override
        public WizardPaymentMethodsFragment build() {
            // Instantiates this subclass so view binding and thread dispatch are in effect.
            WizardPaymentMethodsFragment_ fragment_ = new WizardPaymentMethodsFragment_();
            // Attaches the arguments collected by FragmentBuilder before the fragment is added.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
