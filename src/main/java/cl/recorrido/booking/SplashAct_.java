/*
 * Activity subclass that fills the splash screen's collaborators, binds its views once a layout is
 * set, and reroutes selected parent methods onto the main thread or a background executor.
 * onCreate fills the collaborators in init_ before calling the parent's onCreate. It then sets the
 * splash layout, which fires onViewChanged to look up three views and call viewsInit.
 * connectSocialLogin, showError, showDialog, openStartingAct and handleDeepLink are queued to the
 * main thread, while doInfosCall, doSocialLogin and _googleSignIn run on a background executor.
 * IntentBuilder_ builds the intent that opens this screen and starts it for the right caller.
 */
package cl.recorrido.booking;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.landing.LandingHelper_;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.TermsAndConditions_;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.NotificationService_;
import cl.recorrido.booking.service.PermissionsService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.SettingSrv_;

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

public final class SplashAct_ extends SplashAct implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Holds this activity's view-changed listeners; each setContentView notifies it so
     * onViewChanged can rebind the view fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-class object store behind getBean and putBean; there is one entry per Class key, and a
     * later putBean replaces the earlier entry.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in only around init_ and the parent's onCreate, so objects
        // created in that window register with this activity's notifier; the previous notifier is
        // restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so onViewChanged and viewsInit run only once the
        // parent's onCreate has returned, and the three view fields are still null during it.
        setContentView(R.layout.splash_act);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged for its lookups; findViewById returns null when the id is not in
        // the current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity so notifications from the notifier installed in onCreate reach
        // onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each collaborator comes from its getInstance_ factory with this activity as context, and
        // all are assigned before the parent's onCreate can use them.
        apiService = RecorridoAPIService_.getInstance_(this);
        infos = Infos_.getInstance_(this);
        authService = AuthentificationSetvice_.getInstance_(this);
        termsAndConditions = TermsAndConditions_.getInstance_(this);
        userInfo = UserInfo_.getInstance_(this);
        cachedDataProvider = CachedDataProvider_.getInstance_(this);
        notificationService = NotificationService_.getInstance_(this);
        permissionsService = PermissionsService_.getInstance_(this);
        landingHelper = LandingHelper_.getInstance_(this);
        settingSrv = SettingSrv_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies only after the layout is in place, so each new layout rebinds
        // the view fields and runs viewsInit again.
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
     * Entry point for launching this screen; each overload picks the builder constructor that
     * matches the caller's type.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(final Class<T> beanClass) {
        // Unchecked cast; returns null for a class never stored with putBean.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(final Class<T> beanClass, final T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups run against the layout just set; a missing id leaves the field null, and the
        // cast accepts null.
        progressBar = (ProgressBar) hasViews.internalFindViewById(R.id.splash_waiter);
        splashBg = (ImageView) hasViews.internalFindViewById(R.id.splashBg);
        splashLogo = (ImageView) hasViews.internalFindViewById(R.id.splashLogo);
        // Runs only after all three view fields are assigned.
        viewsInit();
    }

    @Override
    protected void connectSocialLogin() {
        // Queues the parent's implementation on the main thread with zero delay, so it runs after
        // this call returns, even when the caller is already on that thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashAct_.super.connectSocialLogin();
            }
        }, 0L);
    }

    @Override
    public void showError(final String message) {
        // Uses the same main-thread queuing as connectSocialLogin; message is final so the
        // runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashAct_.super.showError(message);
            }
        }, 0L);
    }

    @Override
    public void showDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashAct_.super.showDialog();
            }
        }, 0L);
    }

    @Override
    public void openStartingAct(final Uri deeplinkUri) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashAct_.super.openStartingAct(deeplinkUri);
            }
        }, 0L);
    }

    @Override
    public void handleDeepLink() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashAct_.super.handleDeepLink();
            }
        }, 0L);
    }

    @Override
    public void doInfosCall() {
        // With an empty id, zero delay and an empty serial, the parent's work is handed to the
        // background executor; any throwable goes to the default uncaught-exception handler
        // instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashAct_.super.doInfosCall();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doSocialLogin(final String providerId, final String accessToken) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // providerId and accessToken are final so the background task can capture
                    // them.
                    SplashAct_.super.doSocialLogin(providerId, accessToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void _googleSignIn() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashAct_.super._googleSignIn();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for this activity and remembers which fragment, if any, asked for
     * it, so a result can return to that caller.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SplashAct_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashAct_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), SplashAct_.class);
            this.fragmentSupport = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment callers are checked first so the result reaches the fragment; a support
            // fragment wins over a platform one, and the support path passes no launch options.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity can receive a result; any other context starts the screen
                    // plainly, and requestCode goes unused.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
