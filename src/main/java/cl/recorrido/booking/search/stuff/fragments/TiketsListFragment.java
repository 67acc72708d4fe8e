/*
 * Shows a list of bus schedule tickets in a RecyclerView, under a toolbar named after the operator
 * of the first ticket. setShTiketsList and setBookedTickets must both be called before the view is
 * bound, because init hands them to TicketsAdapter only once.
 */
package cl.recorrido.booking.search.stuff.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.search.TicketsAdapter;
import cl.recorrido.booking.usertickets.BusScheduleTicket;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.tickets_list_fr)
public class TiketsListFragment extends BaseFragment {
    private List<BusScheduleTicket> shTiketsList;
    private BookedTickets bookedTickets;

    @ViewById(R.id.listTickets)
    public RecyclerView ticketsList;

    @AfterViews
    public void init() {
        // The ticket list must be set and non-empty here, because the toolbar title comes from
        // element 0.
        initToolbar(this.shTiketsList.get(0).getBusSchedule().getBusOperator());
        // Declares that content changes may alter the list's size, so RecyclerView re-measures
        // instead of assuming a fixed size.
        this.ticketsList.setHasFixedSize(false);
        this.ticketsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the activity as context, so this runs only while the fragment is
        // attached.
        TicketsAdapter shAdapter = new TicketsAdapter(this.bookedTickets, this.shTiketsList, getActivity());
        this.ticketsList.setAdapter(shAdapter);
    }

    public void setBookedTickets(BookedTickets bookedTickets) {
        this.bookedTickets = bookedTickets;
    }

    public void setShTiketsList(List<BusScheduleTicket> ticketsList) {
        this.shTiketsList = ticketsList;
    }

    @Override
    public String getBackstackPoint() {
        // Constant key identifying this screen as a back stack point.
        return "backstack_result_fragment";
    }
}
