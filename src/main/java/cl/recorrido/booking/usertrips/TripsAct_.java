/*
 * Sets up the trips screen activity at runtime using AndroidAnnotations helpers. Before the
 * superclass onCreate runs, it loads string resources and singleton services into inherited
 * fields. It then sets the drawer layout, and the view-changed notification that follows looks up
 * the drawer, toolbar, navigation list, progress overlay and main container before calling init
 * and afterViews. Overrides of UI-facing methods send each call to the main thread through
 * UiThreadExecutor, while logout, trip loading and image preloading run as BackgroundExecutor
 * tasks. A nested intent builder starts the activity from a Context, a platform Fragment or an
 * AndroidX Fragment.
 */
package cl.recorrido.booking.usertrips;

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
public final class TripsAct_ extends TripsAct
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and is fired after each setContentView, so
     * view lookups are redone whenever the content view is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance bean store keyed by class, read and written only through getBean and putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    public void onCreate(Bundle savedInstanceState)
    {
        // Swaps the shared notifier for this activity's own while init_ runs, so the
        // registerOnViewChangedListener call inside it lands in onViewChangedNotifier_. The
        // previous notifier is restored right after super.onCreate, so later registrations do not
        // land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before super.onCreate, so the resources and services are already set
        // when the superclass onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the overridden setContentView, which fires
        // onViewChanged. That binds the views and then calls init and afterViews, so those run
        // only after this line.
        setContentView(R.layout.base_drawer_act);
    }

    /**
     * Lookup hook used by onViewChanged; like findViewById, it yields null when the id is not in
     * the current layout.
     */
    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState)
    {
        Resources resources_ = getResources();
        // Because onCreate swapped the notifier in, this registration goes to this activity's own
        // notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        buildLabel = resources_.getString(R.string.drawer_build_label);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        actionBarTitle = resources_.getString(R.string.nav_trips);
        // Each service comes from its getInstance_ factory, with this activity passed as the
        // context.
        apiService = RecorridoAPIService_.getInstance_(this);
        authService = AuthentificationSetvice_.getInstance_(this);
        userInfo = UserInfo_.getInstance_(this);
        promoHelper = PromoHelper_.getInstance_(this);
        landingHelper = LandingHelper_.getInstance_(this);
        dbHelper = DatabaseHelper_.getInstance_(this);
        cachedDataProvider = CachedDataProvider_.getInstance_(this);
        infos = Infos_.getInstance_(this);
    }

    /**
     * All three setContentView variants notify only after the superclass has set the view, so the
     * looked-up fields always refer to views of the newest layout.
     */
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this activity; the Fragment variants let startForResult deliver
     * the result to that fragment.
     */
    public static IntentBuilder_ intent(Context context)
    {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment)
    {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment)
    {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class never passed to putBean; putting the same class again replaces the
     * earlier bean.
     */
    public <T> T getBean(Class<T> beanClass)
    {
        return (T)beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean)
    {
        beans_.put(beanClass, bean);
    }

    /**
     * Each view is found by id in the layout just set and cast to its expected widget type. A
     * missing id leaves that field null, and a different widget under that id throws
     * ClassCastException. init and afterViews run only after all five fields are assigned.
     */
    public void onViewChanged(HasViews hasViews)
    {
        drawerLayout = (DrawerLayout)hasViews.internalFindViewById(R.id.drawer_layout);
        toolbar = (Toolbar)hasViews.internalFindViewById(R.id.app_bar);
        navRecycler = (RecyclerView)hasViews.internalFindViewById(R.id.navRecycler);
        progressLayout = (FrameLayout)hasViews.internalFindViewById(R.id.progress_layout);
        mainContainer = (RelativeLayout)hasViews.internalFindViewById(R.id.main_container);
        init();
        afterViews();
    }

    public void showError(final String errorMessage)
    {
        // Runs the superclass method on the main thread through UiThreadExecutor with zero delay,
        // so this may be called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                TripsAct_.super.showError(errorMessage);
            }
        }, 0L);
    }

    public void refreshDrawer()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                TripsAct_.super.refreshDrawer();
            }
        }, 0L);
    }

    /**
     * Like showError, each showDialog overload passes its arguments unchanged to the superclass on
     * the main thread.
     */
    public void showDialog(final int msgID, final int buttonTextId) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                TripsAct_.super.showDialog(msgID, buttonTextId);
            }
        }, 0L);
    }

    public void showDialog(final String msg, final int buttonTextId)
    {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                TripsAct_.super.showDialog(msg, buttonTextId);
            }
        }, 0L);
    }

    public void showDialog(final String msg, final int buttonTextId, final DialogInterface.OnClickListener dialogClickListener)
    {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                TripsAct_.super.showDialog(msg, buttonTextId, dialogClickListener);
            }
        }, 0L);
    }

    public void showDialog(final String msg, final String title, final int buttonTextId, final DialogInterface.OnClickListener dialogClickListener)
    {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                TripsAct_.super.showDialog(msg, title, buttonTextId, dialogClickListener);
            }
        }, 0L);
    }

    public void showDialog(final String msg, final String title, final int buttonTextId, final DialogInterface.OnClickListener dialogClickListener, final boolean cancelable)
    {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                TripsAct_.super.showDialog(msg, title, buttonTextId, dialogClickListener, cancelable);
            }
        }, 0L);
    }

    /**
     * Progress, keep-screen-on and visibility changes touch views, so they are routed to the main
     * thread the same way.
     */
    public void showProgressLayout()
    {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                TripsAct_.super.showProgressLayout();
            }
        }, 0L);
    }

    public void hideProgressLayout()
    {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                TripsAct_.super.hideProgressLayout();
            }
        }, 0L);
    }

    public void keepScreenOn(final boolean hasToKeep)
    {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                TripsAct_.super.keepScreenOn(hasToKeep);
            }
        }, 0L);
    }

    public void visibleProgress(final int visibility)
    {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                TripsAct_.super.visibleProgress(visibility);
            }
        }, 0L);
    }

    public void doLogOut(final boolean rememberMe)
    {
        // Logout runs as a background task. Any Throwable is handed to the default uncaught
        // exception handler instead of ending silently inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute() {
                try {
                    TripsAct_.super.doLogOut(rememberMe);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Trip loading for the given fragment runs in the background with the same error forwarding.
     * Any view work it triggers needs the main-thread wrappers above.
     */
    protected void loadTripsToFragment(final BaseFragment activeFragment)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    TripsAct_.super.loadTripsToFragment(activeFragment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Image preloading also runs as a background task, with failures forwarded to the default
     * handler.
     */
    protected void preloadImageResource(final ImageResource res)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    TripsAct_.super.preloadImageResource(res);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }


    /**
     * Builds the Intent for TripsAct_; the constructor used decides who starts the activity and
     * who receives its result.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
        {
        /**
         * Each fragment field is set only by its matching constructor. When both are null, the
         * builder takes the Context path.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context)
        {
            super(context, TripsAct_.class);
        }

        public IntentBuilder_(Fragment fragment)
        {
            // The fragment's host activity from getActivity serves as the context for the Intent.
            super(fragment.getActivity(), TripsAct_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment)
        {
            super(fragment.getActivity(), TripsAct_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries the AndroidX fragment first, then the platform fragment, then an Activity context.
         */
        public PostActivityStarter startForResult(int requestCode)
        {
            if(fragmentSupport_ != null)
                fragmentSupport_.startActivityForResult(intent, requestCode);
            else
            if(fragment_ != null)
            {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else
            {
                if(context instanceof Activity)
                {
                    ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
                } else
                {
                    // A non-Activity context has no result path, so the request code is not used
                    // and the activity is started plainly.
                    context.startActivity(intent, lastOptions);
                }
            }
            // Wraps the same context so the caller can chain follow-up calls after the start.
            return new PostActivityStarter(context);
        }
    }

}
