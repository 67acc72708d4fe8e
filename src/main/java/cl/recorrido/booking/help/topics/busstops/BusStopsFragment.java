/*
 * Shows the bus stops help page: a text header, a searchable list of bus operators and a footer
 * for asking a question, each on its own card. init sets the toolbar title and wraps each card in
 * a view holder. It then fills the list from infos and connects the search field to the adapter's
 * filter. The subclass sets the cards, scroll view, title and infos before calling init.
 */
package cl.recorrido.booking.help.topics.busstops;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.help.topics.AskQuestionViewHolder;
import cl.recorrido.booking.help.topics.FilteringListViewHolder;
import cl.recorrido.booking.help.topics.TextViewHolder;
import cl.recorrido.booking.help.topics.ui.GenericListAdapter;
import cl.recorrido.booking.help.topics.ui.ParentScrollView;
import cl.recorrido.booking.models.Infos;

import java.util.ArrayList;

public class BusStopsFragment extends BaseFragment {

    private TextViewHolder header;
    private FilteringListViewHolder busOperatorsViewHolder;
    private AskQuestionViewHolder footer;

    ParentScrollView scrollView;
    CardView headerCard;
    CardView listCard;
    CardView footerCard;

    String title;
    public Infos infos;

    public void init() {
        initToolbar(title);

        // The holders are created anew on every init call, so they always wrap the cards of the
        // current view.
        header = new TextViewHolder(headerCard);
        busOperatorsViewHolder = new FilteringListViewHolder (listCard);
        footer = new AskQuestionViewHolder(footerCard);

        header.text.setText(R.string.help_bus_stops_header);
        busOperatorsViewHolder.headerText.setText(R.string.help_bus_stops_header2);
        busOperatorsViewHolder.operatorList.setHasFixedSize(false);
        busOperatorsViewHolder.operatorList.setLayoutManager(
            new LinearLayoutManager(getActivity())
        );
        busOperatorsViewHolder.operatorList.setParentListView(scrollView);
        // Copies infos.getBusOperators() into a new list before building the data set. Both infos
        // and its operator collection must be non-null, because the ArrayList constructor throws
        // on null.
        final GenericListAdapter adapter = new GenericListAdapter(
                GenericListAdapter.nameownersToDataSet(new ArrayList<>(infos.getBusOperators()), 1)
        );
        busOperatorsViewHolder.operatorList.setAdapter(adapter);
        busOperatorsViewHolder.inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change filters the adapter again with the full current search text.
                // The before and after callbacks do nothing.
                adapter.getFilter().filter(s);
            }
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}
        });
    }
}
