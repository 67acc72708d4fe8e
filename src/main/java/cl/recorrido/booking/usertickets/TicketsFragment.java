/*
 * Lists the user's upcoming, paid e-tickets, read from the local bookings table. init sets up the
 * recycler with an empty adapter and calls loadBookedTickets, which reads every booking and
 * rebuilds the list in showTickets. There each ticket is matched to the outbound and inbound
 * schedules it belongs to, filtered, sorted by departure time and has its QR image preloaded.
 * Tapping a row opens a detail fragment with the ticket, its schedule and its booking. dbHelper,
 * infos, cachedDataProvider and ticketsList must be set before init runs.
 */
package cl.recorrido.booking.usertickets;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.models.booking.TicketQRCode;
import cl.recorrido.booking.usertrips.TripEventsListener;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TicketsFragment
  extends BaseFragment
  implements TripEventsListener
{

  private TicketsRecyclerAdapter adapter;
  public DatabaseHelper dbHelper;
  public Infos infos;
  public CachedDataProvider cachedDataProvider;
  RecyclerView ticketsList;
  private List<BookedTickets> bookedTicketsList;

  protected void init(){
    ticketsList.setHasFixedSize(false);
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    ticketsList.setLayoutManager(llm);
    // The empty adapter is a placeholder that showTickets replaces.
    ticketsList.setAdapter(new TicketsRecyclerAdapter(new ArrayList<BusScheduleTicket>(), this));
    loadBookedTickets();
  }

  public void loadBookedTickets(){
    // Runs on the calling thread; onItemClick also searches this list, so it has to be loaded
    // before a row is tapped.
    bookedTicketsList = dbHelper.bookings.getAllEntries();
    showTickets();
  }

  protected void showTickets(){

    // A single current time is used for the whole pass, so every ticket is compared against the
    // same instant.
    Date currDate = new Date();
    List<BusScheduleTicket> schedulesTickets = new ArrayList<>();
    for(BookedTickets tickets: this.bookedTicketsList){
      // A ticket can give two rows, one per direction, when isBelongsToBusSchedule matches both
      // schedule ids.
      for(Ticket t: tickets.getTickets()){
        try {
          if(tickets.getOutboundBusSchedule()!=null){
            BusSchedule schedule = tickets.getOutboundBusSchedule();
            // A null operator throws here; the catch below then skips the rest of this ticket.
            BusOperator operator = infos.getBusOperatorById(schedule.getBusOperatorId());
            if(operator.isAllowsETicketing() && t.isBelongsToBusSchedule(schedule.getId()) && isUpcomingTrip(currDate, schedule,t)) {
              BusScheduleTicket scheduleTicket =
                      new BusScheduleTicket(t, schedule, operator.getImages(), operator.getIcons(),tickets.getCurrency());
              schedulesTickets.add(scheduleTicket);
              // The QR image is cached with the ticket's creation time passed as validDate.
              preloadQRCode(scheduleTicket.generateQRCode(), Utils.parseLongDate(t.getCreatedAt()));
            }

          }
          if(tickets.getInboundBusSchedule()!=null){
            BusSchedule schedule = tickets.getInboundBusSchedule();
            BusOperator operator = infos.getBusOperatorById(schedule.getBusOperatorId());
            if(operator.isAllowsETicketing() && t.isBelongsToBusSchedule(schedule.getId()) && isUpcomingTrip(currDate, schedule,t)) {
              BusScheduleTicket scheduleTicket =
                      new BusScheduleTicket(t, schedule, operator.getImages(), operator.getIcons(),tickets.getCurrency());
              schedulesTickets.add(scheduleTicket);
              preloadQRCode(scheduleTicket.generateQRCode(), Utils.parseLongDate(t.getCreatedAt()));
            }

          }
        } catch (Exception e) {
          // A failure, such as an unparsable date, skips only this ticket; its outbound row stays
          // in the list if only the inbound branch failed.
          Log.e(getClass().getName() , "Can't process ticket date ", e);
        }
      }
    }

    // Sort trips by depart time.
    Collections2.sortBusSchedTicketsListByDepartTime(schedulesTickets, 1);
    // Show the upcoming tickets in the recycler
    adapter = new TicketsRecyclerAdapter(schedulesTickets, this);
    // The view may be null when the list is rebuilt, so only the adapter field is updated then.
    if (this.ticketsList!=null) this.ticketsList.setAdapter(adapter);

    visibleProgress(false);
  }

  private boolean isUpcomingTrip(Date currDate, BusSchedule schedule, Ticket t) throws ParseException {
    // A trip counts as upcoming until it arrives, so one in progress is still listed. For example,
    // a trip leaving at 10:00 and arriving at 14:00, checked at 12:00, is shown.
    return t.isPayed() && Utils.parseLongDate(schedule.getArrivesAtSafe()).after(currDate);
  }

  protected void preloadQRCode(TicketQRCode qrCode, Date validDate){
    cachedDataProvider.preLoadImage(Utils.prepareTicketQRCodeUrl(qrCode),  validDate);
  }

  @Override
  public String getFragmentBackstack() {
    return "backstack_none";
  }

  @Override
  public void onItemClick(BusScheduleTicket ticket) {
    // A null row is ignored, so nothing is opened.
    if (ticket!=null){
      TicketFragment ticketFragment = new TicketFragment_();
      ticketFragment.setTicket(ticket.getTicket());
      ticketFragment.setBusSchedule(ticket.getBusSchedule());

      BookedTickets bookedTickets = null;
      // Finds the booking that contains the tapped ticket by id; if none matches, the detail
      // fragment gets null.
      for (BookedTickets bookingTicket: bookedTicketsList){
        for (Ticket ticket1 : bookingTicket.getTickets()){
          if(ticket1.getId() == ticket.getTicket().getId()){
            bookedTickets = bookingTicket;
            break;
          }
        }
        if(bookedTickets!=null)
          break;
      }
      ticketFragment.setBookedTickets(bookedTickets);
      replaceRootFragment(ticketFragment);
    }
  }

  @Override
  public void onItemDelete(BusScheduleTicket ticket) {
  }

  @Override
  public void onReviewClick(BusScheduleTicket ticket) {
  }

  protected void visibleProgress(boolean visible){
    // Forwards only while this fragment is visible; the host must be a TicketsAct or the cast
    // throws.
    if(isVisible()){
      ((TicketsAct) getActivity()).visibleProgress(visible);
    }
  }

  @Override
  public boolean isDrawerUsed() {
    return true;
  }
}
