/*
 * Subclass that wires up BookingResultFragment and decides which thread each of its steps runs on.
 * onCreate registers this fragment with its own view-change notifier and fills the string
 * resources and singleton services through init_. onCreateView inflates the layout. onViewCreated
 * fires onViewChanged, which binds the toolbar and list and then calls sendFirebaseEvent and init,
 * so the list exists before fillList uses it. Dialog, error, progress and navigation methods are
 * handed to the main thread through UiThreadExecutor. The two-argument sendFirebaseEvent and
 * preloadQRCode run on BackgroundExecutor. FragmentBuilder_ creates instances with an arguments
 * bundle.
 */
package cl.recorrido.booking.search.stuff.fragments;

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
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.booking.OrderTickets_;
import cl.recorrido.booking.models.booking.TicketQRCode;
import cl.recorrido.booking.search.stuff.SearchParam_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookingResultFragment_
    extends BookingResultFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The view returned by onCreateView; it is null before the view exists and after
     * onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds beans by class for BeanHolder; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    public static BookingResultFragment_.FragmentBuilder_ builder() {
        return new BookingResultFragment_.FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration inside init_ goes to it, then puts
        // the previous one back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the resources and services are in place before any
        // lifecycle code of the base class uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so view lookups outside the view's lifetime yield
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the booking_result_fr layout when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.booking_result_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to views so they are not kept after the view is destroyed.
        contentView_ = null;
        toolbar = null;
        tiketsList = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs the fragment to be attached, because both resources and services come from
        // getActivity().
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        outboundTitle = resources_.getString(R.string.booking_result_title);
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
        orderTickets = OrderTickets_.getInstance_(getActivity());
        searchParam = SearchParam_.getInstance_(getActivity());
        cachedDataProvider = CachedDataProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and calls init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound before init because fillList sets the adapter on tiketsList.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        tiketsList = ((ListView) hasViews.internalFindViewById(R.id.list));
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String errorMsg) {
        // Each UI override like this passes the call to the base implementation on the main
        // thread, with an empty id and no delay, so it can be called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.showError(errorMsg);
            }

        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel baseDataModel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.showError(baseDataModel);
            }

        }, 0L);
    }

    @Override
    public void showDialog(final int dialogMsgID, final int btnTxtID) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.showDialog(dialogMsgID, btnTxtID);
            }

        }, 0L);
    }

    @Override
    public void showDialog(final String dialogMsg, final int btnTxtID) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.showDialog(dialogMsg, btnTxtID);
            }

        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel baseDataModel, final int btnTxtID) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.showDialog(baseDataModel, btnTxtID);
            }

        }, 0L);
    }

    @Override
    public void showDialog(final String dialogMsg, final int btnTxtID, final DialogInterface.OnClickListener esHandler) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.showDialog(dialogMsg, btnTxtID, esHandler);
            }

        }, 0L);
    }

    @Override
    public void showDialog(final String msg, final String head, final int btn, final DialogInterface.OnClickListener handler) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.showDialog(msg, head, btn, handler);
            }

        }, 0L);
    }

    @Override
    public void updateSessionTime(final long millis) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.updateSessionTime(millis);
            }

        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment bf) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.enableMarkedViews(enable, bf);
            }

        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int bannerType) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.showFeedbackBanner(bannerType);
            }

        }, 0L);
    }

    /**
     * Needed because preloadQRCode calls this from a background thread. The zero-count check and
     * the fragment replacement then run on the main thread.
     */
    @Override
    protected void openTiketsListFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.openTiketsListFragment();
            }

        }, 0L);
    }

    @Override
    protected void visibleProgress(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingResultFragment_.super.visibleProgress(visible);
            }

        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String itemId, final Bundle params) {
        // Runs the base method off the main thread. Any Throwable goes to the default
        // uncaught-exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BookingResultFragment_.super.sendFirebaseEvent(itemId, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void preloadQRCode(final TicketQRCode qrCode, final Date ticketDate) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BookingResultFragment_.super.preloadQRCode(qrCode, ticketDate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BookingResultFragment_.FragmentBuilder_, BookingResultFragment>
    {


        @Override
        public BookingResultFragment build() {
            // Always builds this subclass, so fragments made through the builder get the wiring
            // above, and attaches the builder's arguments.
            BookingResultFragment_ fragment_ = new BookingResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
