/*
 * Subclass of CreateReminderFradment that wires it up at runtime with AndroidAnnotations. onCreate
 * loads the string resources and service singletons into inherited fields, and onCreateView
 * supplies the layout. onViewCreated then triggers onViewChanged, which looks up the views,
 * attaches click listeners to the date and time fields and calls init. The UI helper methods it
 * overrides are moved onto the main thread, and the Firebase send runs on a background executor.
 * Instances come from builder(), which also attaches the arguments bundle.
 */
package cl.recorrido.booking.usertrips;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.usertrips.service.ReminderService_;
import cl.recorrido.booking.util.ui.CustomTextView;
import cl.recorrido.booking.util.ui.EntryLine;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreateReminderFradment_ extends CreateReminderFradment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; it is null before that and after onDestroyView, and view
     * lookups then return null.
     */
    private View contentView_;
    /**
     * Collects this fragment's view-changed listeners; it is the current notifier only during
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class for BeanHolder; a class that was never put returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> ,Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that registerOnViewChangedListener in init_
        // registers with it. The previous notifier is restored afterwards so other components keep
        // theirs.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the strings and services are set by the time the
        // base class runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go only through the stored root view, so they work only between onCreateView and
        // onDestroyView.
        return ((contentView_ == null)?null:((T)(contentView_.findViewById(id))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class is used if there is one; the reminder layout is inflated only
        // when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.create_reminder_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the view references after the base class tears down, so the fragment does not
        // keep the old view tree while it sits on the back stack.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        description = null;
        selectDate = null;
        selectTime = null;
        validationLine = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity; if getActivity() returned null this would throw.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        title = resources_.getString(R.string.reminder_toolbar_title);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        reminderService = ReminderService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the listeners registered in init_, which binds the views and runs
        // init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Unchecked cast; the result is whatever putBean stored for that class.
     */
    @SuppressWarnings(value = {"unchecked", "SynchronizationOnLocalVariableOrMethodParameter"})
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    /**
     * Every view field is assigned before init runs, because init reads the toolbar and the text
     * fields at once.
     */
    public void onViewChanged(HasViews hasViews) {
        toolbar = hasViews.internalFindViewById(R.id.app_bar);
        description = hasViews.internalFindViewById(R.id.reminder_description);
        selectDate = hasViews.internalFindViewById(R.id.selectDate);
        selectTime = hasViews.internalFindViewById(R.id.selectTime);
        validationLine = hasViews.internalFindViewById(R.id.validation);
        // Clicks open the pickers, in addition to the focus listeners set in init.
        View view_selectDate = hasViews.internalFindViewById(R.id.selectDate);
        if (view_selectDate!= null) {
            view_selectDate.setOnClickListener(new View.OnClickListener(){


                public void onClick(View view) {
                    CreateReminderFradment_.this.selectDate();
                }

            }
            );
        }
        View view_selectTime = hasViews.internalFindViewById(R.id.selectTime);
        if (view_selectTime!= null) {
            view_selectTime.setOnClickListener(new View.OnClickListener(){


                public void onClick(View view) {
                    CreateReminderFradment_.this.selectTime();
                }

            }
            );
        }
        // Sends the screen event before init runs.
        sendFirebaseEvent();
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CreateReminderFradment>
    {


        @Override
        public CreateReminderFradment build() {
            // Builds the subclass so the wiring above takes place; a plain CreateReminderFradment
            // would leave its views and services unset.
            CreateReminderFradment_ fragment_ = new CreateReminderFradment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    protected void showError(final String errorMessage) {
        // Hands the call to the main thread through UiThreadExecutor with zero delay, so callers
        // on other threads reach the base implementation there.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CreateReminderFradment_.super.showError(errorMessage);
            }

        }
        , 0);
    }

    @Override
    protected void showError(final BaseDataModel errorMessage) {
        // Same main-thread hand-off, for the model-based variant.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CreateReminderFradment_.super.showError(errorMessage);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final int message, final int positiveButtonLabel) {
        // Each showDialog overload below uses the same hand-off and passes its arguments on
        // unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CreateReminderFradment_.super.showDialog(message, positiveButtonLabel);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int positiveButtonLabel) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CreateReminderFradment_.super.showDialog(message, positiveButtonLabel);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final BaseDataModel message, final int positiveButtonLabel) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CreateReminderFradment_.super.showDialog(message, positiveButtonLabel);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int positiveButtonLabel, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CreateReminderFradment_.super.showDialog(message, positiveButtonLabel, listener);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final  String title, final int positiveButtonLabel, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CreateReminderFradment_.super.showDialog(message, title, positiveButtonLabel, listener);
            }

        }
        , 0);
    }

    @Override
    public void updateSessionTime(final long expiresIn) {
        // Session expiry updates move to the main thread in the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CreateReminderFradment_.super.updateSessionTime(expiresIn);
            }

        }
        , 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment forFragment) {
        // Enabling or disabling views touches the UI, so this also runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CreateReminderFradment_.super.enableMarkedViews(enabled, forFragment);
            }

        }
        , 0);
    }

    @Override
    public void showFeedbackBanner(final int index) {
        // The feedback banner is shown through the same main-thread hand-off.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                CreateReminderFradment_.super.showFeedbackBanner(index);
            }

        }
        , 0);
    }

    @Override
    protected void sendFirebaseEvent(final String itemId, final android.os.Bundle params) {
        // Runs on a BackgroundExecutor worker with zero delay instead of on the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    CreateReminderFradment_.super.sendFirebaseEvent(itemId, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
