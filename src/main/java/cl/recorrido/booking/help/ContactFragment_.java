/*
 * Adds AndroidAnnotations wiring to ContactFragment. onCreate injects the Play link resource and
 * the two service instances while this instance's notifier is current. onCreateView falls back to
 * inflating contact_fr, and onViewCreated fires the notifier. onViewChanged then binds the
 * toolbar, texts and phone row, hooks the mail row to composeEmail, and calls sendFirebaseEvent()
 * followed by init(). The error, dialog, session, view-enabling and banner overrides post the base
 * calls to the main thread, while sendFirebaseEvent(name, params) runs in the background.
 * builder() is the way to obtain this subclass with its arguments.
 */
package cl.recorrido.booking.help;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.ui.CustomTextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactFragment_
    extends ContactFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Instance notifier that connects the registration in init_ to the notification in
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier for the span of init_ and super.onCreate makes the
        // registration in init_ land on onViewChangedNotifier_. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are injected before super.onCreate, so the base already sees them set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so lookups give null rather
        // than throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contact_fr is inflated only if the base returns no view. It is not attached here because
        // the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.contact_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the old hierarchy so it can be freed. onViewChanged sets them
        // again when the next view is created.
        contentView_ = null;
        toolbar = null;
        mailText = null;
        contactPhoneText = null;
        contactPhone = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Resolved through the activity, which is attached by the time onCreate runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once onCreateView has set contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactFragment_.FragmentBuilder_ builder() {
        return new ContactFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // A key that was never put yields null.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view of an unexpected class at one of these ids throws ClassCastException. An absent
        // id leaves the field null, and init relies on the three content fields being non-null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        mailText = ((CustomTextView) hasViews.internalFindViewById(R.id.contactMailText));
        contactPhoneText = ((CustomTextView) hasViews.internalFindViewById(R.id.contactPhoneText));
        contactPhone = ((RelativeLayout) hasViews.internalFindViewById(R.id.contactPhone));
        // Only the mail row gets a listener here. The phone row's click is set, or disabled, by
        // init according to the telephony check.
        View view_contactMail = hasViews.internalFindViewById(R.id.contactMail);
        if (view_contactMail != null) {
            view_contactMail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactFragment_.this.composeEmail();
                }

            });
        }
        // Called after binding, so init finds the views.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errmsg) {
        // Posts the base call to the main thread and returns at once. The error that composeEmail
        // falls back to therefore appears after composeEmail has returned.
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ContactFragment_.super.showError(errmsg);
            }

        }, 0);
    }

    @Override
    protected void showError(final BaseDataModel model) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ContactFragment_.super.showError(model);
            }

        }, 0);
    }

    /**
     * Each showDialog overload hands its captured arguments to the base version on the main
     * thread.
     */
    @Override
    public void showDialog(final int error, final int label) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ContactFragment_.super.showDialog(error, label);
            }

        }, 0);
    }

    @Override
    public void showDialog(final String errmsg, final int label) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ContactFragment_.super.showDialog(errmsg, label);
            }

        }, 0);
    }

    @Override
    public void showDialog(final BaseDataModel model, final int label) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ContactFragment_.super.showDialog(model, label);
            }

        }, 0);
    }

    @Override
    public void showDialog(final String errmsg, final int label, final DialogInterface.OnClickListener action) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ContactFragment_.super.showDialog(errmsg, label, action);
            }

        }, 0);
    }

    @Override
    public void showDialog(final String title, final String errmsg, final int label, final DialogInterface.OnClickListener action) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ContactFragment_.super.showDialog(title, errmsg, label, action);
            }

        }, 0);
    }

    @Override
    public void updateSessionTime(final long serverTime) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ContactFragment_.super.updateSessionTime(serverTime);
            }

        }, 0);
    }

    /**
     * Enabling and disabling views is posted as well, since views may only be changed on the main
     * thread.
     */
    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ContactFragment_.super.enableMarkedViews(enable, fragment);
            }

        }, 0);
    }

    @Override
    public void showFeedbackBanner(final int kindOfFB) {
        UiThreadExecutor.runTask("", new Runnable() {


            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                ContactFragment_.super.showFeedbackBanner(kindOfFB);
            }

        }, 0);
    }

    @Override
    protected void sendFirebaseEvent(final String name, final Bundle params) {
        // Runs on a background thread. A Throwable goes to the default uncaught-exception handler,
        // so it is not swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ContactFragment_.super.sendFirebaseEvent(name, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * build creates ContactFragment_ and gives it the builder's args, so callers receive the
     * subclass that performs the binding.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ContactFragment_.FragmentBuilder_, ContactFragment>
    {


        @Override
        public ContactFragment build() {
            ContactFragment_ fragment_ = new ContactFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
