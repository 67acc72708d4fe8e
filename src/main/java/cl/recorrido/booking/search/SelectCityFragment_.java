/*
 * Subclass that builder() creates in place of SelectCityFragment. It adds the AndroidAnnotations
 * wiring that the parent's annotations rely on. In onCreate it registers itself for view
 * callbacks, then reads string resources and service singletons into the inherited fields. Once
 * the view exists it binds the views by id, sends the screen event and calls afterView. It
 * overrides the methods marked @UiThread or @Background so that they run on the main thread or on
 * BackgroundExecutor instead of the caller's thread.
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
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.PermissionsService_;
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

public final class SelectCityFragment_ extends SelectCityFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

  private View contentView_;

  /**
   * Collects view-change listeners for this fragment; onViewCreated fires it once the view exists.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ =
      new OnViewChangedNotifier();

  /**
   * Holds beans keyed by class for getBean and putBean.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this fragment's notifier so that registerOnViewChangedListener in init_ attaches to
    // it, then restores the previous one so that other components keep their own.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Before onCreateView and after onDestroyView there is no view, so every lookup returns null.
    return (contentView_ == null ? null : (T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The parent's view is used if it supplies one; otherwise the layout is inflated without
    // attaching, since the fragment manager adds it to the container.
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.select_city_fr, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops view references so that a fragment kept on the back stack does not hold its destroyed
    // views.
    this.contentView_ = null;
    this.toolbar = null;
    this.cityName = null;
    this.clearDeparture = null;
    this.citiesList = null;
    this.loadCitiesWaiter = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Needs an attached activity, which onCreate has.
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    googlePlayLink = resources_.getString(R.string.google_play_link);
    departureTitle = resources_.getString(R.string.select_departure_city_title);
    destinationTitle = resources_.getString(R.string.select_destination_city_title);
    currentGeoposition = resources_.getString(R.string.current_geoposition);
    // Shared service instances for the whole app, fetched from the activity context.
    apiService = RecorridoAPIService_.getInstance_(getActivity());
    feedbackService = FeedbackService_.getInstance_(getActivity());
    permissionsService = PermissionsService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged on this fragment with the new view.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> clazz) {
    // Returns null for a class that was never stored.
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Every view field is assigned before afterView runs, because afterView uses citiesList,
    // cityName and clearDeparture.
    toolbar = hasViews.internalFindViewById(R.id.app_bar);
    cityName = hasViews.internalFindViewById(R.id.city_name);
    clearDeparture = hasViews.internalFindViewById(R.id.clear_departure);
    citiesList = hasViews.internalFindViewById(R.id.cities_list);
    loadCitiesWaiter = hasViews.internalFindViewById(R.id.load_cities_waiter);
    sendFirebaseEvent();
    afterView();
  }

  @Override
  protected void showError(final String errorMessage) {
    // Runs the parent's version on the main thread via UiThreadExecutor with no delay. Each
    // override below follows the same pattern, so the parent code can be called from
    // findClosestCity's worker thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.showError(errorMessage);
      }
    }, 0L);
  }

  @Override
  protected void showError(final BaseDataModel baseDataModel) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.showError(baseDataModel);
      }
    }, 0L);
  }

  @Override
  public void showDialog(final int text, final int actionText) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.showDialog(text, actionText);
      }
    }, 0L);
  }

  @Override
  public void showDialog(final String text, final int actionText) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.showDialog(text, actionText);
      }
    }, 0L);
  }

  @Override
  public void showDialog(final BaseDataModel baseDataModel, final int actionText) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.showDialog(baseDataModel, actionText);
      }
    }, 0L);
  }

  @Override
  public void showDialog(final String text, final int actionText, final DialogInterface.OnClickListener actionListner) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.showDialog(text, actionText, actionListner);
      }
    }, 0L);
  }

  @Override
  public void showDialog(final String title, final String text, final int actionText, final DialogInterface.OnClickListener actionListner) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.showDialog(title, text, actionText, actionListner);
      }
    }, 0L);
  }

  @Override
  public void updateSessionTime(final long expirationDate) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.updateSessionTime(expirationDate);
      }
    }, 0L);
  }

  @Override
  protected void enableMarkedViews(final boolean enableMarked, final BaseFragment marker) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.enableMarkedViews(enableMarked, marker);
      }
    }, 0L);
  }

  @Override
  public void showFeedbackBanner(final int bannerKind) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.showFeedbackBanner(bannerKind);
      }
    }, 0L);
  }

  @Override
  protected void visibleProgress(final boolean visible) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super.visibleProgress(visible);
      }
    }, 0L);
  }

  @Override
  protected void _selectCity(final City city) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SelectCityFragment_.super._selectCity(city);
      }
    }, 0L);
  }

  @Override
  protected void sendFirebaseEvent(final String event, final Bundle data) {
    // Runs off the main thread; any Throwable is handed to the default uncaught-exception handler
    // rather than lost in the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          SelectCityFragment_.super.sendFirebaseEvent(event, data);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void findClosestCity() {
    // Moves the parent's blocking network lookup onto BackgroundExecutor, and any Throwable it
    // raises goes to the default uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          SelectCityFragment_.super.findClosestCity();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SelectCityFragment> {

    @Override
    public SelectCityFragment build() {
      // Builds this subclass, not the parent, so the wiring above applies, and attaches the
      // builder's arguments.
      SelectCityFragment_ fragment_ = new SelectCityFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
