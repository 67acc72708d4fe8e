/*
 * Binds TerminalsSelectionFragment to its layout. It inflates terminals_selection_fr when the
 * parent returns no view, looks up the six annotated views once the view exists, and then calls
 * init. During onCreate it makes its own OnViewChangedNotifier current, so that registering itself
 * as a listener attaches to this instance, and then restores the previous notifier. onViewCreated
 * fires that notifier, which leads to onViewChanged assigning the fields and filling the spinners.
 * onDestroyView clears every view reference.
 */
package cl.recorrido.booking.search.stuff.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cl.recorrido.booking.R;
import cl.recorrido.booking.util.ui.EntryLine;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TerminalsSelectionFragment_
    extends TerminalsSelectionFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_, since registerOnViewChangedListener attaches to whichever
        // notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached to the container here; the fragment manager adds the returned view
            // itself.
            contentView_ = inflater.inflate(R.layout.terminals_selection_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view hierarchy be released while the
        // fragment instance lives on.
        contentView_ = null;
        terminalDeparture = null;
        terminalArrival = null;
        terminalDepartureSpinner = null;
        terminalArrivalSpinner = null;
        terminalDepartureLine = null;
        terminalArrivalLine = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so field assignment and init see a fully created
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TerminalsSelectionFragment_.FragmentBuilder_ builder() {
        return new TerminalsSelectionFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        // The cast is unchecked; a class that was never stored gives null.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup casts to the field's type; an id absent from the layout leaves its field
        // null.
        terminalDeparture = ((LinearLayout) hasViews.internalFindViewById(R.id.terminal_departure));
        terminalArrival = ((LinearLayout) hasViews.internalFindViewById(R.id.terminal_arrival));
        terminalDepartureSpinner = ((Spinner) hasViews.internalFindViewById(R.id.terminal_departure_spinner));
        terminalArrivalSpinner = ((Spinner) hasViews.internalFindViewById(R.id.terminal_arrival_spinner));
        terminalDepartureLine = ((EntryLine) hasViews.internalFindViewById(R.id.terminal_departure_line));
        terminalArrivalLine = ((EntryLine) hasViews.internalFindViewById(R.id.terminal_arrival_line));
        // init runs only after all six fields are set, because fillContent uses the rows, lines
        // and spinners.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<TerminalsSelectionFragment_.FragmentBuilder_, TerminalsSelectionFragment>
    {


        @Override
        public TerminalsSelectionFragment build() {
            TerminalsSelectionFragment_ fragment_ = new TerminalsSelectionFragment_();
            // args is the builder's argument bundle, attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
