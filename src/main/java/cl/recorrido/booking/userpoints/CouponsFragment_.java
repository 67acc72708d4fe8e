/*
 * Wires CouponsFragment to AndroidAnnotations. It fills the service and resource fields before
 * creation, inflates user_coupons_fr, and binds the toolbar and list views once the view exists.
 * UI methods are rerouted onto the main thread, and the Firebase event onto a background executor.
 * Control runs through onCreate, then onCreateView, then onViewCreated, which fires onViewChanged
 * to bind views and call sendFirebaseEvent and init. View fields are cleared in onDestroyView, so
 * they are set only between view binding and view destruction. Instances come from builder(),
 * which attaches the arguments bundle.
 */
package cl.recorrido.booking.userpoints;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CouponsFragment_
    extends CouponsFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{
    /**
     * Per-instance notifier on which this fragment registers itself, so view binding reaches only
     * this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Beans stored through putBean, keyed by their class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers on whichever static notifier is current. This instance's notifier is
        // made current for that call, and the previous one is restored afterwards, so other
        // components' notifiers are left untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the services and dbHelper are already set when the base
        // class's creation code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since contentView_ is set only
        // between them.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to user_coupons_fr only when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.user_coupons_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references stops the fragment from holding a destroyed view hierarchy.
        // setCoupons must not run until the views are bound again.
        contentView_ = null;
        toolbar = null;
        couponsList = null;
        noCoupons = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() must be non-null here, which holds because a fragment is attached before
        // its onCreate.
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_((getActivity()));
        feedbackService = FeedbackService_.getInstance_((getActivity()));
        dbHelper = DatabaseHelper_.getInstance_((getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged through the notifier registered in onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null for a class that was never stored.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so it yields null if the id is absent
        // from the inflated layout.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        couponsList = ((RecyclerView) hasViews.internalFindViewById(R.id.listCoupons));
        noCoupons = ((LinearLayout) hasViews.internalFindViewById(R.id.noCoupons));
        // Both calls run after the view fields are set, so they may use couponsList and noCoupons.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMsg) {
        // Hands the call to the main thread with no delay, so it can be made from a background
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.showError(errorMsg);
            }
        }
        , 0);
    }

    @Override
    protected void showError(final BaseDataModel model) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.showError(model);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final int messageId, final int titleId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.showDialog(messageId, titleId);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final String msg, final int titleId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.showDialog(msg, titleId);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final BaseDataModel model, final int titleId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.showDialog(model, titleId);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final String msg, final int titleId, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.showDialog(msg, titleId, listener);
            }
        }
        , 0);
    }

    @Override
    public void showDialog(final String msg, final String title, final int titleId, final DialogInterface.OnClickListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.showDialog(msg, title, titleId, listener);
            }
        }
        , 0);
    }

    @Override
    public void updateSessionTime(final long milliseconds) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.updateSessionTime(milliseconds);
            }
        }
        , 0);
    }

    @Override
    protected void enableMarkedViews(final boolean hasToEnable, final BaseFragment triggerFragment) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.enableMarkedViews(hasToEnable, triggerFragment);
            }
        }
        , 0);
    }

    @Override
    public void showFeedbackBanner(final int stars) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.showFeedbackBanner(stars);
            }
        }
        , 0);
    }

    @Override
    public void setCoupons(final List<Coupon> coupons) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CouponsFragment_.super.setCoupons(coupons);
            }
        }
        , 0);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle bundle) {
        // Runs off the main thread. Any Throwable is passed to the default uncaught-exception
        // handler instead of vanishing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CouponsFragment_.super.sendFirebaseEvent(event, bundle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CouponsFragment>
    {


        @Override
        public CouponsFragment build() {
            // Builds the subclass so the wiring above applies, then attaches the arguments
            // gathered by the builder.
            CouponsFragment_ fragment_ = new CouponsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
