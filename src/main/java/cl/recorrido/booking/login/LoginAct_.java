/*
 * Wraps LoginAct with injection, view binding and thread routing. onCreate first runs init_, which
 * reads string resources, fetches service instances and applies the isItToRegister intent extra,
 * so LoginAct.onCreate sees them; only afterwards is the drawer layout set, and every
 * setContentView variant fires the notifier so onViewChanged binds the drawer views and calls
 * init. UI methods are posted to the main thread and doLogOut runs on a background thread.
 * IntentBuilder_ starts this activity from a context, a framework fragment or a support fragment,
 * optionally asking to open registration.
 */
package cl.recorrido.booking.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.NavigateToSearchAct;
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

@NavigateToSearchAct
public final class LoginAct_
    extends LoginAct
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; init_ registers the activity with it while it is current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed bean store for BeanHolder; absent classes give null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Extra key read by injectExtras_ and written by IntentBuilder_.isItToRegister; both must use
     * this same key.
     */
    public final static String IS_IT_TO_REGISTER_EXTRA = "isItToRegister";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier only around init_ and super.onCreate, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // LoginAct.onCreate runs here, after init_, so actionBarTitle and isItToRegister already
        // hold their injected values.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the drawer views and init only become
        // available once the base onCreate and the fragment choice have run.
        setContentView(R.layout.base_drawer_act);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup on the activity window, used by onViewChanged.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers with the notifier made current in onCreate, so later notifyViewChanged calls
        // reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.buildLabel = resources_.getString(R.string.drawer_build_label);
        this.googlePlayLink = resources_.getString(R.string.google_play_link);
        actionBarTitle = resources_.getString(R.string.login_title);
        apiService = RecorridoAPIService_.getInstance_(this);
        authService = AuthentificationSetvice_.getInstance_(this);
        userInfo = UserInfo_.getInstance_(this);
        promoHelper = PromoHelper_.getInstance_(this);
        landingHelper = LandingHelper_.getInstance_(this);
        // Extras are read last in init_, before LoginAct.onCreate reads isItToRegister.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds the views and reruns init, not just the first one.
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
     * Three overloads choose how startForResult launches: from a context, a framework fragment or
     * a support fragment.
     */
    public static LoginAct_.IntentBuilder_ intent(Context context) {
        return new LoginAct_.IntentBuilder_(context);
    }

    public static LoginAct_.IntentBuilder_ intent(Fragment fragment) {
        return new LoginAct_.IntentBuilder_(fragment);
    }

    public static LoginAct_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new LoginAct_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the drawer, toolbar, navigation list and progress layout, then calls init after
        // all four fields are assigned.
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        navRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.navRecycler));
        progressLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.progress_layout));
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // The field is only overwritten when the key is present, so without the extra it keeps
            // its previous value, false on first creation.
            if (extras_.containsKey(IS_IT_TO_REGISTER_EXTRA)) {
                isItToRegister = ((boolean) extras_.getBoolean(IS_IT_TO_REGISTER_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-reads the extra, but the fragment chosen in onCreate is not
        // swapped by this.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showError(final String errorMessage) {
        // Posted to the main thread with no delay, so callers on any thread can show errors; the
        // dialog, drawer, progress and screen-on wrappers below follow the same pattern and run
        // after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginAct_.super.showError(errorMessage);
            }
        }, 0L);
    }

    @Override
    public void refreshDrawer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginAct_.super.refreshDrawer();
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int messageId, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginAct_.super.showDialog(messageId, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginAct_.super.showDialog(message, buttonLabelId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginAct_.super.showDialog(message, buttonLabelId, lstn);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginAct_.super.showDialog(message, title, buttonLabelId, lstn);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonLabelId, final DialogInterface.OnClickListener lstn, final boolean isCancelable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginAct_.super.showDialog(message, title, buttonLabelId, lstn, isCancelable);
            }
        }, 0L);
    }

    @Override
    public void showProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginAct_.super.showProgressLayout();
            }
        }, 0L);
    }

    @Override
    public void hideProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginAct_.super.hideProgressLayout();
            }
        }, 0L);
    }

    @Override
    public void keepScreenOn(final boolean hasToKeep) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginAct_.super.keepScreenOn(hasToKeep);
            }
        }, 0L);
    }

    @Override
    public void doLogOut(final boolean rememberMe) {
        // Logs out on a background thread; a throwable is handed to the default uncaught-exception
        // handler rather than lost.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    LoginAct_.super.doLogOut(rememberMe);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginAct_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on the constructor used.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LoginAct_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context, so the fragment must be attached for a
            // non-null context.
            super(fragment.getActivity(), LoginAct_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LoginAct_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch priority: support fragment, framework fragment, then an Activity context; the
            // result comes back to whichever of these started it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context cannot receive results, so the request code is
                        // dropped and a plain start is made.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public LoginAct_.IntentBuilder_ isItToRegister(boolean isItToRegister) {
            // Adds the boolean under IS_IT_TO_REGISTER_EXTRA; true makes LoginAct open
            // RegisterFragment_ instead of LoginFragment_.
            return super.extra(IS_IT_TO_REGISTER_EXTRA, isItToRegister);
        }

    }

}
