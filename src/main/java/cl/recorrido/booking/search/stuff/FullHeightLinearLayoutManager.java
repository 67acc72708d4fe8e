package cl.recorrido.booking.search.stuff;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * For a RecyclerView inside a scroll view: the list is auto-measured, which under the scroll
 * view's unbounded height lays out every row, so it is as tall as its content; the scroll view
 * around it does the scrolling.
 */
public class FullHeightLinearLayoutManager extends LinearLayoutManager {

    public FullHeightLinearLayoutManager(RecyclerView view, int orientation, boolean reverseLayout) {
        super(view.getContext(), orientation, reverseLayout);
        view.setNestedScrollingEnabled(false);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
