/*
 * Concrete register fragment that does the resource, view and thread wiring for the wizard
 * register form. onCreate loads strings, colours and service instances before the parent's
 * onCreate runs, and onCreateView inflates the sign-up layout. onViewCreated fires the
 * view-changed notifier, whose callback looks up each view, attaches click handlers and then calls
 * init(). Dialog, error, progress and similar UI methods are re-posted to the UI thread, while the
 * analytics event and doRegister run on BackgroundExecutor. A nested builder creates instances
 * with arguments.
 */
package cl.recorrido.booking.wizard;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BaseDataModel;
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

public final class WizardRegisterFragment_ extends WizardRegisterFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Collects the listeners registered during init_ and is notified once per view creation, from
   * onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Beans keyed by class; getBean returns null for a class that was never put.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();
  /**
   * Root view of the fragment. It is null before onCreateView and after onDestroyView, and in that
   * window internalFindViewById returns null.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is swapped in so the static registration in init_ attaches this
    // fragment to it. The previous notifier is restored afterwards so later registrations go back
    // to it.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so the strings, colours and services are already set when
    // the parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    View view = contentView_;
    if (view == null) {
      return null;
    }
    return (T) view.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // If the parent supplies no view, the sign-up layout is inflated with attachToRoot false,
    // because the fragment manager adds the returned view to the container itself.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.wizard_sign_up_fr, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // Clearing these references keeps the fragment, which can outlive its view, from holding on to
    // the destroyed hierarchy. The next onViewCreated binds them again.
    super.onDestroyView();
    contentView_ = null;
    toolbar = null;
    progressBar = null;
    registerName = null;
    registerLastName = null;
    registerEmail = null;
    registerPassword = null;
    userFirstNameContainer = null;
    userLastNameContainer = null;
    registerBtn = null;
    loginBtn = null;
    actionBtn = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Needs an attached activity, because getActivity() is dereferenced directly.
    Resources resources_ = this.getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.googlePlayLink = resources_.getString(R.string.google_play_link);
    this.textInvalidMail = resources_.getString(R.string.register_mail_incorrect);
    this.textInvalidPassword = resources_.getString(R.string.register_password_incorrect);
    this.textConfirmMail = resources_.getString(R.string.register_mail_confirm);
    this.actionRegister = resources_.getString(R.string.wizard_register);
    this.colorPrimary = ContextCompat.getColor(getActivity(), R.color.primary);
    this.searchInputBg = ContextCompat.getColor(getActivity(), R.color.search_input_bg);
    this.apiService = RecorridoAPIService_.getInstance_(getActivity());
    this.feedbackService = FeedbackService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must follow super.onViewCreated; this call triggers onViewChanged, which binds the views and
    // runs init().
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public <T> T getBean(Class<T> beanClass) {
    return (T)beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup returns null when the id is absent from the layout. The listener blocks below
    // check for null, but init() does not.
    toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
    progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.load_waiter));
    registerName = ((EditText) hasViews.internalFindViewById(R.id.register_name));
    registerLastName = ((EditText) hasViews.internalFindViewById(R.id.register_lastname));
    registerEmail = ((EditText) hasViews.internalFindViewById(R.id.register_email));
    registerPassword = ((EditText) hasViews.internalFindViewById(R.id.register_password));
    userFirstNameContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.user_first_name_container));
    userLastNameContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.user_last_name_container));
    registerBtn = ((Button) hasViews.internalFindViewById(R.id.register_btn));
    loginBtn = ((Button) hasViews.internalFindViewById(R.id.login_btn));
    actionBtn = ((Button) hasViews.internalFindViewById(R.id.action_btn));
    // These three views only need click handlers, so they are kept as locals instead of fields.
    View view_password_btn = hasViews.internalFindViewById(R.id.password_btn);
    View view_skip_btn = hasViews.internalFindViewById(R.id.skip_btn);
    View view_back_btn = hasViews.internalFindViewById(R.id.back_btn);
    if (registerBtn!= null) {
      registerBtn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          WizardRegisterFragment_.this.register();
        }

      }
      );
    }
    if (loginBtn!= null) {
      loginBtn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          WizardRegisterFragment_.this.goLogin();
        }

      }
      );
    }
    // A view holds a single click listener, so this replaces the goLogin handler set just above.
    // Login taps therefore call switchToLoginForm.
    if (loginBtn!= null) {
      loginBtn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          WizardRegisterFragment_.this.switchToLoginForm();
        }

      }
      );
    }
    if (view_password_btn!= null) {
      view_password_btn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          WizardRegisterFragment_.this.forgotPassword();
        }

      }
      );
    }
    if (actionBtn!= null) {
      actionBtn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          WizardRegisterFragment_.this.clickActionBtn();
        }

      }
      );
    }
    if (view_skip_btn!= null) {
      view_skip_btn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          WizardRegisterFragment_.this.showAddTravelersFragment();
        }

      }
      );
    }
    if (view_back_btn!= null) {
      view_back_btn.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          WizardRegisterFragment_.this.clickBack();
        }

      }
      );
    }
    // init() must come after all view fields are assigned above, since it touches the name
    // containers and buttons.
    sendFirebaseEvent();
    init();
  }

  @Override
  protected void showError(final String message) {
    // Runs the parent's showError on the UI thread with zero delay, so callers on worker threads
    // can use it.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.showError(message);
      }

    }
    , 0);
  }

  @Override
  protected void showError(final BaseDataModel baseModel) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.showError(baseModel);
      }

    }
    , 0);
  }

  /**
   * Each showDialog overload below uses the same UI-thread hand-off and passes its arguments
   * through unchanged.
   */
  @Override
  public void showDialog(final int messageId, final int buttonTextId) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.showDialog(messageId, buttonTextId);
      }

    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final int buttonTextId) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.showDialog(message, buttonTextId);
      }

    }
    , 0);
  }

  @Override
  public void showDialog(final BaseDataModel baseModel, final int buttonTextId) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.showDialog(baseModel, buttonTextId);
      }

    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final int buttonTextId, final DialogInterface.OnClickListener onClickListener) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.showDialog(message, buttonTextId, onClickListener);
      }

    }
    , 0);
  }

  @Override
  public void showDialog(final String message, final String title, final int positiveButtonTextId, final DialogInterface.OnClickListener onClickListener) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.showDialog(message, title, positiveButtonTextId, onClickListener);
      }

    }
    , 0);
  }

  /**
   * Session time, view enabling, banner, close and progress updates are also forwarded to the UI
   * thread, so the parent code that changes views never runs on a worker thread.
   */
  @Override
  public void updateSessionTime(final long sessionTime) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.updateSessionTime(sessionTime);
      }

    }
    , 0);
  }

  @Override
  protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.enableMarkedViews(enable, fragment);
      }

    }
    , 0);
  }

  @Override
  public void showFeedbackBanner(final int totalTrips) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.showFeedbackBanner(totalTrips);
      }

    }
    , 0);
  }

  @Override
  protected void close() {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.close();
      }

    }
    , 0);
  }

  @Override
  protected void visibleProgress(final boolean visible) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        WizardRegisterFragment_.super.visibleProgress(visible);
      }

    }
    , 0);
  }

  @Override
  protected void sendFirebaseEvent(final String eventName, final Bundle info) {
    // Queues the parent's sendFirebaseEvent on BackgroundExecutor with zero delay, so callers such
    // as onViewChanged return at once.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          WizardRegisterFragment_.super.sendFirebaseEvent(eventName, info);
        } catch (Throwable e) {
          // Any throwable is handed to the default uncaught-exception handler, so a failure here
          // is treated like any uncaught exception on this thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  public void doRegister() {
    // The parent's doRegister runs on a worker thread. Any view updates it makes go through the
    // UI-thread overrides above.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          WizardRegisterFragment_.super.doRegister();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Builder for new instances; build() always returns this concrete class with the collected
   * arguments attached.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, WizardRegisterFragment>
  {


    @Override
    public WizardRegisterFragment build() {
      WizardRegisterFragment_ fragment_ = new WizardRegisterFragment_();
      // Arguments are passed through setArguments rather than the constructor, so the framework
      // can restore them when it recreates the fragment.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
