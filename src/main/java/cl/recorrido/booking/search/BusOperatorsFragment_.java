/*
 * Extends BusOperatorsFragment with the wiring its fields and methods rely on. When the fragment
 * is created, it fills string resources and service objects from the hosting activity. When the
 * view is created, it looks up views by id, stores them in the base fields and attaches click
 * handlers that call back into the base class. Control runs onCreate, then onCreateView, which
 * supplies or inflates the layout, then onViewCreated, which fires the notifier so onViewChanged
 * binds views and then calls sendFirebaseEvent and init. Many base methods are overridden only to
 * change their thread: UI work is posted to the main thread, and loading, booking and result
 * updates go to a background executor.
 */
package cl.recorrido.booking.search;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.cache.CachedDataProvider_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DirectionsSearchResults;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.booking.OrderTickets_;
import cl.recorrido.booking.models.booking.Seats;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.search.service.BookingService_;
import cl.recorrido.booking.search.service.ResultsService_;
import cl.recorrido.booking.search.stuff.SearchParam_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.SettingSrv_;
import cl.recorrido.booking.util.ui.BookingProgressStatus;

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

/**
 * The {@link BusOperatorsFragment} fragment.
 */
@FirebaseAnalyticsEvent(R.string.fa_event_resultlist)
public final class BusOperatorsFragment_
    extends BusOperatorsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance. init_ registers this fragment with it and onViewCreated
     * fires it, which is how onViewChanged runs once for each created view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned from onCreateView, and the only place internalFindViewById searches. It
     * is null before the view exists and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // OnViewChangedNotifier keeps a static current notifier. Swapping in this fragment's own
        // notifier makes the registerOnViewChangedListener call inside init_ attach to it, not to
        // whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so resources and services are already set when the base
        // onCreate executes. getActivity() must be non-null here because init_ calls it directly.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so objects set up later on this thread register with
        // their own notifier, not with this fragment's.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists yet or it was destroyed, which is why onViewChanged
        // checks each result for null. The cast is unchecked, so a view of the wrong type only
        // fails as a ClassCastException at the caller's explicit cast.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may build its own view; its result is kept if it is non-null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating bus_operators_fr. attachToRoot is false because the fragment
            // system adds the returned view to the container itself.
            contentView_ = inflater.inflate(R.layout.bus_operators_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the base call, every reference into the old view hierarchy is dropped so the
        // fragment, which can outlive its view, does not keep it alive. These fields stay null
        // until onViewChanged binds them again for the next view, so code using them between views
        // must expect null.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        list = null;
        dateTextView = null;
        bookingProgressStatusView = null;
        progressLyt = null;
        sortingBar = null;
        emptyResult = null;
        sortRatingHeader = null;
        vertDelimiterToHide = null;
        noResultHeader = null;
        noResultMsg = null;
        back = null;
        noResultImg = null;
        prevDate = null;
        nextDate = null;
    }

    /**
     * Per-instance store keyed by class, with one entry per class. putBean overwrites any earlier
     * entry, and getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object > beans_ = new HashMap< Class<?> , Object >();

    private void init_(Bundle savedInstanceState) {
        // Resource strings and services are looked up through the hosting activity, so this works
        // only while the fragment is attached.
        Resources resources_ = getActivity().getResources();
        // Registers with whatever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        googlePlayLink = resources_.getString(R.string.google_play_link);
        outboundTitle = resources_.getString(R.string.bus_operators_title);
        // Services and shared models are each obtained through their getInstance_ factory, all
        // with the hosting activity as context.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        resultService = ResultsService_.getInstance_(getActivity());
        bookingService = BookingService_.getInstance_(getActivity());
        cachedDataProvider = CachedDataProvider_.getInstance_(getActivity());
        authService = AuthentificationSetvice_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
        searchParam = SearchParam_.getInstance_(getActivity());
        infos = Infos_.getInstance_(getActivity());
        orderTickets = OrderTickets_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated and calls onViewChanged on the listener registered in
        // init_ (this fragment). That binds fields through internalFindViewById, which reads
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments. Its build() returns this subclass so
     * the wiring here applies.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        // Returns whatever was stored under clazz, or null if nothing was; the cast is unchecked.
        return ((T) beans_ .get(clazz));
    }

    @Override
    public<T >void  putBean(Class<T> clazz, T bean) {
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds each view field by id. An id missing from the layout leaves its field null instead
        // of failing.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        dateTextView = ((TextView) hasViews.internalFindViewById(R.id.date));
        bookingProgressStatusView = ((BookingProgressStatus) hasViews.internalFindViewById(R.id.booking_progress_status));
        progressLyt = ((FrameLayout) hasViews.internalFindViewById(R.id.wait_loading));
        sortingBar = ((LinearLayout) hasViews.internalFindViewById(R.id.sorting_bar));
        emptyResult = ((LinearLayout) hasViews.internalFindViewById(R.id.empty_result));
        sortRatingHeader = ((TextView) hasViews.internalFindViewById(R.id.sort_rating));
        vertDelimiterToHide = ((android.view.View) hasViews.internalFindViewById(R.id.vert_delimiter_to_hide));
        noResultHeader = ((TextView) hasViews.internalFindViewById(R.id.no_result_header));
        noResultMsg = ((TextView) hasViews.internalFindViewById(R.id.no_result_msg));
        back = ((TextView) hasViews.internalFindViewById(R.id.back));
        noResultImg = ((ImageView) hasViews.internalFindViewById(R.id.no_result_img));
        prevDate = ((ImageButton) hasViews.internalFindViewById(R.id.prev_date));
        nextDate = ((ImageButton) hasViews.internalFindViewById(R.id.next_date));
        // These views are needed only for click handling, so they stay local and are not kept in
        // fields.
        View view_prc = hasViews.internalFindViewById(R.id.sort_price);
        View view_ext = hasViews.internalFindViewById(R.id.sort_duration);
        View view_dpt = hasViews.internalFindViewById(R.id.sort_schedule);
        View view_star1 = hasViews.internalFindViewById(R.id.feedback_rating1);
        View view_star2 = hasViews.internalFindViewById(R.id.feedback_rating2);
        View view_star3 = hasViews.internalFindViewById(R.id.feedback_rating3);
        View view_star4 = hasViews.internalFindViewById(R.id.feedback_rating4);
        View view_star5 = hasViews.internalFindViewById(R.id.feedback_rating5);
        // Each handler is attached only if its view was found, so a layout without that view
        // silently loses the action.
        if (prevDate!= null) {
            prevDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.onPrevDate();
                }
            });
        }
        if (nextDate!= null) {
            nextDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.onNextDate();
                }
            });
        }
        // The price, rating, duration and schedule headers all call clickSort with the clicked
        // view, so clickSort has only that argument to tell them apart.
        if (view_prc!= null) {
            view_prc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.clickSort(view);
                }
            });
        }
        // The rating header is the bound field sortRatingHeader, while the other three sort views
        // are locals, but all four end up in clickSort the same way.
        if (sortRatingHeader!= null) {
            sortRatingHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.clickSort(view);
                }
            });
        }
        if (view_ext!= null) {
            view_ext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.clickSort(view);
                }
            });
        }
        if (view_dpt!= null) {
            view_dpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.clickSort(view);
                }
            });
        }
        // The back label is wired to the base back() method.
        if (back!= null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.back();
                }
            });
        }
        // All five star views share feedbackStarClicked, so which rating was chosen is known only
        // from the view argument.
        if (view_star1!= null) {
            view_star1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.feedbackStarClicked(view);
                }
            });
        }
        if (view_star2!= null) {
            view_star2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.feedbackStarClicked(view);
                }
            });
        }
        if (view_star3!= null) {
            view_star3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.feedbackStarClicked(view);
                }
            });
        }
        if (view_star4!= null) {
            view_star4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.feedbackStarClicked(view);
                }
            });
        }
        if (view_star5!= null) {
            view_star5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    BusOperatorsFragment_.this.feedbackStarClicked(view);
                }
            });
        }
        // Runs after all views are bound, so the analytics send and init can use the fields set
        // above. Both run again each time the fragment's view is recreated.
        sendFirebaseEvent();
        init();
    }

    @Override
    protected void showError(final String cause) {
        // Queued for the main thread through UiThreadExecutor with no delay, so this can be called
        // from a background task; the caller continues without waiting for the error to show.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.showError(cause);
            }
        }
        , 0L);
    }

    @Override
    protected void showError(final BaseDataModel errModel) {
        // Same hop to the main thread as the string overload, for errors carried in a
        // BaseDataModel.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.showError(errModel);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final int title, final int content) {
        // Each showDialog overload posts the matching base overload to the main thread. The
        // parameters are final so the runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.showDialog(title, content);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final String title, final int content) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.showDialog(title, content);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final BaseDataModel errModel, final int defaultErr) {
        // The model and the fallback resource id are passed through unchanged; choosing between
        // them is left to the base method.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.showDialog(errModel, defaultErr);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final String title, final int content, final DialogInterface.OnClickListener dialogClickListener) {
        // The click listener is captured and handed over as is, so it later runs on whatever
        // thread the base dialog calls it from.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.showDialog(title, content, dialogClickListener);
            }
        }
        , 0L);
    }

    @Override
    public void showDialog(final String title, final String content, final int yesButton, final DialogInterface.OnClickListener dialogClickListener) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.showDialog(title, content, yesButton, dialogClickListener);
            }
        }
        , 0L);
    }

    @Override
    public void updateSessionTime(final long seconds) {
        // Session time updates are moved to the main thread, so the caller may report seconds from
        // any thread without waiting for the display.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.updateSessionTime(seconds);
            }
        }
        , 0L);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        // Enabling or disabling the marked views of the given fragment happens on the main thread,
        // because it changes view state.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.enableMarkedViews(enable, fragment);
            }
        }
        , 0L);
    }

    @Override
    public void showFeedbackBanner(final int defaultErr) {
        // The feedback banner is shown from the main thread, whichever thread asked for it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.showFeedbackBanner(defaultErr);
            }
        }
        , 0L);
    }

    @Override
    protected void visibleProgress(final boolean visible) {
        // Progress visibility is switched on the main thread. Calls for true and false are queued
        // in the order they are made, each with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.visibleProgress(visible);
            }
        }
        , 0L);
    }

    @Override
    protected void removeFromDatesMap(final Date date) {
        // Changes to the dates map made through this entry point run on the main thread, like
        // addToDatesListsMap below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.removeFromDatesMap(date);
            }
        }
        , 0L);
    }

    @Override
    protected void addToDatesListsMap(final Date date, final DirectionsSearchResults updateResult) {
        // The date and its results are captured as final and added later on the main thread, not
        // at the moment of the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.addToDatesListsMap(date, updateResult);
            }
        }
        , 0L);
    }

    @Override
    protected void processUpdateResults(final String busOperatorId, final DirectionsSearchResults updateResult) {
        // Applying updated results for an operator is deferred to the main thread, so this may be
        // called directly from a background method such as updateResults.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.processUpdateResults(busOperatorId, updateResult);
            }
        }
        , 0L);
    }

    @Override
    protected void openSeatsFragment(final Seats seats) {
        // Opening the seats screen is posted to the main thread, where fragment changes are made.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.openSeatsFragment(seats);
            }
        }
        , 0L);
    }

    @Override
    @Deprecated
    protected void openBrowser(final String url) {
        // Opening the browser is posted to the main thread, like the other screen changes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BusOperatorsFragment_ .super.openBrowser(url);
            }
        }
        , 0L);
    }

    @Override
    protected void sendFirebaseEvent(final String subTitle, final Bundle bundle) {
        // The analytics send with a subtitle and bundle runs on BackgroundExecutor with no delay,
        // so the caller returns before the event is sent.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BusOperatorsFragment_ .super.sendFirebaseEvent(subTitle, bundle);
                } catch (Throwable e) {
                    // Any Throwable from the base method goes to the default uncaught-exception
                    // handler, so a failure in the background task is reported instead of being
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadBusTravel(final Date itemDate) {
        // Loading trips for the given date runs in the background and returns at once, so the
        // caller gets no result from this call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BusOperatorsFragment_ .super.loadBusTravel(itemDate);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadBusOperatorImage(final String busOpId) {
        // Loading an operator's image is moved off the caller's thread, with failures routed the
        // same way as the other background tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BusOperatorsFragment_ .super.loadBusOperatorImage(busOpId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void booking() {
        // Booking runs in the background. Any screen change that follows has to go through one of
        // the main-thread overrides above, such as openSeatsFragment.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BusOperatorsFragment_ .super.booking();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void updateResults() {
        // Refreshing results runs in the background; processUpdateResults is the main-thread entry
        // point for applying results.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BusOperatorsFragment_ .super.updateResults();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void bookingOut() {
        // bookingOut runs in the background, with any Throwable reported like the other background
        // tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    BusOperatorsFragment_ .super.bookingOut();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BusOperatorsFragment>
    {


        @Override
        public BusOperatorsFragment build() {
            // Instantiates this subclass instead of the bare BusOperatorsFragment so view binding
            // and thread switching are in place. The arguments collected by the builder become the
            // fragment's arguments.
            BusOperatorsFragment_ fragment_ = new BusOperatorsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
