/*
 * Extends ProgressFragment with the wiring it depends on: onCreate loads the title and service
 * instances, onCreateView inflates search_progress_fr, and onViewCreated triggers onViewChanged,
 * which binds every view field and then calls init. UI-facing methods are re-posted to the main
 * thread through UiThreadExecutor, while loadProgress and sendFirebaseEvent run on
 * BackgroundExecutor, so the results load stays off the main thread. Progress and results reported
 * during that load reach updateProgress and openResult, which post back to the main thread before
 * touching views. View references are cleared in onDestroyView, and FragmentBuilder_ creates
 * instances with their arguments attached.
 */
package cl.recorrido.booking.search;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.City;
import cl.recorrido.booking.models.DirectionsSearchResults;
import cl.recorrido.booking.search.service.ResultsService_;
import cl.recorrido.booking.search.stuff.SearchParam_;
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

public final class ProgressFragment_ extends ProgressFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects listeners registered during onCreate; onViewCreated later delivers the bound views
     * to them.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    /**
     * Root view returned by onCreateView; every view lookup goes through it.
     */
    private View contentView_;

    /**
     * Per-fragment store for putBean and getBean, keyed by class; a second put for the same class
     * replaces the first.
     */
    private final Map<Class<?>, Object> beans_ =
            new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers onViewChanged with it, then
        // restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups outside that window
        // yield null views.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; the search_progress_fr layout is inflated only
        // when it does not.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.search_progress_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first so the player is released while the view fields still hold values;
        // afterwards every bound view is dropped so the destroyed hierarchy is not retained.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        progressBar = null;
        wtvDestinationCity = null;
        wtvNow = null;
        wtvWeatherNowTemp = null;
        wivWeatherNowImage = null;
        wtvDayOneWeather = null;
        wtvDayTwoWeather = null;
        wtvDayThreeWeather = null;
        wtvDayFourWeather = null;
        wtvDayOneTemp = null;
        wtvDayTwoTemp = null;
        wtvDayThreeTemp = null;
        wtvDayFourTemp = null;
        wtvDayOneTitle = null;
        wtvDayTwoTitle = null;
        wtvDayThreeTitle = null;
        wtvDayFourTitle = null;
        videoPreview = null;
        destinationCityImage = null;
        tvTipHdr = null;
        tvTiptxt = null;
        tvTipFooter = null;
        ivTipImage = null;
        weatherLayout = null;
        travelTipLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, since resources and every service instance come from
        // getActivity().
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        title = resources_.getString(R.string.progress_title);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        resultService = ResultsService_.getInstance_(getActivity());
        searchParam = SearchParam_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the listeners registered in init_, which binds views and starts
        // init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment; build returns a ProgressFragment_ so the wiring here
     * is in place.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class never stored; the cast is unchecked.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in contentView_; an id missing from the layout leaves its
        // field null.
        toolbar = hasViews.internalFindViewById(R.id.app_bar);
        progressBar = hasViews.internalFindViewById(R.id.progress_bar);
        wtvDestinationCity = hasViews.internalFindViewById(R.id.weather_icon);
        wtvNow = hasViews.internalFindViewById(R.id.weather_now);
        wtvWeatherNowTemp = hasViews.internalFindViewById(R.id.weather_now_temp);
        wivWeatherNowImage = hasViews.internalFindViewById(R.id.weather_now_image);
        wtvDayOneWeather = hasViews.internalFindViewById(R.id.weather_day_one);
        wtvDayTwoWeather = hasViews.internalFindViewById(R.id.weather_day_two);
        wtvDayThreeWeather = hasViews.internalFindViewById(R.id.weather_day_three);
        wtvDayFourWeather = hasViews.internalFindViewById(R.id.weather_day_four);
        wtvDayOneTemp = hasViews.internalFindViewById(R.id.weather_day_one_temp);
        wtvDayTwoTemp = hasViews.internalFindViewById(R.id.weather_day_two_temp);
        wtvDayThreeTemp = hasViews.internalFindViewById(R.id.weather_day_three_temp);
        wtvDayFourTemp = hasViews.internalFindViewById(R.id.weather_day_four_temp);
        wtvDayOneTitle = hasViews.internalFindViewById(R.id.weather_day_one_title);
        wtvDayTwoTitle = hasViews.internalFindViewById(R.id.weather_day_two_title);
        wtvDayThreeTitle = hasViews.internalFindViewById(R.id.weather_day_three_title);
        wtvDayFourTitle = hasViews.internalFindViewById(R.id.weather_day_four_title);
        videoPreview = hasViews.internalFindViewById(R.id.video_surface);
        destinationCityImage = hasViews.internalFindViewById(R.id.destination_city_image);
        tvTipHdr = hasViews.internalFindViewById(R.id.tip_hdr);
        tvTiptxt = hasViews.internalFindViewById(R.id.tip_txt);
        tvTipFooter = hasViews.internalFindViewById(R.id.tip_footer);
        ivTipImage = hasViews.internalFindViewById(R.id.tip_image);
        weatherLayout = hasViews.internalFindViewById(R.id.weatherContainer);
        travelTipLayout = hasViews.internalFindViewById(R.id.travelTipContainer);

        // Binding must finish before init, because init builds the forecast arrays from these
        // fields and starts the screen content.
        sendFirebaseEvent();
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ProgressFragment> {

        @Override
        public ProgressFragment build() {
            // Arguments set on the builder are attached to the new instance.
            ProgressFragment_ fragment_ = new ProgressFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    protected void showError(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.showError(errorMessage);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel errorModel) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.showError(errorModel);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int messageId, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.showDialog(messageId, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.showDialog(message, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel errorModel, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.showDialog(errorModel, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.showDialog(message, buttonLabelId, lstn);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.showDialog(message, title, buttonLabelId, lstn);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long time) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.updateSessionTime(time);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enabled, final BaseFragment el) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.enableMarkedViews(enabled, el);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int type) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.showFeedbackBanner(type);
            }
        }, 0L);
    }

    @Override
    protected void updateProgress(final int progress) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.updateProgress(progress);
            }
        }, 0L);
    }

    @Override
    protected void openResult(final DirectionsSearchResults result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.openResult(result);
            }
        }, 0L);
    }

    @Override
    protected void renderTravelTip() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.renderTravelTip();
            }
        }, 0L);
    }

    @Override
    protected void renderWeather(final City destinationCity) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.renderWeather(destinationCity);
            }
        }, 0L);
    }

    @Override
    protected void initPlayer() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ProgressFragment_.super.initPlayer();
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String name, final Bundle param) {
        // Event sending runs off the main thread; any throwable is forwarded to the default
        // uncaught-exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgressFragment_.super.sendFirebaseEvent(name, param);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadProgress() {
        // Starts the results load on a background thread, so init returns without waiting for it;
        // failures go to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProgressFragment_.super.loadProgress();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
