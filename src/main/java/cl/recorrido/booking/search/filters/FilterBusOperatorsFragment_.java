/*
 * Subclass of the filter fragment that binds its views, resources and services through the
 * AndroidAnnotations runtime and routes several base-fragment helpers onto other threads. onCreate
 * loads strings and services, and onCreateView inflates the layout when the parent returns no
 * view. onViewCreated fires the notifier, which calls onViewChanged to look up every widget, hook
 * up the reset button, send a Firebase event and finally call init. onDestroyView drops every view
 * reference so they are bound afresh for the next view. Instances are made through the builder,
 * which attaches the arguments.
 */
package cl.recorrido.booking.search.filters;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.ui.RangeSeekBar;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FilterBusOperatorsFragment_ extends FilterBusOperatorsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; it is null before that and after onDestroyView, which makes
     * internalFindViewById return null.
     */
    private View contentView_;
    /**
     * Notifier fired by onViewCreated; this fragment registers on it through the swap done in
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own while init_ runs, so the
        // registration inside it lands on this fragment's notifier; the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the strings and services are already set when the
        // parent's onCreate runs.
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
            // Unchecked cast: the type the caller expects must match the view found, or a
            // ClassCastException is thrown at the call site.
            return ((T) view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container.
            contentView_ = inflater.inflate(R.layout.bus_operators_filter_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these keeps the fragment from holding a destroyed view tree; onViewChanged
        // assigns them again for a new view.
        contentView_ = null;
        toolbar = null;
        priceFilter = null;
        departureTime = null;
        companiesLabel = null;
        companies = null;
        serviceClassic = null;
        serviceSemi = null;
        serviceCama = null;
        servicePremium = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Reads from the activity's resources, so getActivity() must be non-null when onCreate
        // runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        outboundTitle = resources_.getString(R.string.filters);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on each listener registered in init_, which here is this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FilterBusOperatorsFragment_.FragmentBuilder_ builder() {
        return new FilterBusOperatorsFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the layout, and init then uses these
        // fields directly.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        priceFilter = ((RangeSeekBar<Float> ) hasViews.internalFindViewById(R.id.price_filter));
        departureTime = ((RangeSeekBar<Long> ) hasViews.internalFindViewById(R.id.departure_times_filter));
        companiesLabel = ((TextView) hasViews.internalFindViewById(R.id.company_filter_label));
        companies = ((GridView) hasViews.internalFindViewById(R.id.company_filter));
        serviceClassic = ((CheckBox) hasViews.internalFindViewById(R.id.service_classic));
        serviceSemi = ((CheckBox) hasViews.internalFindViewById(R.id.service_semi));
        serviceCama = ((CheckBox) hasViews.internalFindViewById(R.id.service_cama));
        servicePremium = ((CheckBox) hasViews.internalFindViewById(R.id.service_premium));
        {
            // The reset button is optional; without it, no click listener is attached.
            View view = hasViews.internalFindViewById(R.id.reset);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FilterBusOperatorsFragment_ .this.clickResetBtn();
                    }

                }
                );
            }
        }
        // Views are bound before init because init, through initFilter, writes into them.
        this.sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String message) {
        // Hands the call to the parent on the main thread through UiThreadExecutor, with an empty
        // id and no delay, so callers on other threads can show errors.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FilterBusOperatorsFragment_ .super.showError(message);
            }

        }
        , 0);
    }

    @Override
    protected void showError(final BaseDataModel model) {
        // Same main-thread hand-off as above, for an error given as a data model.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FilterBusOperatorsFragment_ .super.showError(model);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final int message, final int buttonText) {
        // Each showDialog overload wraps its parent call in the same main-thread task, capturing
        // the arguments as final locals.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FilterBusOperatorsFragment_ .super.showDialog(message, buttonText);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int buttonText) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FilterBusOperatorsFragment_ .super.showDialog(message, buttonText);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final BaseDataModel errorDataModel, final int buttonText) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FilterBusOperatorsFragment_ .super.showDialog(errorDataModel, buttonText);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int buttonText, final DialogInterface.OnClickListener onClick) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FilterBusOperatorsFragment_ .super.showDialog(message, buttonText, onClick);
            }

        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonText, final DialogInterface.OnClickListener onClick) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FilterBusOperatorsFragment_ .super.showDialog(message, title, buttonText, onClick);
            }

        }
        , 0);
    }

    @Override
    public void updateSessionTime(final long time) {
        // Routed to the main thread as well, so a session timer on another thread can update the
        // display.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FilterBusOperatorsFragment_ .super.updateSessionTime(time);
            }

        }
        , 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment fragment) {
        // Enabling or disabling views must happen on the main thread, so this call goes through
        // the same executor.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FilterBusOperatorsFragment_ .super.enableMarkedViews(enabled, fragment);
            }

        }
        , 0);
    }

    @Override
    public void showFeedbackBanner(final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FilterBusOperatorsFragment_ .super.showFeedbackBanner(position);
            }

        }
        , 0);
    }

    @Override
    protected void sendFirebaseEvent(final String eventName, final Bundle bundle) {
        // Runs the parent call on a background executor with an empty id, no delay and an empty
        // serial key; any throwable is passed to the default uncaught handler instead of reaching
        // the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FilterBusOperatorsFragment_ .super.sendFirebaseEvent(eventName, bundle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds an instance of this subclass, so the binding above takes place, and sets the
     * arguments collected by the builder before returning it.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FilterBusOperatorsFragment_.FragmentBuilder_, FilterBusOperatorsFragment>
    {


        @Override
        public FilterBusOperatorsFragment build() {
            FilterBusOperatorsFragment_ fragment_ = new FilterBusOperatorsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
