package cl.recorrido.booking.util.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups, each a top-level row followed, while the group is expanded, by one row per
 * child. Tapping a top-level row expands or collapses its group.
 */
public abstract class TwoLevelExpandableAdapter<T extends TwoLevelExpandableAdapter.DataSet> extends RecyclerView.Adapter<ViewHolderWithSetter> {

    /**
     * A group: the top-level data and its children.
     */
    public interface DataSet<P, C> {
        P getData();

        List<C> getChildren();
    }

    private static final int TYPE_TOP_LEVEL = 0;
    private static final int TYPE_SECOND_LEVEL = 1;

    private List<T> data;
    private List<Boolean> expanded;

    public TwoLevelExpandableAdapter(List<T> data) {
        this(data, null);
    }

    /**
     * expandedState gives, index for index with data, the groups shown expanded; missing entries
     * are collapsed.
     */
    public TwoLevelExpandableAdapter(List<T> data, List<Boolean> expandedState) {
        initialData(data, expandedState);
    }

    /**
     * Replaces the groups; all of them start collapsed.
     */
    public void initialData(List<T> data) {
        initialData(data, null);
    }

    private void initialData(List<T> data, List<Boolean> expandedState) {
        this.data = data != null ? data : new ArrayList<T>();
        this.expanded = new ArrayList<Boolean>();
        for (int i = 0; i < this.data.size(); i++) {
            this.expanded.add(expandedState != null && i < expandedState.size() && Boolean.TRUE.equals(expandedState.get(i)));
        }
    }

    /**
     * Whether each group is expanded, index for index with the data.
     */
    public List<Boolean> getExpandState() {
        return new ArrayList<Boolean>(expanded);
    }

    public abstract ViewHolderWithSetter getTopLevelViewHolder(ViewGroup parent);

    public abstract ViewHolderWithSetter getSecondLevelViewHolder(ViewGroup parent);

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            count += 1 + (expanded.get(i) ? children(i).size() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_TOP_LEVEL : TYPE_SECOND_LEVEL;
    }

    @Override
    public ViewHolderWithSetter onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_TOP_LEVEL ? getTopLevelViewHolder(parent) : getSecondLevelViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final ViewHolderWithSetter holder, int position) {
        int[] location = locate(position);
        final int group = location[0];
        if (location[1] < 0) {
            holder.setItem(data.get(group).getData(), expanded.get(group));
            holder.setExpandOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggle(group);
                }
            });
        } else {
            holder.setItem(children(group).get(location[1]), true);
        }
    }

    /**
     * Expands a collapsed group or collapses an expanded one.
     */
    public void toggle(int group) {
        int start = 0;
        for (int i = 0; i < group; i++) {
            start += 1 + (expanded.get(i) ? children(i).size() : 0);
        }
        int childCount = children(group).size();
        boolean expand = !expanded.get(group);
        expanded.set(group, expand);
        notifyItemChanged(start);
        if (expand) {
            notifyItemRangeInserted(start + 1, childCount);
        } else {
            notifyItemRangeRemoved(start + 1, childCount);
        }
    }

    /**
     * The group of a row and the child's index in it, -1 for the group's own row.
     */
    private int[] locate(int position) {
        int row = 0;
        for (int i = 0; i < data.size(); i++) {
            if (position == row) {
                return new int[]{i, -1};
            }
            row++;
            int childCount = expanded.get(i) ? children(i).size() : 0;
            if (position < row + childCount) {
                return new int[]{i, position - row};
            }
            row += childCount;
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    private List<?> children(int group) {
        List<?> children = data.get(group).getChildren();
        return children != null ? children : new ArrayList<Object>();
    }
}
