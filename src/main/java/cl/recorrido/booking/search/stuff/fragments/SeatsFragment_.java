/*
 * Ties SeatsFragment into the AndroidAnnotations lifecycle. onCreate installs this instance's
 * notifier, injects the four singleton services and runs initParameters, all before the superclass
 * onCreate. onCreateView keeps the superclass view or inflates seats_fr. onViewCreated then fires
 * onViewChanged, which looks up every view field, attaches the two level click handlers and calls
 * init. onDestroyView clears the content view and all the view fields. visibleProgress is moved
 * onto the UI thread and fillTotalLbl onto a background thread.
 */
package cl.recorrido.booking.search.stuff.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.search.stuff.SearchParam_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.SettingSrv_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SeatsFragment_
        extends SeatsFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while this fragment's onCreate runs; onViewCreated tells them
     * the view exists, which calls onViewChanged on this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Per-fragment bean map; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the shared static notifier, so the registerOnViewChangedListener
        // call in init_ attaches this fragment to its own notifier. Restoring the previous one
        // after super.onCreate puts the shared slot back as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups made at
        // those times return null instead of throwing.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; seats_fr is inflated only when the
        // superclass returns null, and attachToRoot is false because the fragment manager adds the
        // view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.seats_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, so the superclass can still use the views during
        // teardown. Once the fields are cleared, a fragment kept on the back stack no longer holds
        // the old view tree, and any later access sees null until onViewChanged fills the fields
        // again.
        contentView_ = null;
        directionLbl = null;
        station = null;
        date = null;
        rating = null;
        commentsAmount = null;
        rating1 = null;
        rating2 = null;
        rating3 = null;
        rating4 = null;
        rating5 = null;
        levelsTabs = null;
        secondLevel = null;
        level1_label = null;
        level1_seatType = null;
        level1_seatTypeIcon = null;
        level2_label = null;
        level2_seatType = null;
        level2_seatTypeIcon = null;
        level1_ln = null;
        level2_ln = null;
        busOperatorImage = null;
        operatorName = null;
        seatClass = null;
        seatClassName = null;
        price = null;
        from = null;
        to = null;
        departureTime = null;
        arrivalTime = null;
        duration = null;
        seatsMap = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while the notifier swapped in by onCreate is current; otherwise onViewChanged
        // would never be called for this fragment.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity is non-null here because a fragment is attached before onCreate; each
        // service is fetched through its getInstance_ accessor for that activity.
        infos = Infos_.getInstance_(getActivity());
        searchParam = SearchParam_.getInstance_(getActivity());
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
        // Runs before super.onCreate and before any view exists, so initParameters can use only
        // the injected beans, not view fields.
        initParameters();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view tree is complete at this point, so the notification lets onViewChanged resolve
        // every view through internalFindViewById on contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is not in the inflated layout, so the fields below
        // may be null.
        directionLbl = hasViews.internalFindViewById(R.id.direction);
        station = hasViews.internalFindViewById(R.id.station);
        date = hasViews.internalFindViewById(R.id.station_date);
        rating = hasViews.internalFindViewById(R.id.rating);
        commentsAmount = hasViews.internalFindViewById(R.id.comments_amount);
        rating1 = hasViews.internalFindViewById(R.id.rating_1);
        rating2 = hasViews.internalFindViewById(R.id.rating_2);
        rating3 = hasViews.internalFindViewById(R.id.rating_3);
        rating4 = hasViews.internalFindViewById(R.id.rating_4);
        rating5 = hasViews.internalFindViewById(R.id.rating_5);
        levelsTabs = hasViews.internalFindViewById(R.id.levels_tabs);
        secondLevel = hasViews.internalFindViewById(R.id.level2);
        level1_label = hasViews.internalFindViewById(R.id.level1_label);
        level1_seatType = hasViews.internalFindViewById(R.id.level1_seat_type);
        level1_seatTypeIcon = hasViews.internalFindViewById(R.id.level1_seat_type_icon);
        level2_label = hasViews.internalFindViewById(R.id.level2_label);
        level2_seatType = hasViews.internalFindViewById(R.id.level2_seat_type);
        level2_seatTypeIcon = hasViews.internalFindViewById(R.id.level2_seat_type_icon);
        level1_ln = hasViews.internalFindViewById(R.id.level1_ln);
        level2_ln = hasViews.internalFindViewById(R.id.level2_ln);
        busOperatorImage = hasViews.internalFindViewById(R.id.bus_operator_image);
        operatorName = hasViews.internalFindViewById(R.id.operator_name);
        seatClass = hasViews.internalFindViewById(R.id.seat_class);
        seatClassName = hasViews.internalFindViewById(R.id.seat_class_name);
        price = hasViews.internalFindViewById(R.id.price);
        from = hasViews.internalFindViewById(R.id.from_station);
        to = hasViews.internalFindViewById(R.id.to_station);
        departureTime = hasViews.internalFindViewById(R.id.departure_time);
        arrivalTime = hasViews.internalFindViewById(R.id.arrival_time);
        duration = hasViews.internalFindViewById(R.id.duration);
        seatsMap = hasViews.internalFindViewById(R.id.seats_map);
        // level1 is not stored in a field; it only gets a click listener, and only if the layout
        // contains it. secondLevel, by contrast, is both kept and given a listener.
        View view = hasViews.internalFindViewById(R.id.level1);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SeatsFragment_.this.selectFirstLevel();
                }

            }
            );
        }
        if (secondLevel!= null) {
            secondLevel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SeatsFragment_.this.selectSecondLevel();
                }

            }
            );
        }
        // init runs last, so it sees every view field already set and both level listeners in
        // place.
        init();
    }

    @Override
    protected void visibleProgress(final boolean visible) {
        // Hands the superclass call to the main thread with no delay, so callers on background
        // threads, such as fillTotalLbl's task, can use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SeatsFragment_.super.visibleProgress(visible);
            }

        }
        , 0);
    }

    @Override
    protected void fillTotalLbl() {
        // The superclass body runs on a background thread, not the caller's thread, so the call
        // returns at once and the work finishes later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SeatsFragment_.super.fillTotalLbl();
                } catch (Throwable e) {
                    // Exceptions are passed to the default uncaught-exception handler instead of
                    // disappearing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * build gives the arguments bundle filled through the builder to a new SeatsFragment_, so the
     * result carries the lifecycle wiring above even though it is typed as SeatsFragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SeatsFragment>
    {


        @Override
        public SeatsFragment build() {
            SeatsFragment_ fragment_ = new SeatsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
