/*
 * Non-recycling list: for each PassengerAdapter item it creates one view holder, wraps its view in
 * a FrameLayout and stacks the wrappers vertically, keeping the holders by position. An observer
 * registered on the adapter rebinds the existing holders on change notifications. Rows are created
 * or removed only when setAdapter receives a different adapter.
 */
package cl.recorrido.booking.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.search.stuff.PassengerAdapter;

import java.util.ArrayList;

public class FixedListView extends LinearLayout {
    /**
     * Index i holds the holder bound to adapter position i, parallel to the child wrappers.
     */
    private ArrayList<RecyclerView.ViewHolder> holders;
    private PassengerAdapter adapter;

    public FixedListView(Context context) {
        super(context);
        init();
    }

    public FixedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        holders = new ArrayList<>();
        setOrientation(VERTICAL);
        setSaveEnabled(false);
    }

    /**
     * Passing the current adapter again does nothing. A different adapter takes over the observer
     * and has every row rebuilt, and it must not be null, since the observer is registered on it.
     */
    public void setAdapter(PassengerAdapter adapter) {
        if (this.adapter != adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterAdapterDataObserver(observer);
            }
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(observer);
            removePreviousChildren();
            addChildrenFromAdapter();
        }
    }

    public PassengerAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView.ViewHolder findViewHolderForAdapterPosition(int position) {
        return holders.get(position);
    }

    private void removePreviousChildren() {
        this.removeAllViews();
        holders.clear();
    }

    private void addChildrenFromAdapter() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewGroup viewGroup = new FrameLayout(getContext());
            viewGroup.setSaveEnabled(false);
            // Each row inflates the same layout, so ids repeat across rows. Disabling saving from
            // the parent keeps these rows out of the id-keyed state save and restore.
            viewGroup.setSaveFromParentEnabled(false);
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(viewGroup, 0);
            viewGroup.addView(holder.itemView);
            addView(viewGroup, i);
            holders.add(i, holder);
            adapter.onBindViewHolder(holder, i);
        }
    }

    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            // Looks holders up by position for the adapter's current count, so it relies on that
            // count matching the rows built in setAdapter.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                adapter.onBindViewHolder(findViewHolderForAdapterPosition(i), i);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            // Range notifications rebind every row, not just the given range.
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            onChanged();
        }
    };
}
