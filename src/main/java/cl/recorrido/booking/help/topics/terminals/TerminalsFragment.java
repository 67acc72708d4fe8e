/*
 * Builds the help screen for bus terminals: a header card, a searchable expandable list of cities
 * and their terminals, and a footer card. The card views, the scroll view and infos must already
 * be assigned when init() runs. init() wraps each card in its view holder and sets the header
 * texts. It then turns the city terminals into sorted data sets for a GenericListAdapter and
 * attaches a text watcher, so each edit of the search field filters the list by name prefix.
 */
package cl.recorrido.booking.help.topics.terminals;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.help.topics.AskQuestionViewHolder;
import cl.recorrido.booking.help.topics.FilteringListViewHolder;
import cl.recorrido.booking.help.topics.TextViewHolder;
import cl.recorrido.booking.help.topics.ui.GenericDataSet;
import cl.recorrido.booking.help.topics.ui.GenericListAdapter;
import cl.recorrido.booking.help.topics.ui.ParentScrollView;
import cl.recorrido.booking.models.Infos;

import java.util.ArrayList;

public class TerminalsFragment extends BaseFragment {

    String title;

    public Infos infos;

    CardView headerCard;

    CardView listCard;

    ParentScrollView scrollView;

    CardView footerCard;

   private TextViewHolder header;
    private FilteringListViewHolder busOperatorsViewHolder;
   private AskQuestionViewHolder footer;

    public void init() {
        initToolbar(title);

       header = new TextViewHolder(headerCard);
       busOperatorsViewHolder = new FilteringListViewHolder(listCard);
       footer = new AskQuestionViewHolder(footerCard);

       header.text.setText(R.string.help_terminals_header);
       busOperatorsViewHolder.headerText.setText(R.string.help_terminals_header2);

       busOperatorsViewHolder.operatorList.setHasFixedSize(false);
       busOperatorsViewHolder.operatorList.setLayoutManager(new LinearLayoutManager(getActivity()));

       // Gives the inner list the outer scroll view so that, while a finger is down on the list,
       // the page stops taking the drag and the list scrolls instead.
       busOperatorsViewHolder.operatorList.setParentListView(scrollView);

       // new ArrayList copies the terminals, so the in-place sort done by nameownersToDataSet
       // leaves infos' own list untouched; the raw type lets the city terminals pass as NameOwner
       // entries. The adapter is final so the watcher below can capture it.
       final GenericListAdapter adapter = new GenericListAdapter(GenericListAdapter.nameownersToDataSet(new ArrayList(infos.getCityTerminals()), GenericDataSet.TERMINALS_TYPE));
       busOperatorsViewHolder.operatorList.setAdapter(adapter);
       busOperatorsViewHolder.inputSearch.addTextChangedListener(new TextWatcher() {

           @Override
           public void onTextChanged(CharSequence s, int start, int before,int count) {
               // Filtering runs off the UI thread and publishes later; an empty field brings back
               // every city.
               adapter.getFilter().filter(s);
           }

           @Override
           public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}

           @Override
           public void afterTextChanged(Editable arg0) {}
       });
    }
}
