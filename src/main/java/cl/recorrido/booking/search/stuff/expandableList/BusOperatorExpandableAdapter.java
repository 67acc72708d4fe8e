/*
 * Supplies the view holders for a two-level expandable list of bus operators and the trip results
 * under each. Top-level rows inflate bus_operator_item into a BusOperatorViewHolder. Second-level
 * rows inflate bus_operator_detail_item into a SearchResultViewHolder, which receives both click
 * listeners and picks one per row by bookability. The data list, and an optional list of expanded
 * states, go straight to the TwoLevelExpandableAdapter base class.
 */
package cl.recorrido.booking.search.stuff.expandableList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.BusOperatorDetail;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.util.ui.TwoLevelExpandableAdapter;
import cl.recorrido.booking.util.ui.ViewHolderWithSetter;

import java.util.List;

public class BusOperatorExpandableAdapter extends TwoLevelExpandableAdapter<BusOperatorDetail> {
    private View.OnClickListener buyListener, buyOutListener;

    public BusOperatorExpandableAdapter(List<BusOperatorDetail> data, View.OnClickListener buyListener, View.OnClickListener buyOutListener) {
        super(data);
        this.buyListener = buyListener;
        this.buyOutListener = buyOutListener;
    }

    /**
     * Same as the first constructor, but also hands a list of expanded states to the base class
     * along with the data.
     */
    public BusOperatorExpandableAdapter(List<BusOperatorDetail> data, View.OnClickListener buyListener, View.OnClickListener buyOutListener, List<Boolean> dataExpandedState) {
        super(data, dataExpandedState);
        this.buyListener = buyListener;
        this.buyOutListener = buyOutListener;
    }

    @Override
    public ViewHolderWithSetter<SearchResultItem> getSecondLevelViewHolder(ViewGroup parent) {
        // Inflating with attachToRoot false uses the parent only for layout parameters and leaves
        // attaching the row to the list.
        View secondLevelView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_operator_detail_item, parent, false);
        // Each call builds a new holder, and every holder shares the same two listener instances.
        return new SearchResultViewHolder(secondLevelView, buyListener, buyOutListener);
    }

    @Override
    public ViewHolderWithSetter<BusOperator> getTopLevelViewHolder(ViewGroup parent) {
        View topLevelView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bus_operator_item, parent, false);
        return new BusOperatorViewHolder(topLevelView);
    }
}
