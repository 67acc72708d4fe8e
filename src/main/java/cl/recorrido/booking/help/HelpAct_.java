/*
 * Extends HelpAct to fill its resources, services and views, and to run selected methods on the
 * main thread or a background thread. In onCreate, init_ sets string fields and service instances
 * while this activity's own notifier is installed, so the view-changed listener registers on that
 * notifier. setContentView then fires the notifier, and onViewChanged binds the drawer, toolbar,
 * recycler and progress views before calling init. UI methods post the superclass call through
 * UiThreadExecutor, while doLogOut and sending run it through BackgroundExecutor. IntentBuilder_
 * builds the intent that starts this activity from a Context or from either fragment type.
 */
package cl.recorrido.booking.help;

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
import cl.recorrido.booking.annotations.NavigateToSearchAct;
import cl.recorrido.booking.landing.LandingHelper_;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.promotion.PromoHelper_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.service.HelpService_;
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

/**
 * The activity doubles as the bean store and the view source for the AndroidAnnotations view and
 * bean interfaces it implements.
 */
@NavigateToSearchAct
public final class HelpAct_
        extends HelpAct
        implements OnViewChangedListener, HasViews, BeanHolder {

    /**
     * Per-instance bean store: getBean returns null for a class that was never put, and putBean on
     * an existing class replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Holds the listeners registered during init_; each setContentView overload fires it once the
     * layout is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one and returns the previous
        // one. The registration inside init_ therefore lands on onViewChangedNotifier_, and
        // restoring the previous notifier after super.onCreate keeps other objects from
        // registering here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the strings and services are already set when
        // HelpAct's own onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored; this call fires onViewChanged, so
        // views are bound and init runs after super.onCreate has finished.
        setContentView(R.layout.base_drawer_act);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Used by onViewChanged to look up views in the activity's current content; an id absent
        // from the layout gives null.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        buildLabel = resources_.getString(R.string.drawer_build_label);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        this.actionBarTitle = resources_.getString(R.string.topic_title);
        // Each service is obtained through getInstance_ with this activity as the context.
        apiService = RecorridoAPIService_.getInstance_(this);
        authService = AuthentificationSetvice_.getInstance_(this);
        userInfo = UserInfo_.getInstance_(this);
        promoHelper = PromoHelper_.getInstance_(this);
        landingHelper = LandingHelper_.getInstance_(this);
        helpService = HelpService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notifier fires after the superclass has installed the layout, so lookups find the
        // new views. Each setContentView call rebinds the view fields and calls init again.
        super.setContentView(layoutResID);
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
     * Static entry points that return an IntentBuilder_ aimed at this class; the fragment variants
     * let startForResult deliver the result to that fragment.
     */
    public static HelpAct_.IntentBuilder_ intent(Context context) {
        return new HelpAct_.IntentBuilder_(context);
    }

    public static HelpAct_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new HelpAct_.IntentBuilder_(fragment);
    }

    public static HelpAct_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new HelpAct_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast that relies on putBean having stored an object of the requested class;
        // nothing here checks it.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout's view with that id has the named type, otherwise a
        // ClassCastException is thrown; a missing id leaves the field null.
        drawerLayout = (DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.app_bar);
        navRecycler = (RecyclerView) hasViews.internalFindViewById(R.id.navRecycler);
        progressLayout = (FrameLayout) hasViews.internalFindViewById(R.id.progress_layout);
        // init is called last so it sees every bound view and the fields set in init_.
        init();
    }

    @Override
    public void showError(final String errorMessage) {
        // The superclass call is handed to UiThreadExecutor with zero delay, so callers on any
        // thread can use it while the work itself runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.showError(errorMessage);
            }
        }, 0L);
    }

    @Override
    public void refreshDrawer() {
        // Same main-thread hand-off, used for the drawer refresh.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.refreshDrawer();
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int messageResource, final int resourcePositiveButton) {
        // Every showDialog overload captures its arguments as finals and passes them unchanged to
        // the matching superclass overload on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.showDialog(messageResource, resourcePositiveButton);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int resourcePositiveButton) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.showDialog(message, resourcePositiveButton);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int resourcePositiveButton, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.showDialog(message, resourcePositiveButton, listener);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int resourcePositiveButton, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.showDialog(message, title, resourcePositiveButton, listener);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title, final int resourcePositiveButton, final DialogInterface.OnClickListener listener, final boolean cancelable) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.showDialog(message, title, resourcePositiveButton, listener, cancelable);
            }
        }, 0L);
    }

    @Override
    public void showProgressLayout() {
        // The show and hide calls for the progress layout are both posted to the main thread, so
        // the view is changed only there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.showProgressLayout();
            }
        }, 0L);
    }

    @Override
    public void hideProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.hideProgressLayout();
            }
        }, 0L);
    }

    @Override
    public void keepScreenOn(final boolean hasToKeep) {
        // The flag is captured and applied on the main thread, so it takes effect only when that
        // task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.keepScreenOn(hasToKeep);
            }
        }, 0L);
    }

    @Override
    public void visibleProgress(final int visible) {
        // The visibility value is passed through unchanged to the superclass on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.visibleProgress(visible);
            }
        }, 0L);
    }

    @Override
    public void clearContactsText() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                HelpAct_.super.clearContactsText();
            }
        }, 0L);
    }

    @Override
    public void doLogOut(final boolean rememberMe) {
        // The superclass logout runs on a BackgroundExecutor thread with zero delay. Any Throwable
        // is handed to the default uncaught exception handler so the failure is not lost inside
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HelpAct_.super.doLogOut(rememberMe);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sending(final String email, final String name, final String message, final String subject, final String phone) {
        // The five captured strings go unchanged to the superclass sending, which runs off the
        // main thread with the same error forwarding as doLogOut.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    HelpAct_.super.sending(email, name, message, subject, phone);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * At most one of the two fragment fields is set, and which one is set decides how
     * startForResult launches the activity.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<HelpAct_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, HelpAct_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The builder's context is the fragment's host activity; the fragment is kept so the
            // result comes back to it.
            super(fragment.getActivity(), HelpAct_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), HelpAct_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checks go in order: support fragment, then platform fragment, then an Activity
            // context. Any other context uses plain startActivity with no request code, so no
            // result is returned. The support-fragment path does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned PostActivityStarter wraps the same context for calls made after the
            // start.
            return new PostActivityStarter(context);
        }

    }

}
