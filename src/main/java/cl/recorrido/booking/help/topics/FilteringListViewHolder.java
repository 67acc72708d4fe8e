/*
 * Holds one filterable list row: a header, a search input and a nested ChildRecyclerView for the
 * entries, each found by id once at construction.
 */
package cl.recorrido.booking.help.topics;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.help.topics.ui.ChildRecyclerView;

public class FilteringListViewHolder extends RecyclerView.ViewHolder {

    public TextView headerText;

    public ChildRecyclerView operatorList;

    public EditText inputSearch;

    public FilteringListViewHolder(View view) {
        super(view);
        // These casts fail at construction if the layout puts another view type under these ids.
        this.headerText = (TextView) view.findViewById(R.id.list_header);
        this.operatorList = (ChildRecyclerView) view.findViewById(R.id.data_list);
        this.inputSearch = (EditText) view.findViewById(R.id.input_search);
    }
}
