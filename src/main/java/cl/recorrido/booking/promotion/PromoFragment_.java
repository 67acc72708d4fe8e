/*
 * Adds injected services, view binding and thread routing to the promotions fragment. onCreate
 * fills the services through init_ under a private notifier. onViewCreated then fires that
 * notifier, which binds the toolbar and list, logs the analytics event and calls init() to start
 * loading. getPromos, loadPromotionImage and sendFirebaseEvent run on BackgroundExecutor threads,
 * while onPromosResult and the error and dialog helpers are passed to the UI thread, so the list
 * is filled on the main thread after background loading ends.
 */
package cl.recorrido.booking.promotion;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.promotion.PromotionInfo;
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

@FirebaseAnalyticsEvent(R.string.fa_event_promotions)
public final class PromoFragment_
    extends PromoFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; it is null before that call and after onDestroyView, and
     * lookups then return null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this fragment's listener on a private notifier, then restores the previous
        // notifier after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent's onCreateView wins. promo_fr is inflated only when the
        // parent returns null, and it is not attached to the container, since the fragment manager
        // does that.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.promo_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields means a late onPromosResult sees lvPromo as null and skips
        // setAdapter instead of touching a dead view.
        contentView_ = null;
        toolbar = null;
        lvPromo = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        cachedDataProvider = CachedDataProvider_.getInstance_(getActivity());
        promoHelper = PromoHelper_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs for every new view, so a recreated view reloads the promos through init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PromoFragment_.FragmentBuilder_ builder() {
        return new PromoFragment_.FragmentBuilder_();
    }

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
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        lvPromo = ((ListView) hasViews.internalFindViewById(R.id.listForPromo));
        // Runs after the toolbar and list are bound; init then shows the progress layout and
        // starts getPromos, or shows the offline dialog.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String msg) {
        // The error and dialog helpers below forward to the parent on the UI thread through
        // UiThreadExecutor, so getPromos can report errors from its background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.showError(msg);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel model) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.showError(model);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int contentId, final int buttonTextId) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.showDialog(contentId, buttonTextId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String contentText, final int buttonTextId) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.showDialog(contentText, buttonTextId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel model, final int buttonTextId) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.showDialog(model, buttonTextId);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String contentText, final int buttonTextId, final DialogInterface.OnClickListener callBack) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.showDialog(contentText, buttonTextId, callBack);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String contentText, final String headerText, final int buttonTextId, final DialogInterface.OnClickListener callBack) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.showDialog(contentText, headerText, buttonTextId, callBack);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long sessionTtl) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.updateSessionTime(sessionTtl);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.enableMarkedViews(enable, fragment);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int type) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.showFeedbackBanner(type);
            }
        }, 0L);
    }

    @Override
    protected void onPromosResult() {
        // Passing to the UI thread lets setAdapter and hideProgressLayout run on the main thread,
        // even though background jobs trigger the decrement. The parent method stays synchronized
        // with the counter increments in getPromos.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                PromoFragment_.super.onPromosResult();
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle values) {
        // The analytics event is sent off the UI thread; failures reach the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PromoFragment_.super.sendFirebaseEvent(event, values);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void getPromos() {
        // The API call and the loop run off the UI thread, and this method returns before any
        // promo is fetched.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PromoFragment_.super.getPromos();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    protected void loadPromotionImage(final PromotionInfo promoInfo) {
        // Each promo's image is cached in its own background task, so images may finish in any
        // order; the counter in PromoFragment does not depend on that order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PromoFragment_.super.loadPromotionImage(promoInfo);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<cl.recorrido.booking.promotion.PromoFragment_.FragmentBuilder_, PromoFragment>
    {


        @Override
        public PromoFragment build() {
            // Returned as PromoFragment, but the instance is PromoFragment_, so injection and
            // thread routing apply; the builder's args become its arguments.
            PromoFragment_ fragment_ = new PromoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
