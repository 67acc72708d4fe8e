/*
 * Wires ForgotPasswordFragment into AndroidAnnotations: it injects strings and services at
 * creation, binds views once the layout exists, and reroutes calls to the right thread. onCreate
 * registers the fragment with its own view notifier, onCreateView inflates the layout, and
 * onViewCreated fires the notifier so onViewChanged can look up views and hook the send button.
 * Dialog and progress methods are queued onto the main thread, while restorePswd and
 * sendFirebaseEvent run on a background thread, so the blocking reset request never holds up the
 * UI.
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

public final class ForgotPasswordFragment_
    extends ForgotPasswordFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; null before inflation and after onDestroyView, which makes view
     * lookups return null.
     */
    private View contentView_;
    /**
     * Notifier owned by this fragment; listeners registered while it is the current notifier are
     * told when the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance bean store for BeanHolder, keyed by class; getBean returns null for a class
     * never stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so init_ registers with it, then puts back the
        // previous one so other screens are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the injected strings and services already exist when
        // the superclass's onCreate runs.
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
        // A view from the superclass takes precedence; the login_forgot_pwd_fr layout is inflated
        // only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.login_forgot_pwd_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the view tree be freed while the fragment instance
        // lives on; onViewChanged rebinds them next time.
        contentView_ = null;
        toolbar = null;
        progressBar = null;
        registerEmail = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, since both the resources and the service instances come from
        // it.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        textInvalidMail = resources_.getString(R.string.register_mail_incorrect);
        textInvalidPassword = resources_.getString(R.string.register_password_incorrect);
        titleInvalidMail = resources_.getString(R.string.invalid_email_title);
        // This second assignment replaces the register_mail_incorrect text above, so the
        // invalid-mail dialog shows invalid_email_msg.
        this.textInvalidMail = resources_.getString(R.string.invalid_email_msg);
        titleInstructionsSent = resources_.getString(R.string.instructions_sent_title);
        textInstructionsSent = resources_.getString(R.string.instructions_sent_msg);
        textUnknownEmail = resources_.getString(R.string.unknown_email_msg);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the notifier only after the view exists, which is what triggers onViewChanged to
        // bind the fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with an arguments bundle via FragmentBuilder_.
     */
    public static ForgotPasswordFragment_.FragmentBuilder_ builder() {
        return new ForgotPasswordFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may yield null if the layout lacks that id; only the send button is
        // null-checked before use.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.load_waiter));
        registerEmail = ((EditText) hasViews.internalFindViewById(R.id.register_email));
        View view_send_btn = hasViews.internalFindViewById(R.id.send_btn);
        if (view_send_btn!= null) {
            view_send_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Routes the click through send, which reaches the background restorePswd
                    // override below.
                    ForgotPasswordFragment_.this.send();
                }
            });
        }
        // Runs on every view binding, including after the view is recreated.
        sendFirebaseEvent();
    }

    @Override
    protected void showError(final String errorMessage) {
        // Posts to the main thread with no delay, so the superclass method runs later, not before
        // this call returns. The same pattern wraps every dialog, progress, banner and close
        // method below, so they can be called from the background reset request.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.showError(errorMessage);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.showError(dataModel);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int messageId, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.showDialog(messageId, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.showDialog(message, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.showDialog(dataModel, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.showDialog(message, buttonLabelId, lstn);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.showDialog(message, title, buttonLabelId, lstn);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long sessionTime) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.updateSessionTime(sessionTime);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.enableMarkedViews(enable, fragment);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int bannerKind) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.showFeedbackBanner(bannerKind);
            }
        }, 0L);
    }

    @Override
    protected void close() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.close();
            }
        }, 0L);
    }

    @Override
    protected void visibleProgress(final boolean visibility) {
        // restorePswd calls this from a background thread; the hop is needed because the base
        // method changes a view's visibility.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgotPasswordFragment_.super.visibleProgress(visibility);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle params) {
        // Runs the superclass logging off the main thread; any throwable is handed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ForgotPasswordFragment_.super.sendFirebaseEvent(event, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void restorePswd() {
        // This background hop keeps the blocking doPost inside the superclass restorePswd off the
        // main thread when the button is clicked; the same uncaught-exception forwarding applies.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ForgotPasswordFragment_.super.restorePswd();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ForgotPasswordFragment_.FragmentBuilder_, ForgotPasswordFragment>
    {


        @Override
        public ForgotPasswordFragment build() {
            // Builds the subclass, not the plain fragment, so injection and view binding happen;
            // args holds whatever the builder collected.
            ForgotPasswordFragment_ fragment_ = new ForgotPasswordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
