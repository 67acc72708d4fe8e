/*
 * Subclass of FeedbackAct that fills the injected fields, binds the drawer layout views and moves
 * UI and logout calls onto the right threads, using the AndroidAnnotations runtime. onCreate
 * injects resources and service singletons, runs the superclass onCreate, then inflates
 * base_drawer_act. Each setContentView overload notifies the activity's own notifier. That
 * notifier calls onViewChanged, which looks up the views and finally calls init(). The nested
 * IntentBuilder_ starts this activity from a context, a framework fragment or a support fragment.
 */
package cl.recorrido.booking.feedback;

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
import cl.recorrido.booking.service.FeedbackService_;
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
public final class FeedbackAct_ extends FeedbackAct
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Listeners registered while this notifier is the current one are told when setContentView
     * inflates a layout. In this class the only listener is the activity itself.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Backs getBean and putBean, with one bean per class key. A second putBean for the same class
     * replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is static state. It is swapped in so that the registration inside
        // init_ goes to this activity's notifier, and it is restored afterwards so other
        // components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that FeedbackAct.onCreate can already use feedbackService.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here makes the notifier call onViewChanged, which binds the drawer
        // views and calls init().
        setContentView(R.layout.base_drawer_act);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A view of the wrong type fails with ClassCastException where the
        // caller assigns the result.
        return ((T) findViewById(id));
    }

    /**
     * Fills fields inherited from the superclasses: two resource strings, then one getInstance_
     * singleton per service or helper.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        buildLabel = resources_.getString(R.string.drawer_build_label);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(this);
        authService = AuthentificationSetvice_.getInstance_(this);
        userInfo = UserInfo_.getInstance_(this);
        promoHelper = PromoHelper_.getInstance_(this);
        landingHelper = LandingHelper_.getInstance_(this);
        feedbackService = FeedbackService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super.setContentView has inflated the views, so onViewChanged finds
        // them. The other two overloads follow the same order.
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
     * Each factory returns an IntentBuilder_ aimed at this class. Which start path startForResult
     * takes depends on the factory used.
     */
    public static FeedbackAct_ .IntentBuilder_ intent(Context context) {
        return new FeedbackAct_ .IntentBuilder_(context);
    }

    public static FeedbackAct_ .IntentBuilder_ intent(Fragment fragment) {
        return new FeedbackAct_ .IntentBuilder_(fragment);
    }

    public static FeedbackAct_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new FeedbackAct_ .IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for the class.
        return ((T)(beans_.get(beanClass)));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if base_drawer_act has no view with that id. init() comes last
        // so it sees the bound fields.
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        navRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.navRecycler));
        progressLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.progress_layout));
        init();
    }

    @Override
    public void showError(final String errorMessage) {
        // Queues the superclass call on the main thread through UiThreadExecutor, with an empty id
        // and zero delay. The method returns before the superclass code runs, so callers on any
        // thread may use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackAct_.super.showError(errorMessage);
            }
        }
        , 0);
    }

    @Override
    public void refreshDrawer() {
        // Same main-thread hand-off as showError. The showDialog, progress-layout and keepScreenOn
        // overrides below use it too.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackAct_.super.refreshDrawer();
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final int messageRes, final int buttonTextRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackAct_.super.showDialog(messageRes, buttonTextRes);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int buttonTextRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackAct_.super.showDialog(message, buttonTextRes);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final int buttonTextRes, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackAct_.super.showDialog(message, buttonTextRes, lstn);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonTextRes, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackAct_.super.showDialog(message, title, buttonTextRes, lstn);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final String message, final String title, final int buttonTextRes, final DialogInterface.OnClickListener lstn, final boolean cancelable) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackAct_.super.showDialog(message, title, buttonTextRes, lstn, cancelable);
            }
        }
        , 0);
    }

    @Override
    public void showProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackAct_.super.showProgressLayout();
            }
        }
        , 0);
    }

    @Override
    public void hideProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackAct_.super.hideProgressLayout();
            }
        }
        , 0);
    }

    @Override
    public void keepScreenOn(final boolean keepOn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeedbackAct_.super.keepScreenOn(keepOn);
            }
        }
        , 0);
    }

    @Override
    public void doLogOut(final boolean shouldGoLogin) {
        // Runs the superclass logout on a BackgroundExecutor task with an empty id and serial and
        // zero delay. Anything it throws goes to the default uncaught-exception handler instead of
        // being lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FeedbackAct_.super.doLogOut(shouldGoLogin);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Builds the intent for this activity. Its context comes from the given Context, or from the
     * fragment's getActivity().
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FeedbackAct_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FeedbackAct_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FeedbackAct_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FeedbackAct_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries a support fragment first, then a framework fragment, then an Activity context,
            // so a result reaches whoever asked. A plain Context can't receive results, so it only
            // starts the activity and ignores requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the builder's context so the caller can chain a step after the start.
            return new PostActivityStarter(context);
        }

    }

}
