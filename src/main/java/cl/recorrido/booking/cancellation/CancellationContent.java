/*
 * Adapts a list of Cancellation entries to the two-level expandable list. It supplies a parent
 * holder inflated from cancellation_item for top-level rows and an HTML child holder inflated from
 * cancellation_child_item for second-level rows. The base adapter decides which holder each
 * position gets.
 */
package cl.recorrido.booking.cancellation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.recorrido.booking.R;
import cl.recorrido.booking.util.ui.TwoLevelExpandableAdapter;
import cl.recorrido.booking.util.ui.ViewHolderWithSetter;

import java.util.List;

/**
 * This is adapter class to cancellation fragment where we show conditions for cancellation.
 */
public class CancellationContent extends TwoLevelExpandableAdapter<Cancellation> {

    public CancellationContent(List<Cancellation> items) {
        super(items);
    }

    @Override
    public ViewHolderWithSetter<String> getSecondLevelViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row view itself. Passing
        // parent still lets the layout parameters from the XML be resolved against it.
        View view = layoutInflater.inflate(R.layout.cancellation_child_item, parent, false);
        return new CancellationViewChildHolder(view);
    }

    @Override
    public ViewHolderWithSetter<String> getTopLevelViewHolder(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.cancellation_item, parent, false);
        return new CancellationViewParentHolder(view);
    }
}
