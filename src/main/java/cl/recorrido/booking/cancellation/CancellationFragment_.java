/*
 * Extends CancellationFragment and wires it up. onCreate injects the singleton services and data
 * objects. onCreateView inflates cancellation_frag when the parent returns no view. onViewCreated
 * fires the view-changed notifier, so onViewChanged can find the toolbar and list, call the
 * no-argument sendFirebaseEvent and then init. The overridden dialog, error, session and banner
 * methods post their base call to the main thread through UiThreadExecutor, while
 * sendFirebaseEvent with arguments runs on BackgroundExecutor. Instances come from builder(),
 * which attaches the argument bundle.
 */
package cl.recorrido.booking.cancellation;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.TermsAndConditions_;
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

public final class CancellationFragment_ extends CancellationFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The root view kept from onCreateView until onDestroyView. While it is null,
     * internalFindViewById returns null.
     */
    private View contentView_;
    /**
     * A notifier owned by this fragment. The listener registered in init_ goes into it, and
     * onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class for getBean and putBean. getBean casts without checking, so the
     * caller's type must match the stored bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is swapped out so that registerOnViewChangedListener inside init_
        // lands in this fragment's notifier. It is restored after super.onCreate so that later
        // registrations elsewhere go to the earlier one. init_ runs before super.onCreate, so the
        // injected fields are set when the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment may already supply a view. The layout is inflated only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.cancellation_frag, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references after the view is destroyed means a later lookup returns
        // null instead of a view from the old hierarchy.
        contentView_ = null;
        toolbar = null;
        rvList = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Requires the fragment to be attached, because getActivity must be non-null here and in
        // the getInstance_ calls.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // googlePlayLink, apiService and feedbackService are inherited fields, filled here along
        // with the resources they need.
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        // terms and infos are read by init, so they must be assigned here before the view callback
        // triggers init.
        terms = TermsAndConditions_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the base onViewCreated has run, so onViewChanged sees a fully created
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CancellationFragment_.FragmentBuilder_ builder() {
        return new CancellationFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> clazz) {
        return((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are looked up in contentView_. init dereferences rvList, so the layout must
        // contain listConditions.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.app_bar);
        rvList = (RecyclerView) hasViews.internalFindViewById(R.id.listConditions);
        sendFirebaseEvent();
        init();
    }

    /**
     * Hands the base call to UiThreadExecutor with an empty id and zero delay, so it runs on the
     * main thread. Parameters are final so the Runnable can capture them. Every following
     * showDialog, updateSessionTime, enableMarkedViews and showFeedbackBanner override uses this
     * same pattern.
     */
    @Override
    protected void showError(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancellationFragment_.super.showError(errorMessage);
            }
        }
        , 0);
    }

    @Override
    protected void showError(final BaseDataModel errorObject) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancellationFragment_.super.showError(errorObject);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final int message, final int positiveButtonLabel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancellationFragment_.super.showDialog(message, positiveButtonLabel);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final String messageString, final int positiveButtonLabel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancellationFragment_.super.showDialog(messageString, positiveButtonLabel);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final BaseDataModel errorObject, final int positiveButtonLabel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancellationFragment_.super.showDialog(errorObject, positiveButtonLabel);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final String messageString, final int positiveButtonLabel, final android.content.DialogInterface.OnClickListener okEventListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancellationFragment_.super.showDialog(messageString, positiveButtonLabel, okEventListener);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final String messageString, final String title, final int positiveButtonLabel, final android.content.DialogInterface.OnClickListener okEventListener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancellationFragment_.super.showDialog(messageString, title, positiveButtonLabel, okEventListener);
            }
        }
        , 0);
    }

    @Override
    public void updateSessionTime(final long newSessionTime) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancellationFragment_.super.updateSessionTime(newSessionTime);
            }
        }
        , 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment fragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancellationFragment_.super.enableMarkedViews(enabled, fragment);
            }
        }
        , 0);
    }

    @Override
    public void showFeedbackBanner(final int type) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CancellationFragment_.super.showFeedbackBanner(type);
            }
        }
        , 0);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle eventParams) {
        // Runs the base call as a background task with an empty id and serial and no delay. Any
        // Throwable it raises is passed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CancellationFragment_.super.sendFirebaseEvent(eventName, eventParams);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds fragments from the argument bundle collected by the inherited FragmentBuilder
     * methods.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<CancellationFragment_.FragmentBuilder_, CancellationFragment>
    {



        @Override
        public CancellationFragment build() {
            // Creates the generated subclass so that injection and view binding happen, even
            // though the return type is the base fragment.
            CancellationFragment_ fragment_ = new CancellationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
