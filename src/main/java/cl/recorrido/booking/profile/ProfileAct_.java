/*
 * Wires resources, service singletons and views into the fields of ProfileAct, then moves some of
 * its methods onto the main thread or a background executor. During onCreate it makes its own
 * view-change notifier current so that init_ registers this activity as a listener. Later,
 * setContentView inflates the drawer layout, and onViewChanged finds the drawer, toolbar, recycler
 * and progress views and calls the parent's init(). The dialog, progress and drawer methods queue
 * the parent implementation on the main thread, while doLogOut runs on a background thread. A
 * nested builder makes intents for this activity and starts it from a context, a platform fragment
 * or a support fragment.
 */
package cl.recorrido.booking.profile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.landing.LandingHelper_;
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

@cl.recorrido.booking.annotations.NavigateToSearchAct
public final class ProfileAct_
  extends ProfileAct
  implements HasViews, OnViewChangedListener, BeanHolder
{

  /**
   * Each setContentView overload fires this notifier. It reaches the listeners that registered
   * while it was the current notifier.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap makes registerOnViewChangedListener in init_ attach to this activity's notifier.
    // Putting the previous notifier back after super.onCreate keeps this registration from leaking
    // into other components.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Running before super.onCreate means the string fields and service instances are already set
    // when the parent's onCreate uses them.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating the layout fires the notifier, so view lookup and init() happen only after
    // super.onCreate has returned.
    setContentView(cl.recorrido.booking.R.layout.base_drawer_act);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    // onViewChanged looks up views through this method via the HasViews interface.
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getResources();
    // This attaches to onViewChangedNotifier_, because onCreate made it the current notifier
    // before calling here.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    buildLabel = resources_.getString(cl.recorrido.booking.R.string.drawer_build_label);
    googlePlayLink = resources_.getString(cl.recorrido.booking.R.string.google_play_link);
    actionBarTitle = resources_.getString(cl.recorrido.booking.R.string.account_title);
    // Each getter is passed this activity as its context.
    apiService = RecorridoAPIService_.getInstance_(this);
    authService = AuthentificationSetvice_.getInstance_(this);
    userInfo = UserInfo_.getInstance_(this);
    promoHelper = PromoHelper_.getInstance_(this);
    landingHelper = LandingHelper_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every content change repeats the view lookup and calls init() again.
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

  public static ProfileAct_.IntentBuilder_ intent(Context context) {
    return new ProfileAct_.IntentBuilder_(context);
  }

  public static ProfileAct_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new ProfileAct_.IntentBuilder_(fragment);
  }

  public static ProfileAct_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new ProfileAct_.IntentBuilder_(supportFragment);
  }

  /**
   * The cast is unchecked, and the result is null when no bean was put for the class.
   */
  public <T >T getBean(Class<T> beanClass) {
    return ((T) beans_.get(beanClass));
  }

  public<T >void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A view id missing from the current layout leaves its field null. init() runs only after all
    // four fields are assigned.
    drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(cl.recorrido.booking.R.id.drawer_layout));
    toolbar = ((Toolbar) hasViews.internalFindViewById(cl.recorrido.booking.R.id.app_bar));
    navRecycler = ((RecyclerView) hasViews.internalFindViewById(cl.recorrido.booking.R.id.navRecycler));
    progressLayout = ((FrameLayout) hasViews.internalFindViewById(cl.recorrido.booking.R.id.progress_layout));
    init();
  }

  @Override
  public void showError(final String errorMessage) {
    // The parent's showError is queued on the main thread with zero delay, so background callers
    // may use it. It runs after the current main-thread work, not inline.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ProfileAct_.super.showError(errorMessage);
      }
    }
    , 0);
  }

  @Override
  public void refreshDrawer() {
    // This uses the same main-thread queuing, so the drawer can be refreshed from any thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ProfileAct_.super.refreshDrawer();
      }
    }
    , 0);
  }

  @Override
  public void showDialog(final int messageResId, final int buttonLabelResId) {
    // Each showDialog overload wraps its matching parent overload in the same way. The arguments
    // are final so the Runnable can capture them.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ProfileAct_.super.showDialog(messageResId, buttonLabelResId);
      }
    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final int buttonLabelResId) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ProfileAct_.super.showDialog(message, buttonLabelResId);
      }
    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final int buttonLabelResId, final DialogInterface.OnClickListener lstn) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ProfileAct_.super.showDialog(message, buttonLabelResId, lstn);
      }
    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final String title, final int buttonLabelResId, final DialogInterface.OnClickListener lstn) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ProfileAct_.super.showDialog(message, title, buttonLabelResId, lstn);
      }
    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final String title, final int buttonLabelResId, final DialogInterface.OnClickListener lstn, final boolean cancelable) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ProfileAct_.super.showDialog(message, title, buttonLabelResId, lstn, cancelable);
      }
    }
    , 0);
  }

  @Override
  public void showProgressLayout() {
    // showProgressLayout and hideProgressLayout are queued in call order on the main thread, so a
    // show followed by a hide takes effect in that order.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ProfileAct_.super.showProgressLayout();
      }
    }
    , 0);
  }

  @Override
  public void hideProgressLayout() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ProfileAct_.super.hideProgressLayout();
      }
    }
    , 0);
  }

  @Override
  public void keepScreenOn(final boolean hasToKeep) {
    // Changing the window's keep-screen-on state must happen on the main thread, which is why the
    // call is queued there.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ProfileAct_.super.keepScreenOn(hasToKeep);
      }
    }
    , 0);
  }

  @Override
  public void doLogOut(final boolean rememberMe) {
    // The parent's logout runs on a background thread, so this method returns before the logout
    // finishes.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          ProfileAct_.super.doLogOut(rememberMe);
        } catch (Throwable throwable) {
          // Errors go to the default uncaught-exception handler instead of being lost inside the
          // executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
        }
      }
    }
    );
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<ProfileAct_.IntentBuilder_>
  {

    /**
     * At most one of the two fragment fields is set, depending on which constructor built the
     * builder. Both stay null when a plain context is given.
     */
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ProfileAct_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's activity becomes the intent context, so the fragment must be attached when
      // this constructor runs.
      super(fragment.getActivity(), ProfileAct_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ProfileAct_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Starting is tried in this order: support fragment, then platform fragment, then context.
      // Starting through a fragment sends the result to that fragment.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_ == null) {
          if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            // A context that is not an activity cannot receive a result, so requestCode is dropped
            // and a plain start is used.
            context.startActivity(intent, lastOptions);
          }
        } else {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        }
      }
      // The returned starter wraps the same context that was used for starting.
      return new PostActivityStarter(context);
    }

  }

}
