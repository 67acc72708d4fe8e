/*
 * Shows a single booked ticket in a vertical list, titled with the schedule's bus operator.
 * setBookedTickets, setTicket and setBusSchedule must be called before the view is built, because
 * init reads all three. init itself is called by the generated TicketFragment_ once the views are
 * bound.
 */
package cl.recorrido.booking.usertickets;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.search.TicketsAdapter;

import java.util.ArrayList;
import java.util.List;

public class TicketFragment extends BaseFragment {

  /**
   * Bound by TicketFragment_ in onViewChanged and cleared in onDestroyView, so it is only usable
   * while the view exists.
   */
  RecyclerView listTickets;

  /**
   * Injected by TicketFragment_ during onCreate.
   */
  public Infos infos;

  private BookedTickets bookedTickets;
  private Ticket ticket;
  private BusSchedule busSchedule;

  /**
   * Wraps the ticket in a one-element list because TicketsAdapter takes a list; bookedTickets
   * supplies the currency and is also passed to the adapter itself.
   */
  @Override
  protected void init(){

    initToolbar(busSchedule.getBusOperator());

    List<BusScheduleTicket> busScheduleTicketList = new ArrayList<>();
    busScheduleTicketList.add(new BusScheduleTicket(ticket, busSchedule, bookedTickets.getCurrency()));

    // Tells RecyclerView that adapter changes may alter its size, so it does not skip relayout.
    listTickets.setHasFixedSize(false);
    RecyclerView.LayoutManager layoutManager
            = new LinearLayoutManager(getActivity());
    listTickets.setLayoutManager(layoutManager);

    TicketsAdapter adapter =
            new TicketsAdapter(bookedTickets, busScheduleTicketList, getActivity());
    listTickets.setAdapter(adapter);
  }

  public void setBookedTickets(BookedTickets bookedTickets) {
    this.bookedTickets = bookedTickets;
  }

  public void setTicket(Ticket ticket) {
    this.ticket = ticket;
  }

  public void setBusSchedule(BusSchedule busSchedule) {
    this.busSchedule = busSchedule;
  }

  private final String TAG = getClass().getName();

}
