/*
 * Shows a help screen for changing a ticket's date: a header text card, a searchable list of bus
 * operators and a card for asking a question. init puts the three cards into view holders, fills
 * the list from the operators held in infos and filters it as the user types. The toolbar title,
 * the scroll view, the three cards and infos must all be set before init runs.
 */
package cl.recorrido.booking.help.topics.changedate;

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

public class ChangeTicketDateFragment extends BaseFragment {
    public Infos infos;
    String title;

    ParentScrollView scrollView;
    CardView headerCard;
    CardView listCard;
    CardView footerCard;

    private TextViewHolder header;
    private FilteringListViewHolder busOperatorsViewHolder;
    private AskQuestionViewHolder footer;

    public void init() {
        initToolbar(title);

        header = new TextViewHolder(headerCard);
        busOperatorsViewHolder = new FilteringListViewHolder(listCard);
        footer = new AskQuestionViewHolder(footerCard);

        header.text.setText(R.string.change_ticket_date_header);

        busOperatorsViewHolder.operatorList.setHasFixedSize(false);
        busOperatorsViewHolder.operatorList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Links the list to the enclosing ParentScrollView held in scrollView, so that field must
        // already be bound or the list is given null.
        busOperatorsViewHolder.operatorList.setParentListView(scrollView);

        // The operators are copied into a new ArrayList before conversion, so the adapter's data
        // set is built from a separate list rather than the collection infos returns.
        GenericListAdapter adapter = new GenericListAdapter(GenericListAdapter.nameownersToDataSet(new ArrayList(infos.getBusOperators()), 0));
        busOperatorsViewHolder.operatorList.setAdapter(adapter);

        busOperatorsViewHolder.inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change re-runs the adapter's filter with the full current text, not only
                // the characters just typed or deleted.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

}
