/*
 * Subclass of SelectSeatsFragment that wires it up through AndroidAnnotations. It injects the
 * singleton services and search state, loads strings and colors, inflates and binds the layout
 * views, hooks up the continue button and then calls init. Calls that touch the UI are handed to
 * UiThreadExecutor, while bookingSeats, logout and analytics sending run through
 * BackgroundExecutor. This keeps the blocking seat post off the main thread while its follow-up
 * calls return to it. Instances are made directly or through builder(), which attaches arguments.
 */
package cl.recorrido.booking.search;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.OperatorRatings;
import cl.recorrido.booking.models.booking.BookedSeats;
import cl.recorrido.booking.models.booking.OrderTickets_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.search.service.BookingService_;
import cl.recorrido.booking.search.stuff.SearchParam_;
import cl.recorrido.booking.search.stuff.fragments.SeatsFragment;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.SettingSrv_;
import cl.recorrido.booking.util.ui.BookingProgressStatus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@FirebaseAnalyticsEvent(R.string.fa_event_seatpicker)
public final class SelectSeatsFragment_ extends SelectSeatsFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Collects the view-bound listeners for this fragment; onViewCreated fires it once the content
     * view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans registered on this holder by class; getBean returns null for a class that was never
     * put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view of this fragment, null before onCreateView and after onDestroyView;
     * internalFindViewById searches inside it.
     */
    private View contentView_;

    /**
     * Entry point for building the fragment with arguments.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public SelectSeatsFragment_() {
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
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this fragment's notifier is installed as the current one, so
        // registerOnViewChangedListener adds this fragment to it; the previous notifier is
        // restored afterwards. init_ must run before super.onCreate because the parent's onCreate
        // uses the injected orderTickets.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Resources come from the activity, so the fragment must be attached when onCreate runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        outboundTitle = resources_.getString(R.string.select_seats_title);
        noOutboundSeatSelected = resources_
                .getString(R.string.no_outbound_seat_selected_msg);
        noInboundSeatSelected = resources_
                .getString(R.string.no_inbound_seat_selected_msg);
        noRoundtripSeatsSelected = resources_
                .getString(R.string.no_roundtrip_seats_selected_msg);
        errorRedColor = ContextCompat.getColor(getActivity(),
                R.color.error_red);
        selectSeatsDarkGrayColor = ContextCompat.getColor(getActivity(),
                R.color.select_seats_dark_gray);
        // Singleton beans are fetched with the activity as context. searchParam must be set before
        // initParameters below reads its seats.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        searchParam = SearchParam_.getInstance_(getActivity());
        authService = AuthentificationSetvice_.getInstance_(getActivity());
        bookingService = BookingService_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
        orderTickets = OrderTickets_.getInstance_(getActivity());
        initParameters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the parent's view if it returns one; otherwise it inflates select_seats_fr without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.select_seats_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference once the view is destroyed, so methods called later, such as
        // fillTotalLbl, must check for null.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        bookingProgressStatusView = null;
        selectedSeatsCount = null;
        totalPay = null;
        outbound = null;
        inbound = null;
        dividerDirections = null;
        progressBar = null;
        sessionMenu = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and runs init.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before the view exists, or after it is destroyed, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field ends up null if its id is missing from the layout.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.app_bar);
        bookingProgressStatusView = (BookingProgressStatus) hasViews
                .internalFindViewById(R.id.booking_progress_status);
        selectedSeatsCount = (TextView) hasViews
                .internalFindViewById(R.id.selected_seats_count);
        totalPay = (TextView) hasViews.internalFindViewById(R.id.total_pay);
        outbound = (FrameLayout) hasViews.internalFindViewById(R.id.outbound);
        inbound = (FrameLayout) hasViews.internalFindViewById(R.id.inbound);
        dividerDirections = hasViews
                .internalFindViewById(R.id.divider_direction);
        progressBar = (FrameLayout) hasViews
                .internalFindViewById(R.id.load_booking_waiter);
        sessionMenu = hasViews.internalFindViewById(R.id.session_menu);
        View view_continue_btn = hasViews
                .internalFindViewById(R.id.continue_btn);
        // The continue button is optional; when present, a tap runs clickContinue.
        if (view_continue_btn != null) {
            view_continue_btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    SelectSeatsFragment_.this.clickContinue();
                }
            });
        }
        // The analytics event is sent once per view creation, before init sets up the seat maps.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String responseError) {
        // Each UI override hands the parent's method to UiThreadExecutor with no delay, so callers
        // on the booking background thread can show errors and dialogs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.showError(responseError);
            }
        }, 0L);
    }

    @Override
    protected void showError(final BaseDataModel baseDataModel) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.showError(baseDataModel);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final int message, final int labelButtonAccept) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.showDialog(message,
                        labelButtonAccept);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int labelButtonAccept) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.showDialog(message,
                        labelButtonAccept);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final BaseDataModel baseDataModel,
                           final int labelButtonAccept) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.showDialog(baseDataModel,
                        labelButtonAccept);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final int id_string_OK,
                           final DialogInterface.OnClickListener executeOnClick) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.showDialog(message, id_string_OK,
                        executeOnClick);
            }
        }, 0L);
    }

    @Override
    public void showDialog(final String message, final String title,
                           final int id_string_OK,
                           final DialogInterface.OnClickListener executeOnClick) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.showDialog(message, title,
                        id_string_OK, executeOnClick);
            }
        }, 0L);
    }

    @Override
    public void updateSessionTime(final long timeOut) {
        // Session time updates also reach the views through the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.updateSessionTime(timeOut);
            }
        }, 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean val, final BaseFragment fr) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.enableMarkedViews(val, fr);
            }
        }, 0L);
    }

    @Override
    public void showFeedbackBanner(final int resource) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.showFeedbackBanner(resource);
            }
        }, 0L);
    }

    @Override
    protected void setSeatsFragment(final SeatsFragment seatsFragment,
                                    final int fragmentContainer) {
        // Replacing a child seat map commits a fragment transaction, so this call is also moved to
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.setSeatsFragment(seatsFragment,
                        fragmentContainer);
            }
        }, 0L);
    }

    @Override
    protected void openBooking(final BookedSeats seats) {
        // bookingSeats calls openBooking from its background thread; handing it to the main thread
        // lets it hide the spinner and replace fragments.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.openBooking(seats);
            }
        }, 0L);
    }

    @Override
    protected void visibleProgress(final boolean visible) {
        // Lets bookingSeats show or hide the spinner from its background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.visibleProgress(visible);
            }
        }, 0L);
    }

    @Override
    public void fillTotalLbl() {
        // Also reached from eventsHandler when a seat map reports a change in its selection.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.fillTotalLbl();
            }
        }, 0L);
    }

    @Override
    protected void openRatingFragment(final OperatorRatings operatorRatings) {
        // Opening the ratings replaces the root fragment, so it runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SelectSeatsFragment_.super.openRatingFragment(operatorRatings);
            }
        }, 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String event,
                                     final Bundle fabundle) {
        // Analytics sending runs on BackgroundExecutor with no delay. Any Throwable is passed to
        // the worker thread's default uncaught-exception handler rather than being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SelectSeatsFragment_.super.sendFirebaseEvent(event,
                            fabundle);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void bookingSeats() {
        // Runs the seat post off the main thread so the blocking postSeats call does not freeze
        // the screen; clickContinue shows the spinner before this task starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SelectSeatsFragment_.super.bookingSeats();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void logout() {
        // Guest logout also runs in the background, with errors forwarded the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SelectSeatsFragment_.super.logout();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder that collects arguments through FragmentBuilder and hands them to a new
     * SelectSeatsFragment_ in build.
     */
    public static class FragmentBuilder_
            extends
            FragmentBuilder<FragmentBuilder_, cl.recorrido.booking.search.SelectSeatsFragment> {

        @Override
        public cl.recorrido.booking.search.SelectSeatsFragment build() {
            cl.recorrido.booking.search.SelectSeatsFragment_ fragment_ = new cl.recorrido.booking.search.SelectSeatsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
