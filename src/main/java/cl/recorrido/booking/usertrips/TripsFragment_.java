/*
 * Subclass of TripsFragment that supplies its services, views and threading. onCreate resolves the
 * service singletons and registers this instance for view notifications. When the view is created,
 * onViewChanged looks up the views by id, sends an event and only then calls init, so init always
 * finds the views bound. The UI methods, showTrips and updateListItem included, are handed to the
 * main thread. sendReview, deleteTrip and event sending run on a background executor, so the base
 * class's network calls leave the main thread while the UI updates they trigger come back to it.
 */
package cl.recorrido.booking.usertrips;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.settings.SettingSrv_;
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

public final class TripsFragment_ extends TripsFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The notifier is swapped so that the registration made in init_ goes to this instance's
    // notifier; restoring the previous one afterwards leaves other objects unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id)
  {
    // Returns null before onCreateView and after onDestroyView, so view lookups only succeed while
    // the view exists.
    return (contentView_ == null ? null : (T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A view from the superclass takes precedence; user_trips_fr is inflated only when it returns
    // null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null)
    {
      contentView_ = inflater.inflate(R.layout.user_trips_fr, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Drops every view reference so the destroyed hierarchy is not kept alive; onViewChanged binds
    // fresh views on the next creation.
    contentView_ = null;
    toolbar = null;
    tripsList = null;
    llNoTrips = null;
    buyNowLbl = null;
  }

  private void init_(Bundle savedInstanceState)
  {
    // Uses the attached activity's resources and context, so it must run after attachment, as it
    // does from onCreate.
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    googlePlayLink = resources_.getString(R.string.google_play_link);
    apiService = RecorridoAPIService_.getInstance_(getActivity());
    feedbackService = FeedbackService_.getInstance_(getActivity());
    authService = AuthentificationSetvice_.getInstance_(getActivity());
    dbHelper = DatabaseHelper_.getInstance_(getActivity());
    settingSrv = SettingSrv_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged on this fragment, which binds the views and starts init.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> beanClass)
  {
    // Returns null for a class that was never stored.
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean)
  {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Views are bound before init runs, because init and showTrips use tripsList, llNoTrips and
    // buyNowLbl right away.
    toolbar = (Toolbar) hasViews.internalFindViewById(R.id.app_bar);
    tripsList = (RecyclerView) hasViews.internalFindViewById(R.id.listTrips);
    llNoTrips = (LinearLayout) hasViews.internalFindViewById(R.id.noTrips);
    buyNowLbl = (CustomTextView) hasViews.internalFindViewById(R.id.open_search);
    sendFirebaseEvent();
    init();
  }

  @Override
  protected void showError(final String error)
  {
    // The base method is handed to the main thread, so the call returns without waiting for it;
    // background callers can use it safely. Each override below follows the same pattern.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.showError(error);
      }
    }, 0L);
  }

  @Override
  protected void showError(final BaseDataModel error)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.showError(error);
      }
    }, 0L);
  }

  @Override
  public void showDialog(final int titleId, final int buttonLabelId)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.showDialog(titleId, buttonLabelId);
      }
    }, 0L);
  }

  @Override
  public void showDialog(final String title, final int buttonLabelId)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.showDialog(title, buttonLabelId);
      }
    }, 0L);
  }

  @Override
  public void showDialog(final BaseDataModel errorData, final int buttonLabelId)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.showDialog(errorData, buttonLabelId);
      }
    }, 0L);
  }

  @Override
  public void showDialog(final String title, final int buttonLabelId,
                         final DialogInterface.OnClickListener negativeBtnAction)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.showDialog(title, buttonLabelId, negativeBtnAction);
      }
    }, 0L);
  }

  @Override
  public void showDialog(final String message,
                         final String title,
                         final int buttonLabelId,
                         final DialogInterface.OnClickListener negativeBtnAction)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.showDialog(message, title, buttonLabelId, negativeBtnAction);
      }
    }, 0L);
  }

  @Override
  public void updateSessionTime(final long milliseconds)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.updateSessionTime(milliseconds);
      }
    }, 0L);
  }

  @Override
  protected void enableMarkedViews(final boolean enable, final BaseFragment object)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.enableMarkedViews(enable, object);
      }
    }, 0L);
  }

  @Override
  public void showFeedbackBanner(final int viewToShowId)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.showFeedbackBanner(viewToShowId);
      }
    }, 0L);
  }

  /**
   * Because this is handed to the main thread, showTrips called from deleteTrip on a background
   * thread still touches the views on the main thread. From init, the list is drawn only after
   * onViewChanged has returned.
   */
  @Override
  protected void showTrips(final int currentType)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.showTrips(currentType);
      }
    }, 0L);
  }

  @Override
  protected void updateListItem(final BusScheduleTicket bshTicket)
  {
    // addRaiting calls this from the background thread running sendReview, so the adapter is
    // notified on the main thread.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        TripsFragment_.super.updateListItem(bshTicket);
      }
    }, 0L);
  }

  @Override
  protected void sendFirebaseEvent(final String itemId, final Bundle params)
  {
    // Runs on a background thread. Any throwable is passed to the default uncaught exception
    // handler instead of being lost inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          TripsFragment_.super.sendFirebaseEvent(itemId, params);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void sendReview(final BusScheduleTicket bshTicket, final APIParamsHelper params)
  {
    // The guest login, the rating post and the parsing of the form all run off the main thread;
    // the errors and row refreshes they trigger go back through the UI overrides.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          TripsFragment_.super.sendReview(bshTicket, params);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  protected void deleteTrip(final BusScheduleTicket bshTicket)
  {
    // The login, the delete request and the database changes run off the main thread; showTrips
    // and showError, called at the end, are handed back to the main thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          TripsFragment_.super.deleteTrip(bshTicket);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Creates this subclass rather than TripsFragment, so built fragments get the wiring and
   * threading above.
   */
  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, TripsFragment>
  {

    @Override
    public TripsFragment build()
    {
      TripsFragment_ fragment_ = new TripsFragment_();
      // Passes along the arguments gathered by the builder.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
