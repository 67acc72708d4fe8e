/*
 * Concrete activity that supplies SearchAct's dependencies and views and moves selected calls onto
 * the proper thread. onCreate installs its own view-change notifier, fills resource strings and
 * singleton services in init_, runs SearchAct's onCreate, restores the previous notifier, and then
 * sets the drawer layout. Setting content triggers onViewChanged, which looks up the drawer,
 * toolbar, progress and search views and calls init. Dialog, progress, drawer, session-time,
 * payment and end-session calls are posted to the UI thread, while the logout calls run on
 * BackgroundExecutor. IntentBuilder_ launches this activity from a context, a platform fragment or
 * an AndroidX fragment.
 */
package cl.recorrido.booking.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.landing.LandingHelper_;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.promotion.PromoHelper_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.search.stuff.SearchParam_;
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

public final class SearchAct_
    extends SearchAct
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and notifies them each time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class, for this activity instance only.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the registerOnViewChangedListener call in init_ target this activity's notifier.
        // The previous notifier is restored once SearchAct's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so apiService, infos, searchParam and the other fields are
        // set when SearchAct reads the intent and builds its fragment.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override notifies listeners after the layout is set, which binds the
        // view fields through onViewChanged.
        setContentView(R.layout.base_drawer_act);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Loads three strings from resources and takes the shared instances of the API, auth, user,
     * promo, landing, info and search-parameter holders from their getInstance_ methods.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        buildLabel = resources_.getString(R.string.drawer_build_label);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        actionBarTitle = resources_.getString(R.string.search_title);
        apiService = RecorridoAPIService_.getInstance_(this);
        authService = AuthentificationSetvice_.getInstance_(this);
        userInfo = UserInfo_.getInstance_(this);
        promoHelper = PromoHelper_.getInstance_(this);
        landingHelper = LandingHelper_.getInstance_(this);
        infos = Infos_.getInstance_(this);
        searchParam = SearchParam_.getInstance_(this);
        landingHelper = LandingHelper_.getInstance_(this);
    }

    /**
     * Each setContentView variant calls the platform first and then notifies, so the views are
     * rebound whichever variant is used.
     */
    @Override
    public void setContentView(int layoutResID) {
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
     * Factory methods that return a builder for an intent targeting this activity.
     */
    public static SearchAct_.IntentBuilder_ intent(Context context) {
        return new SearchAct_.IntentBuilder_(context);
    }

    public static SearchAct_.IntentBuilder_ intent(Fragment fragment) {
        return new SearchAct_.IntentBuilder_(fragment);
    }

    public static SearchAct_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SearchAct_.IntentBuilder_(fragment);
    }

    /**
     * Unchecked cast. Returns null when no bean was put for that class.
     */
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Finds each view by id in the given holder, and an id missing from the layout leaves its
     * field null. init() runs only after every field has been assigned.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        navRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.navRecycler));
        progressLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.progress_layout));
        searchLogo = ((ImageView) hasViews.internalFindViewById(R.id.search_logo));
        searchBg = ((ImageView) hasViews.internalFindViewById(R.id.search_bg));
        init();
    }

    /**
     * Hands the superclass call to the UI thread through UiThreadExecutor with no delay, so it may
     * be invoked from any thread.
     */
    @Override
    public void showError(final String errorMsg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.showError(errorMsg);
            }

        }
        , 0L);
    }

    @Override
    public void refreshDrawer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.refreshDrawer();
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final int msgId, final int posBtn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.showDialog(msgId, posBtn);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final String msg, final int posBtn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.showDialog(msg, posBtn);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final String msg, final int posBtn, final DialogInterface.OnClickListener onClick) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.showDialog(msg, posBtn, onClick);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final String msg, final String title, final int posBtn, final DialogInterface.OnClickListener onClick) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.showDialog(msg, title, posBtn, onClick);
            }

        }
        , 0L);
    }

    @Override
    public void showDialog(final String msg, final String title, final int posBtn, final DialogInterface.OnClickListener onClick, final boolean cancelable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.showDialog(msg, title, posBtn, onClick, cancelable);
            }

        }
        , 0L);
    }

    @Override
    public void showProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.showProgressLayout();
            }

        }
        , 0L);
    }

    @Override
    public void hideProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.hideProgressLayout();
            }

        }
        , 0L);
    }

    @Override
    public void keepScreenOn(final boolean isKeep) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.keepScreenOn(isKeep);
            }

        }
        , 0L);
    }

    /**
     * CountDownTimer ticks, sessionStart and the end-of-session paths call this method. The
     * warning dialog and the fragment update then run on the UI thread.
     */
    @Override
    protected void updateSessionTime(final long millis) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.updateSessionTime(millis);
            }

        }
        , 0L);
    }

    /**
     * The payment-wait timer's onFinish reaches this method. Stopping the timer and closing the
     * fragment's payment both run on the UI thread.
     */
    @Override
    public void stopPaymentProcess() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.stopPaymentProcess();
            }

        }
        , 0L);
    }

    /**
     * Builds and shows the expiry dialog on the UI thread, whatever thread requested the end of
     * the session.
     */
    @Override
    public void proccessEndSession(final int mensajeId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAct_.super.proccessEndSession(mensajeId);
            }

        }
        , 0L);
    }

    /**
     * Runs the superclass logout on BackgroundExecutor. Any throwable is passed to the default
     * uncaught-exception handler with the executing thread instead of being dropped.
     */
    @Override
    public void doLogOut(final boolean rememberMe) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchAct_.super.doLogOut(rememberMe);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Also runs on a background thread, so sessionStop, stopPaymentProcess and proccessEndSession
     * return before the guest logout finishes. The drawer refresh it triggers is posted back to
     * the UI thread by the refreshDrawer override.
     */
    @Override
    protected void logoutGuest() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchAct_.super.logoutGuest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Records which kind of fragment created it, so startForResult can deliver the result to that
     * fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchAct_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchAct_.class);
        }

        /**
         * Fragment-based constructors take their context from the fragment's getActivity().
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchAct_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SearchAct_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers the AndroidX fragment, then the platform fragment, then an Activity context. A
         * plain Context cannot receive a result, so in that case the activity is simply started.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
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
            return new PostActivityStarter(context);
        }

    }

}
