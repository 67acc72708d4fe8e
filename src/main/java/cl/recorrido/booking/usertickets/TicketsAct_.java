/*
 * Extends TicketsAct and connects its resources, helper singletons, views and threads through the
 * AndroidAnnotations runtime. onCreate installs this instance's OnViewChangedNotifier while init_
 * reads strings and fetches helpers, then runs the parent onCreate and restores the previous
 * notifier. Setting the content view afterwards fires onViewChanged, which binds the drawer,
 * toolbar, recycler and container views before calling init and afterViews. The dialog, error,
 * progress, drawer and screen-on overrides post the parent method to the main thread; logout, trip
 * loading and image preloading run the parent method on BackgroundExecutor. IntentBuilder_ starts
 * this activity from a Context, a platform Fragment or a support Fragment.
 */
package cl.recorrido.booking.usertickets;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.NavigateToSearchAct;
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.landing.LandingHelper_;
import cl.recorrido.booking.models.ImageResource;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.promotion.PromoHelper_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@NavigateToSearchAct
public final class TicketsAct_
  extends TicketsAct
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Receives the listener registered in init_ and is told about every content view change; it is
   * the global notifier only while init_ and super.onCreate run.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Backs getBean and putBean; keyed by class, so a second bean of the same class replaces the
   * first.
   */
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swap in this activity's notifier so that registerOnViewChangedListener in init_ attaches to
    // it; the previous notifier is restored right after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate so the resource strings and helper fields are already
    // assigned when the parent's onCreate code executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This still reaches onViewChanged after the notifier is restored, because setContentView
    // notifies onViewChangedNotifier_ directly, so views are bound only after super.onCreate has
    // finished.
    setContentView(R.layout.base_drawer_act);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    // Lets the notifier find views through HasViews; returns null when the id is not in the
    // current layout.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getResources();
    // Registers this activity as its own listener, so onViewChanged runs once a layout is set.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    buildLabel = resources_.getString(R.string.drawer_build_label);
    googlePlayLink = resources_.getString(R.string.google_play_link);
    actionBarTitle = resources_.getString(R.string.nav_tickets);
    // Each helper comes from its getInstance_ factory with this activity as context.
    apiService = RecorridoAPIService_.getInstance_(this);
    authService = AuthentificationSetvice_.getInstance_(this);
    userInfo = UserInfo_.getInstance_(this);
    promoHelper = PromoHelper_.getInstance_(this);
    landingHelper = LandingHelper_.getInstance_(this);
    dbHelper = DatabaseHelper_.getInstance_(this);
    cachedDataProvider = CachedDataProvider_.getInstance_(this);
    infos = Infos_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every overload notifies only after the parent has attached the view, so lookups in
    // onViewChanged succeed; calling setContentView again rebinds the fields and reruns init and
    // afterViews.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Usage is intent(context) followed by start or startForResult; the Fragment overloads route the
   * result back to that fragment.
   */
  public static TicketsAct_.IntentBuilder_ intent(Context context) {
    return new TicketsAct_.IntentBuilder_(context);
  }

  public static TicketsAct_.IntentBuilder_ intent(Fragment fragment) {
    return new TicketsAct_.IntentBuilder_(fragment);
  }

  public static TicketsAct_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new TicketsAct_.IntentBuilder_(supportFragment);
  }

  @Override
  public<T >T getBean(Class<T> beanClass) {
    // Unchecked cast; returns null for a class that was never put.
    return ((T) beans_.get(beanClass));
  }

  @Override
  public<T >void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // All five view fields are assigned before init and afterViews run, so those methods can use
    // them; a missing id leaves its field null.
    drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(cl.recorrido.booking.R.id.drawer_layout));
    toolbar = ((Toolbar) hasViews.internalFindViewById(cl.recorrido.booking.R.id.app_bar));
    navRecycler = ((RecyclerView) hasViews.internalFindViewById(cl.recorrido.booking.R.id.navRecycler));
    progressLayout = ((FrameLayout) hasViews.internalFindViewById(cl.recorrido.booking.R.id.progress_layout));
    mainContainer = ((RelativeLayout) hasViews.internalFindViewById(cl.recorrido.booking.R.id.main_container));
    init();
    afterViews();
  }

  @Override
  public void showError(final String errorMsg) {
    // Posts the parent's showError to the main thread with zero delay, so it can be called from
    // worker threads; this method returns before the error is shown.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.showError(errorMsg);
      }
    }
    , 0);
  }

  @Override
  public void refreshDrawer() {
    // Drawer refresh also touches views, so it is posted to the main thread like showError.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.refreshDrawer();
      }
    }
    , 0);
  }

  @Override
  public void showDialog(final int messageId, final int buttonLabelId) {
    // Each showDialog overload forwards its arguments unchanged to the matching parent overload on
    // the main thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.showDialog(messageId, buttonLabelId);
      }
    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final int buttonLabelId) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.showDialog(message, buttonLabelId);
      }
    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final int buttonLabelId, final DialogInterface.OnClickListener onDialogButton) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.showDialog(message, buttonLabelId, onDialogButton);
      }
    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener onDialogButton) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.showDialog(message, title, buttonLabelId, onDialogButton);
      }
    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener onDialogButton, final boolean cancelable) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.showDialog(message, title, buttonLabelId, onDialogButton, cancelable);
      }
    }
    , 0);
  }

  @Override
  public void showProgressLayout() {
    // Progress overlay changes are posted to the main thread so background tasks such as
    // loadTripsToFragment can call them.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.showProgressLayout();
      }
    }
    , 0);
  }

  @Override
  public void hideProgressLayout() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.hideProgressLayout();
      }
    }
    , 0);
  }

  @Override
  public void keepScreenOn(final boolean hasToKeep) {
    // Screen-on changes go through the window, so they are posted to the main thread as well.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.keepScreenOn(hasToKeep);
      }
    }
    , 0);
  }

  @Override
  public void visibleProgress(final boolean visibility) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        TicketsAct_.super.visibleProgress(visibility);
      }
    }
    , 0);
  }

  @Override
  public void doLogOut(final boolean rememberMe) {
    // Runs the parent's logout on a BackgroundExecutor thread with no delay; this method returns
    // at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          TicketsAct_.super.doLogOut(rememberMe);
        } catch (Throwable e) {
          // A Throwable from the parent goes to the default uncaught exception handler, so the
          // failure surfaces like an uncaught crash instead of ending only the executor task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  protected void loadTripsToFragment(final BaseFragment fragment) {
    // Runs the parent's trip loading off the main thread; any view updates it makes must go
    // through main-thread methods such as those above.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          TicketsAct_.super.loadTripsToFragment(fragment);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  protected void preloadImageResource(final ImageResource mediaObject) {
    // Image preloading also runs on a worker thread, with errors sent to the default uncaught
    // exception handler as in doLogOut.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          TicketsAct_.super.preloadImageResource(mediaObject);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  /**
   * Remembers which fragment, if any, asked for the start so startForResult can send the result
   * back to it.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<TicketsAct_.IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, TicketsAct_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // Takes the fragment's host activity as context; an unattached fragment returns null from
      // getActivity.
      super(fragment.getActivity(), TicketsAct_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), TicketsAct_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The result target is chosen in this order: support fragment, then platform fragment, then
      // an Activity context. A context that is not an Activity cannot receive results, so it falls
      // back to startActivity and requestCode is dropped.
      if (fragmentSupport_ != null) {
        // This branch passes lastOptions.
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // Returned so the caller can chain a transition animation on the same context.
      return new PostActivityStarter(context);
    }

  }

}
