/*
 * Subclass of TripFragment that wires the fragment up at runtime. During onCreate it loads string
 * resources and service singletons into inherited fields. onCreateView inflates user_trip_fr when
 * the parent returns no view. onViewCreated then fires a view-changed notification that binds
 * every view field by id, attaches click handlers, and calls sendFirebaseEvent and init.
 * UI-changing overrides are posted to the main thread through UiThreadExecutor, while
 * sendFirebaseEvent, generateCoupon, cancelationTicket and preloadQRCode run on
 * BackgroundExecutor. onDestroyView clears the content view and the bound view fields, and
 * instances come from builder(), which attaches the argument bundle.
 */
package cl.recorrido.booking.usertrips;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.booking.TicketQRCode;
import cl.recorrido.booking.search.service.BookingService_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.NotificationService_;
import cl.recorrido.booking.service.PermissionsService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.usertrips.service.ReminderService_;
import cl.recorrido.booking.util.settings.SettingSrv_;
import cl.recorrido.booking.util.ui.CachedImageView;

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

public final class TripFragment_
    extends TripFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this fragment; init_ registers the fragment on it, so notifyViewChanged in
     * onViewCreated reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView; internalFindViewById searches only inside it and returns
     * null while it is null, before the view exists or after onDestroyView.
     */
    private android.view.View contentView_;
    /**
     * Per-instance bean registry keyed by class, written only through putBean; getBean returns
     * null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own while init_ and
        // super.onCreate run, so registerOnViewChangedListener in init_ lands on
        // onViewChangedNotifier_; the previous notifier is then restored so other components keep
        // theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so resources and services are already assigned when
        // the parent's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends android.view.View> T internalFindViewById(int id) {
        android.view.View view = contentView_;
        if (view == null) {
            return null;
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException at
        // the caller's assignment, not here.
        return ((T) view.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins, and the default layout is inflated only when the
        // parent returns null; attachToRoot is false because the fragment manager adds the view to
        // the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.user_trip_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each reference is cleared after the view is destroyed so the old view hierarchy is not
        // kept reachable through the fragment, which can outlive its view; onViewChanged refills
        // the fields when a new view is created.
        contentView_ = null;
        toolbar = null;
        operatorLogo = null;
        operatorName = null;
        direction = null;
        city = null;
        date = null;
        passengerDisplayName = null;
        seatClass = null;
        seatClassName = null;
        price = null;
        from = null;
        to = null;
        departureTime = null;
        arrivalTime = null;
        duration = null;
        cancelPolicy = null;
        remindHour = null;
        createReminder = null;
        listReminders = null;
        cancelArea = null;
        cancelTicket = null;
        eTicketLyt = null;
        tripData = null;
        tripCanceled = null;
        offline = null;
        remindLyt = null;
        cancelReasonLyt = null;
        cancellationReason = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is non-null here because the fragment is attached during onCreate; calling
        // init_ on a detached fragment would throw NullPointerException.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        labelfrom = resources_.getString(R.string.from);
        labelOut = resources_.getString(R.string.out);
        // Each service is obtained from its getInstance_ factory with the activity as context
        // instead of being constructed here.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        dbHelper = DatabaseHelper_.getInstance_(getActivity());
        bookingService = BookingService_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
        reminderService = ReminderService_.getInstance_(getActivity());
        notificationService = NotificationService_.getInstance_(getActivity());
        permissionsService = PermissionsService_.getInstance_(getActivity());
        cachedDataProvider = CachedDataProvider_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source, after super.onViewCreated so
        // the parent finishes its own view setup first.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Create the fragment by setting arguments on the returned builder and then calling build().
     */
    public static TripFragment_.FragmentBuilder_ builder() {
        return new TripFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T >T getBean(Class<T> beanClass) {
        // The unchecked cast holds as long as putBean is the only writer, since its signature ties
        // the bean's type to its key class.
        return ((T) beans_.get(beanClass));
    }

    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the id is absent from the current layout, which is why the
        // listener blocks below check for null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        operatorLogo = ((CachedImageView) hasViews.internalFindViewById(R.id.operator_img));
        operatorName = ((TextView) hasViews.internalFindViewById(R.id.operator_name));
        direction = ((TextView) hasViews.internalFindViewById(R.id.direction));
        city = ((TextView) hasViews.internalFindViewById(R.id.city));
        date = ((TextView) hasViews.internalFindViewById(R.id.date));
        passengerDisplayName = ((TextView) hasViews.internalFindViewById(R.id.passenger_display_name));
        seatClass = ((ImageView) hasViews.internalFindViewById(R.id.seat_class));
        seatClassName = ((TextView) hasViews.internalFindViewById(R.id.seat_class_name));
        price = ((TextView) hasViews.internalFindViewById(R.id.price));
        from = ((TextView) hasViews.internalFindViewById(R.id.from_station));
        to = ((TextView) hasViews.internalFindViewById(R.id.to_station));
        departureTime = ((TextView) hasViews.internalFindViewById(R.id.departure_time));
        arrivalTime = ((TextView) hasViews.internalFindViewById(R.id.arrival_time));
        duration = ((TextView) hasViews.internalFindViewById(R.id.duration));
        cancelPolicy = ((TextView) hasViews.internalFindViewById(R.id.trip_cancel_policy));
        remindHour = ((Switch) hasViews.internalFindViewById(R.id.remind_hour));
        createReminder = ((LinearLayout) hasViews.internalFindViewById(R.id.create_reminder));
        listReminders = ((RecyclerView) hasViews.internalFindViewById(R.id.listReminders));
        cancelArea = ((LinearLayout) hasViews.internalFindViewById(R.id.cancel_area));
        cancelTicket = ((Button) hasViews.internalFindViewById(R.id.cancel_ticket));
        eTicketLyt = ((LinearLayout) hasViews.internalFindViewById(R.id.e_ticket));
        tripData = ((LinearLayout) hasViews.internalFindViewById(R.id.trip_data));
        tripCanceled = ((TextView) hasViews.internalFindViewById(R.id.trip_canceled));
        offline = ((TextView) hasViews.internalFindViewById(R.id.offline));
        remindLyt = ((LinearLayout) hasViews.internalFindViewById(R.id.remind_lyt));
        cancelReasonLyt = ((LinearLayout) hasViews.internalFindViewById(R.id.cancel_reason));
        cancellationReason = ((TextView) hasViews.internalFindViewById(R.id.cancellation_reason));
        // Tapping the e-ticket area opens the ticket through clickOpenTicket.
        if (eTicketLyt!= null) {
            eTicketLyt.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    TripFragment_.this.clickOpenTicket();
                }
            }
            );
        }
        // Tapping the cancellation policy text opens it through clickOpenPolicy.
        if (cancelPolicy!= null) {
            cancelPolicy.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    TripFragment_.this.clickOpenPolicy();
                }
            }
            );
        }
        // The cancel button goes through couponOffer rather than calling a cancellation method
        // directly.
        if (cancelTicket!= null) {
            cancelTicket.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    TripFragment_.this.couponOffer();
                }
            }
            );
        }
        // These run only after all views are bound and listeners attached, so init can rely on the
        // view fields.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String error) {
        // Queues the parent's method on the main thread with an empty id and zero delay, so
        // callers on background tasks can touch views; the call returns before the error is
        // actually shown.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.showError(error);
            }
        }
        , 0L);
    }

    @Override
    protected void showError(final BaseDataModel response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.showError(response);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final int message, final int clickMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.showDialog(message, clickMessage);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final int clickMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.showDialog(message, clickMessage);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final BaseDataModel response, final int clickMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.showDialog(response, clickMessage);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final String message, final int clickMessage, final DialogInterface.OnClickListener click) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.showDialog(message, clickMessage, click);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final String response, final String title, final int clickMessage, final DialogInterface.OnClickListener click) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.showDialog(response, title, clickMessage, click);
            }
        }
        , 0L);
    }

    @Override
    public void updateSessionTime(final long expirationTime) {
        // Queued on the main thread like the other UI overrides, so the session expiration can be
        // updated from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.updateSessionTime(expirationTime);
            }
        }
        , 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        // Enabling or disabling the marked views of the given fragment is also deferred to the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.enableMarkedViews(enable, fragment);
            }
        }
        , 0L);
    }

    @Override
    public void showFeedbackBanner(final int type) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.showFeedbackBanner(type);
            }
        }
        , 0L);
    }

    @Override
    protected void generateCouponResult(final Coupon response) {
        // Deferred to the main thread, so a background task can hand over the coupon response
        // directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.generateCouponResult(response);
            }
        }
        , 0L);
    }

    @Override
    protected void showDialogProgress(final AlertDialog dialog, final boolean visbility) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.showDialogProgress(dialog, visbility);
            }
        }
        , 0L);
    }

    @Override
    protected void markError(final android.view.View wsButton, final boolean animate) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.markError(wsButton, animate);
            }
        }
        , 0L);
    }

    @Override
    protected void setTicketAsCanceled() {
        // Changing the ticket's display to cancelled touches views, so it is queued on the main
        // thread too.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.setTicketAsCanceled();
            }
        }
        , 0L);
    }

    @Override
    protected void ticketIsCanceled() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TripFragment_.super.ticketIsCanceled();
            }
        }
        , 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String evName, final Bundle objParams) {
        // Runs the parent's method on a background thread with an empty id, no delay and an empty
        // serial, so the caller returns at once; any Throwable is handed to the default
        // uncaught-exception handler of the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L , "") {


            @Override
            public void execute() {
                try {
                    TripFragment_.super.sendFirebaseEvent(evName, objParams);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void generateCoupon(final AlertDialog dialog) {
        // Same background dispatch; the AlertDialog is passed through to the parent unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L , "") {


            @Override
            public void execute() {
                try {
                    TripFragment_.super.generateCoupon(dialog);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void cancelationTicket(final AlertDialog dialog) {
        // Cancellation runs off the main thread; screen changes from its results can go through
        // the main-thread overrides above, such as ticketIsCanceled or showDialogProgress.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L , "") {


            @Override
            public void execute() {
                try {
                    TripFragment_.super.cancelationTicket(dialog);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void preloadQRCode(final TicketQRCode ticketQRCode, final Date expiredAt) {
        // Preloading the QR code together with its expiry date runs in the background so the main
        // thread is not blocked.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L , "") {


            @Override
            public void execute() {
                try {
                    TripFragment_.super.preloadQRCode(ticketQRCode, expiredAt);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder whose inherited args bundle becomes the arguments of the fragment it builds.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<TripFragment_.FragmentBuilder_ , TripFragment >
{


        @Override
        public TripFragment build() {
            TripFragment_ fragment_ = new TripFragment_();
            // Arguments have to be attached before the fragment is added, since Android rejects
            // setArguments once the fragment's state has been saved.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
