/*
 * Adds view binding and a builder to the seats-description fragment. onCreate swaps in this
 * fragment's own notifier so init_ can register the fragment as its listener, then restores the
 * earlier notifier. onCreateView keeps the root view, inflating booking_seats_descr only when the
 * base class returns none. onViewCreated fires the notifier, whose callback onViewChanged looks up
 * each widget by id and then calls the base init(). onDestroyView clears every bound widget
 * reference, and the next onViewChanged binds them again.
 */
package cl.recorrido.booking.search.stuff.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cl.recorrido.booking.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookingSeatsDescriptionFragment_
    extends BookingSeatsDescriptionFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; it is null before that call and after onDestroyView, so lookups
     * made then return null.
     */
    private View contentView_;
    /**
     * Owned by this instance; only listeners registered while it is swapped in during onCreate
     * receive its notifyViewChanged call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class key: a second putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // init_ registers against whichever notifier is current, so this one is installed first.
        // The earlier notifier is restored after super.onCreate so registrations made by other
        // components are not redirected here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A lookup before the view exists or after it is destroyed yields null instead of
        // throwing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply a view itself. Only a null result falls back to the default
        // layout, inflated without attaching to container because the fragment manager attaches
        // it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.booking_seats_descr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references stops the destroyed hierarchy from being held. onViewChanged
        // assigns them again when a new view is created.
        contentView_ = null;
        fromBusperator = null;
        rating1 = null;
        rating2 = null;
        rating3 = null;
        rating4 = null;
        rating5 = null;
        fromPersonsTotalPay = null;
        fromTotalPay = null;
        fromDepartureTime = null;
        fromArrivalTime = null;
        fromDuration = null;
        fromSeatsSelected = null;
        fromTerminalDeparture = null;
        fromTerminalArrival = null;
        fromSeatsList = null;
    }

    /**
     * Runs while this fragment's notifier is current, which ties onViewChanged to the
     * notifyViewChanged call in onViewCreated.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the base sees the view first; it triggers onViewChanged, which binds
        // the widgets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BookingSeatsDescriptionFragment_ .FragmentBuilder_ builder() {
        return new BookingSeatsDescriptionFragment_ .FragmentBuilder_();
    }

    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null when no bean was put for the class.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the inflated layout leaves its field null, because findViewById
        // returns null for it.
        fromBusperator = ((TextView) hasViews.internalFindViewById(R.id.bus_operator));
        rating1 = ((ImageView) hasViews.internalFindViewById(R.id.rating_1));
        rating2 = ((ImageView) hasViews.internalFindViewById(R.id.rating_2));
        rating3 = ((ImageView) hasViews.internalFindViewById(R.id.rating_3));
        rating4 = ((ImageView) hasViews.internalFindViewById(R.id.rating_4));
        rating5 = ((ImageView) hasViews.internalFindViewById(R.id.rating_5));
        fromPersonsTotalPay = ((TextView) hasViews.internalFindViewById(R.id.persons_total_pay));
        fromTotalPay = ((TextView) hasViews.internalFindViewById(R.id.total_pay));
        fromDepartureTime = ((TextView) hasViews.internalFindViewById(R.id.departure_time));
        fromArrivalTime = ((TextView) hasViews.internalFindViewById(R.id.arrival_time));
        fromDuration = ((TextView) hasViews.internalFindViewById(R.id.duration));
        fromSeatsSelected = ((TextView) hasViews.internalFindViewById(R.id.seats_selected));
        fromTerminalDeparture = ((TextView) hasViews.internalFindViewById(R.id.from_station));
        fromTerminalArrival = ((TextView) hasViews.internalFindViewById(R.id.to_station));
        fromSeatsList = ((ListView) hasViews.internalFindViewById(R.id.seats_list));
        // Called only after every field above is assigned, so init() can use the bound widgets.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BookingSeatsDescriptionFragment_ .FragmentBuilder_, BookingSeatsDescriptionFragment>
    {


        @Override
        public BookingSeatsDescriptionFragment build() {
            // Creates the binding subclass even though the declared type is the base class; args
            // is the bundle collected by the builder.
            BookingSeatsDescriptionFragment_ fragment_ = new BookingSeatsDescriptionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
