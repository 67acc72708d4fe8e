/*
 * Extends the promotions activity with AndroidAnnotations wiring: it fills string resources and
 * shared services before the parent's onCreate, binds the drawer and toolbar views whenever a
 * content view is set, and moves selected base-activity methods onto the UI thread or a background
 * thread. In onCreate, control runs init_, then the parent onCreate, then setContentView. The
 * notifier callback from setContentView reaches onViewChanged and finally init(). A class-keyed
 * bean map and a nested IntentBuilder_, which starts this screen from a context or a fragment,
 * round out the type.
 */
package cl.recorrido.booking.promotion;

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
import cl.recorrido.booking.landing.LandingHelper_;
import cl.recorrido.booking.models.UserInfo_;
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

public final class PromoAct_
    extends PromoAct
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Private notifier. It is the only one this activity's listener is registered on, so
     * setContentView notifies this activity and not whatever holder was current before.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans are stored per class by putBean; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so that the registerOnViewChangedListener call inside init_
        // lands on it; the previous notifier is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate, because PromoAct.onCreate reads actionBarTitle, which
        // would still be null without init_.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so that later registrations made elsewhere do not attach
        // to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the drawer layout fires notifyViewChanged, which binds the views and runs
        // init(). This happens after the parent onCreate has already called replaceFragment.
        setContentView(R.layout.base_drawer_act);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        buildLabel = resources_.getString(R.string.drawer_build_label);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        actionBarTitle = resources_.getString(R.string.nav_promo);
        apiService = RecorridoAPIService_.getInstance_(this);
        authService = AuthentificationSetvice_.getInstance_(this);
        userInfo = UserInfo_.getInstance_(this);
        // PromoHelper_ keeps one process-wide instance, so this activity and PromoFragment_ share
        // the same promo dates.
        promoHelper = PromoHelper_.getInstance_(this);
        landingHelper = LandingHelper_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so each call rebinds the four views and runs
        // init() again.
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
     * Entry points for launching this screen; the fragment variants make startForResult deliver
     * the result to that fragment.
     */
    public static PromoAct_.IntentBuilder_ intent(Context context) {
        return new PromoAct_.IntentBuilder_(context);
    }

    public static PromoAct_.IntentBuilder_ intent(Fragment fragment) {
        return new PromoAct_.IntentBuilder_(fragment);
    }

    public static PromoAct_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PromoAct_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast: the value is whatever putBean stored under that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the layout set by setContentView; an id absent from that layout
        // yields null here.
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        navRecycler = ((RecyclerView) hasViews.internalFindViewById(R.id.navRecycler));
        progressLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.progress_layout));
        // init() runs only after all four view fields are assigned, so it can rely on the lookups
        // having been made.
        init();
    }

    @Override
    public void showError(final String errorMessage) {
        // Each UI method below forwards to the parent implementation through UiThreadExecutor with
        // no delay, so callers on any thread can show errors, dialogs and the progress layout.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoAct_.super.showError(errorMessage);
            }
        }, 0L);
    }

    @Override
    public void refreshDrawer() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoAct_.super.refreshDrawer();
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int contentId, final int buttonTextId) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoAct_.super.showDialog(contentId, buttonTextId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String content, final int buttonTextId) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoAct_.super.showDialog(content, buttonTextId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String content, final int buttonTextId, final DialogInterface.OnClickListener callBack) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoAct_.super.showDialog(content, buttonTextId, callBack);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String content, final String header, final int buttonTextId, final DialogInterface.OnClickListener callBack) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoAct_.super.showDialog(content, header, buttonTextId, callBack);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String content, final String header, final int buttonTextId, final DialogInterface.OnClickListener callBack, final boolean cancelable) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoAct_.super.showDialog(content, header, buttonTextId, callBack, cancelable);
            }
        }, 0L);
    }

    @Override
    public void showProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoAct_.super.showProgressLayout();
            }
        }, 0L);
    }

    @Override
    public void hideProgressLayout() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoAct_.super.hideProgressLayout();
            }
        }, 0L);
    }

    @Override
    public void keepScreenOn(final boolean keepScreenOn) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoAct_.super.keepScreenOn(keepScreenOn);
            }
        }, 0L);
    }

    @Override
    public void doLogOut(final boolean rememberMe) {
        // Log-out runs on a BackgroundExecutor thread and this method returns at once; any
        // throwable it raises is passed to the default uncaught exception handler rather than lost
        // in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PromoAct_.super.doLogOut(rememberMe);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    /**
     * Builds the launch intent for PromoAct_ and remembers which fragment, if any, should receive
     * the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<cl.recorrido.booking.promotion.PromoAct_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PromoAct_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The intent's context is the fragment's host activity, so the fragment must be
            // attached when the builder is made.
            super(fragment.getActivity(), PromoAct_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PromoAct_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then framework fragment, then activity, then
            // any other context. For example, a builder made from a support fragment starts
            // through that fragment even though its context is an activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot get a result back, so this path starts the
                        // activity plainly and requestCode goes unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
