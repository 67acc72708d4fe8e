/*
 * Extends SearchFragment to fill its resources and services, bind its views and click handlers,
 * and move chosen superclass methods onto the right thread. onCreate runs init_ with this
 * fragment's own notifier installed, so the listener registration inside init_ lands on that
 * notifier. onCreateView keeps the root view. onViewCreated then fires the notifier, which calls
 * onViewChanged to look up each view, attach click handlers, send the analytics event and call
 * init. UI-facing overrides are posted through UiThreadExecutor, and data-loading overrides run on
 * BackgroundExecutor with any Throwable passed to the default uncaught exception handler.
 */
package cl.recorrido.booking.search;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.landing.LandingHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.City;
import cl.recorrido.booking.models.CommonImages;
import cl.recorrido.booking.models.Country;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.search.service.ResultsService_;
import cl.recorrido.booking.search.stuff.SearchParam_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Tags the fragment with the home analytics event resource; onViewChanged calls the no-argument
 * sendFirebaseEvent() once the views are bound.
 */
@FirebaseAnalyticsEvent(R.string.fa_event_home)
public final class SearchFragment_ extends SearchFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered while init_ runs; onViewCreated fires it once, which leads to
     * onViewChanged on this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView. It is null before the view exists and after
     * onDestroyView, and while null every internalFindViewById lookup returns null.
     */
    private View contentView_;

    /**
     * Class-keyed store behind getBean and putBean; nothing in this class adds to it, so it starts
     * empty.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ attaches to whichever notifier is current, so this one
        // is swapped in first and the previous one is restored after super.onCreate. init_ runs
        // before super.onCreate so the services and strings are already set when superclass code
        // reads them.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment, not here.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build its own view. Only if it returns null is search_fr inflated,
        // with attachToRoot false because the fragment framework adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.search_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The superclass teardown runs first, while the fields are still set. Then every bound
        // view and the root are nulled, so nothing keeps the destroyed layout reachable until
        // onViewChanged binds a new one.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        selectDate = null;
        departureIB = null;
        destinationIB = null;
        departure = null;
        destination = null;
        changeDirectionIB = null;
        progressBar = null;
        searchButton = null;
        clearDeparture = null;
        clearDestination = null;
        departureWaiter = null;
        destinationWaiter = null;
        iconDeparture = null;
        iconDestination = null;
        iconDate = null;
        lineDeparture = null;
        lineDestination = null;
        lineDate = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity; onCreate only runs while the fragment is attached, so
        // getActivity() is set at this point.
        Resources resources_ = getActivity().getResources();
        // Registers with the notifier swapped in by onCreate, which is onViewChangedNotifier_, not
        // any other component's.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings are read once per onCreate from the activity's resources, so they follow the
        // current configuration's locale.
        googlePlayLink = resources_.getString(R.string.google_play_link);
        selectBothCities = resources_.getString(R.string.select_both_cities);
        // Each service comes from its getInstance_ factory with the activity as context; the
        // fragment only stores references and does not build the services itself.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        resultService = ResultsService_.getInstance_(getActivity());
        cachedDataProvider = CachedDataProvider_.getInstance_(getActivity());
        userInfo = UserInfo_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
        searchParam = SearchParam_.getInstance_(getActivity());
        landingHelper = LandingHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged(this), so every lookup there goes through internalFindViewById
        // against contentView_, which onCreateView has just set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Gives a FragmentBuilder_, whose build() makes this subclass and not a bare SearchFragment,
     * so the wiring in this class applies.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is missing from the inflated layout, which is why
        // the listener blocks below check for null first.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.app_bar);
        selectDate = (EditText) hasViews.internalFindViewById(R.id.selectDate);
        departureIB = (ImageButton) hasViews.internalFindViewById(R.id.departure_country);
        destinationIB = (ImageButton) hasViews.internalFindViewById(R.id.destination_country);
        departure = (TextView) hasViews.internalFindViewById(R.id.departure);
        destination = (TextView) hasViews.internalFindViewById(R.id.destination);
        changeDirectionIB = (ImageButton) hasViews.internalFindViewById(R.id.change_direction);
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.load_cities_waiter);
        searchButton = (Button) hasViews.internalFindViewById(R.id.search_btn);
        clearDeparture = (ImageButton) hasViews.internalFindViewById(R.id.clear_departure);
        clearDestination = (ImageButton) hasViews.internalFindViewById(R.id.clear_destination);
        departureWaiter = (ProgressBar) hasViews.internalFindViewById(R.id.load_departure_waiter);
        destinationWaiter = (ProgressBar) hasViews.internalFindViewById(R.id.load_destination_waiter);
        iconDeparture = (ImageView) hasViews.internalFindViewById(R.id.icon_departure);
        iconDestination = (ImageView) hasViews.internalFindViewById(R.id.icon_destination);
        iconDate = (ImageView) hasViews.internalFindViewById(R.id.icon_date);
        // These three use the untyped lookup, so the result type is inferred from the field and no
        // cast is needed.
        lineDeparture = hasViews.internalFindViewById(R.id.line_departure);
        lineDestination = hasViews.internalFindViewById(R.id.line_destination);
        lineDate = hasViews.internalFindViewById(R.id.line_date);
        // Each click handler forwards to a superclass method with no arguments of its own, except
        // the two clear buttons, which pass the clicked view.
        if (searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchFragment_.this.clickOnSearchBtn();
                }
            });
        }
        if (selectDate != null) {
            selectDate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchFragment_.this.selectTripDate();
                }
            });
        }
        if (changeDirectionIB != null) {
            changeDirectionIB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchFragment_.this.changeDirection();
                }
            });
        }
        if (departureIB != null) {
            departureIB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchFragment_.this.selectDepartureCountry();
                }
            });
        }
        if (destinationIB != null) {
            destinationIB.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchFragment_.this.selectDestinationCountry();
                }
            });
        }
        if (clearDeparture != null) {
            clearDeparture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Both clear buttons call the same clearText, and the clicked view is the only
                    // thing that tells the superclass which field to clear.
                    SearchFragment_.this.clearText(view);
                }
            });
        }
        if (clearDestination != null) {
            clearDestination.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SearchFragment_.this.clearText(view);
                }
            });
        }
        // Runs only after every view field and listener is in place, so init and the analytics
        // call can use the bound views.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String message) {
        // Posts the superclass call to the main-thread executor with no delay, so background tasks
        // can call it. The caller returns without waiting for the dialog or view change.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.showError(message);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel response) {
        // Same main-thread posting as the String overload; the response object is captured as a
        // final and passed unchanged.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.showError(response);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int messageResId, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.showDialog(messageResId, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.showDialog(message, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.showDialog(dataModel, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.showDialog(message, buttonLabelId, listener);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.showDialog(message, title, buttonLabelId, listener);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long sessionTime) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.updateSessionTime(sessionTime);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.enableMarkedViews(enable, fragment);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int feedbackType) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.showFeedbackBanner(feedbackType);
            }
        }, 0L);
    }

    @Override
    public void clearLanding() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.clearLanding();
            }
        }, 0L);
    }

    @Override
    public void setDrawlerState(final boolean isLocked) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.setDrawlerState(isLocked);
            }
        }, 0L);
    }

    @Override
    protected void postLoadCities(final int whichOne, final boolean isChangeCountry) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.postLoadCities(whichOne, isChangeCountry);
            }
        }, 0L);
    }

    @Override
    protected void visibleProgress(final boolean showProgress) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.visibleProgress(showProgress);
            }
        }, 0L);
    }

    @Override
    protected void lockDeparture(final boolean lock) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.lockDeparture(lock);
            }
        }, 0L);
    }

    @Override
    protected void lockDestination(final boolean lock) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SearchFragment_.super.lockDestination(lock);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle bundle) {
        // Runs the superclass analytics call on BackgroundExecutor with zero delay, so the caller
        // does not block on it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchFragment_.super.sendFirebaseEvent(event, bundle);
                } catch (Throwable e) {
                    // Any Throwable, errors included, goes to the default uncaught exception
                    // handler with the worker thread, so a failure acts like an uncaught thread
                    // crash and is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getCitiesForDeparture(final Country country, final City city) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchFragment_.super.getCitiesForDeparture(country, city);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getCitiesForDeparture(final Country country, final City departure, final boolean isChangeCountry, final List<City> cities) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchFragment_.super.getCitiesForDeparture(country, departure, isChangeCountry, cities);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void beginSearch() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchFragment_.super.beginSearch();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadWeather(final long cityId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchFragment_.super.loadWeather(cityId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadTravelTips() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchFragment_.super.loadTravelTips();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void updateCities(final boolean departureCountryChanged) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchFragment_.super.updateCities(departureCountryChanged);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void preloadTravelTipImage(final CommonImages images) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchFragment_.super.preloadTravelTipImage(images);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments through the inherited builder methods. It is declared for SearchFragment,
     * yet build() returns this subclass.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SearchFragment> {

        @Override
        public SearchFragment build() {
            SearchFragment_ fragment_ = new SearchFragment_();
            // Attaches the arguments gathered by the builder before the fragment is returned, so
            // they are in place before onCreate runs.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
