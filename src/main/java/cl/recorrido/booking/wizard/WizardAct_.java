/*
 * Extends the wizard activity to inject its services and bind its views. onCreate runs init_
 * first, which registers this activity as a view-change listener and assigns the resource strings
 * and singleton services, settingSrv among them. Only then does it run WizardAct.onCreate, which
 * needs settingSrv, and after that it sets the wizard_act layout. Each setContentView override
 * fires onViewChanged, which looks up the drawer, toolbar, navigation list and progress views and
 * calls init(). Dialogs, progress and screen-on calls are re-posted to the UI thread, and doLogOut
 * runs in the background. IntentBuilder_ starts this activity from a context, a support fragment
 * or a platform fragment.
 */
package cl.recorrido.booking.wizard;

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

import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.NoToolbarAndDrawerRequired;
import cl.recorrido.booking.landing.LandingHelper_;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.promotion.PromoHelper_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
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

@NoToolbarAndDrawerRequired
public final class WizardAct_
        extends WizardAct
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap lets init_ register this activity with its own notifier. The earlier notifier
        // is restored once WizardAct.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate, because WizardAct.onCreate reads settingSrv as soon as
        // it runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs even when WizardAct.onCreate has already called finish() for a returning user.
        // Through the override below, it also triggers view binding and init().
        setContentView(cl.recorrido.booking.R.layout.wizard_act);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Looks ids up directly in the activity's window, so the lookup works as soon as
        // setContentView has run.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        buildLabel = resources_.getString(R.string.drawer_build_label);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(this);
        authService = AuthentificationSetvice_.getInstance_(this);
        userInfo = UserInfo_.getInstance_(this);
        promoHelper = PromoHelper_.getInstance_(this);
        landingHelper = LandingHelper_.getInstance_(this);
        settingSrv = SettingSrv_.getInstance_(this);
    }


    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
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
     * Three factories, one for each kind of starting component, each returning a builder aimed at
     * this class.
     */
    public static WizardAct_.IntentBuilder_ intent(Context context) {
        return new WizardAct_.IntentBuilder_(context);
    }

    public static WizardAct_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new WizardAct_.IntentBuilder_(supportFragment);
    }

    public static WizardAct_.IntentBuilder_ intent(Fragment fragment) {
        return new WizardAct_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for any id that is absent from wizard_act, and the matching
        // field is then null when init() runs.
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        navRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.navRecycler));
        progressLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.progress_layout));
        init();
    }

    @Override
    public void showError(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WizardAct_.super.showError(errorMessage);
            }
        }, 0L);
    }

    @Override
    public void refreshDrawer() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WizardAct_.super.refreshDrawer();
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int title, final int error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WizardAct_.super.showDialog(title, error);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String title, final int error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WizardAct_.super.showDialog(title, error);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int title, final DialogInterface.OnClickListener action) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WizardAct_.super.showDialog(message, title, action);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int iconType, final DialogInterface.OnClickListener action) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WizardAct_.super.showDialog(message, title, iconType, action);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int iconType, final DialogInterface.OnClickListener action, final boolean cancelable) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WizardAct_.super.showDialog(message, title, iconType, action, cancelable);
            }
        }, 0L);
    }

    @Override
    public void showProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WizardAct_.super.showProgressLayout();
            }
        }, 0L);
    }

    @Override
    public void hideProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WizardAct_.super.hideProgressLayout();
            }
        }, 0L);
    }

    @Override
    public void keepScreenOn(final boolean isKeep) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WizardAct_.super.keepScreenOn(isKeep);
            }
        }, 0L);
    }

    @Override
    public void doLogOut(final boolean fullfillUserCreds) {
        // Logout runs off the caller's thread. Any Throwable is forwarded to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    WizardAct_.super.doLogOut(fullfillUserCreds);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<WizardAct_.IntentBuilder_> {

        private Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WizardAct_.class);
        }

        /**
         * The fragment must be attached, since its activity is used as the context for the intent.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), WizardAct_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), WizardAct_.class);
            fragment_ = fragment;
        }

        /**
         * Picks the starter in a fixed order: support fragment, then platform fragment, then
         * activity. A result comes back only on those three paths.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so
                        // requestCode is ignored and the activity is started normally.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context whichever path was taken.
            return new PostActivityStarter(context);
        }

    }
}
