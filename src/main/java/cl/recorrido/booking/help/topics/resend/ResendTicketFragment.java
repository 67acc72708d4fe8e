/*
 * Lists the signed-in user's paid tickets whose trip has not yet arrived and lets the user ask for
 * the ticket email to be sent again. Bookings arrive through setBookedTicketsList or, in
 * updateTickets, from the server by way of the local database; createList turns them into one
 * entry per matching ticket and schedule, sorted, and hands them to ResendTicketsAdapter. The
 * adapter calls back resendTicket, which finds the owning booking and sends the request through
 * helpService. bookedTicketsList must be set before init whenever a session is active.
 */
package cl.recorrido.booking.help.topics.resend;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.help.topics.BookedTicketsListOwner;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.models.booking.UserBookings;
import cl.recorrido.booking.models.help.ResendTicketEmail;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.service.HelpService;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.VerticalSpaceLastItemDecoration;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResendTicketFragment extends BaseFragment implements BookedTicketsListOwner, ResendTicketsAdapter.ResendListener {
    RecyclerView list;
    FrameLayout progressBar;
    
    public DatabaseHelper dbHelper;
    public HelpService helpService;
    public AuthentificationSetvice authService;
    public Infos infos;

    String title;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private List<BookedTickets> bookedTicketsList;
    /**
     * Entries built by prepareBusScheduleTicketsList, with a null at each end in addition to the
     * real tickets.
     */
    private List<BusScheduleTicket> tickets;

    public void init() {
        initToolbar(title);

        list.setHasFixedSize(false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new VerticalSpaceLastItemDecoration(getResources().getDimensionPixelSize(R.dimen.padding_bigger)));
        createList();
    }

    protected void createList() {
        prepareBusScheduleTicketsList();
        adapter = new ResendTicketsAdapter(tickets, getActivity(), this);
        list.setAdapter(adapter);
    }

    @Override
    public void setBookedTicketsList(List<BookedTickets> bookedTicketsList) {
        this.bookedTicketsList = bookedTicketsList;
    }

    private void prepareBusScheduleTicketsList() {
        Date now = new Date();
        tickets = new ArrayList();
        // Without an active registered-user session no tickets are listed, and the list then holds
        // only the two null entries.
        if (isSessionActive()) {
            for (BookedTickets bookedTickets : bookedTicketsList) {
                for (Ticket ticket : bookedTickets.getTickets()) {
                    BusSchedule bs;
                    // A ticket is checked against both legs, so it yields up to two entries if it
                    // belongs to both; an exception on either leg, such as an arrival date that
                    // fails to parse, skips the rest of this ticket, while an outbound entry
                    // already added stays in the list.
                    try {
                        if (bookedTickets.getOutboundBusSchedule() != null) {
                            bs = bookedTickets.getOutboundBusSchedule();
                            infos.getBusOperatorById(bs.getBusOperatorId());
                            if (ticket.isBelongsToBusSchedule(bs.getId()) && isUpcomingTrip(now, bs, ticket)) {
                                BusScheduleTicket busScheduleTicket = new BusScheduleTicket(ticket, bs, bookedTickets.getCurrency());
                                tickets.add(busScheduleTicket);
                            }
                        }

                        if (bookedTickets.getInboundBusSchedule() != null) {
                            bs = bookedTickets.getInboundBusSchedule();
                            infos.getBusOperatorById(bs.getBusOperatorId());
                            if (ticket.isBelongsToBusSchedule(bs.getId()) && isUpcomingTrip(now, bs, ticket)) {
                                BusScheduleTicket busScheduleTicket = new BusScheduleTicket(ticket, bs, bookedTickets.getCurrency());
                                tickets.add(busScheduleTicket);
                            }
                        }
                    } catch (Exception e) {
                        // Tickets whose schedule cannot be read are skipped
                    }
                }
            }

            // Sorted before the null entries are inserted, so they stay at the two ends.
            Collections2.sortBusSchedTicketsListByDepartTime(tickets, 1);
        }
        // Placeholder entries at both ends of the list
        tickets.add(0, null);
        tickets.add(null);
    }

    private boolean isUpcomingTrip(Date date, BusSchedule bs, Ticket ticket) throws ParseException {
        // A ticket counts only when paid and its parsed arrival time is strictly after now; a paid
        // ticket that arrived one minute ago is left out, as is an unpaid one arriving tomorrow.
        return ticket.isPayed() && Utils.parseLongDate(bs.getArrivesAtSafe()).after(date);
    }

    @Override
    public void resendTicket(BusScheduleTicket busScheduleTicket) {
        visibleProgress(true);
        BookedTickets bookedTickets = getBookedTicketsByTicket(busScheduleTicket);
        // The email goes to the buyer address stored on the booking, which the request identifies
        // by the booking token.
        ResendTicketEmail result = helpService.resendEmail(bookedTickets.getBuyer().getEmail(), bookedTickets.getToken());
        visibleProgress(false);
        if (result.hasError()) {
            showError(result.getStatus().getMessage());
        } else {
            getBaseActivity().showDialog(R.string.resend_email_has_been_send_msg, R.string.action_ok);
        }

    }

    @Override
    public boolean isSessionActive() {
        return apiService.isSessionActive() && authService.isRegisteredUserSession();
    }

    private BookedTickets getBookedTicketsByTicket(BusScheduleTicket busScheduleTicket) {
        BookedTickets bookedTickets = null;
        for (BookedTickets bookedTickets1 : bookedTicketsList) {
            for (Ticket ticket1 : bookedTickets1.getTickets()) {
                // Matches by ticket id; the inner break plus the check below return the first
                // booking containing the ticket, and null comes back if none does.
                if (ticket1.getId() == busScheduleTicket.getTicket().getId()) {
                    bookedTickets = bookedTickets1;
                    break;
                }
            }
            if (bookedTickets != null) {
                return bookedTickets;
            }
        }
        return bookedTickets;
    }

    public void updateTickets() {
        visibleProgress(true);
        updateUserBookings();
        // Bookings are read back from the database after the server update, so the list shows the
        // stored bookings even when the update was skipped offline or failed.
        bookedTicketsList = dbHelper.bookings.getAllEntries();
        visibleProgress(false);
        createList();
    }

    protected void visibleProgress(boolean flag) {
        // Progress changes are ignored while the fragment is not visible.
        if (isVisible()) {
            progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateUserBookings() {
        // The request is made only when online with a registered-user session; otherwise the
        // database is left as it is.
        if (Utils.isOnline() && apiService.isSessionActive() && authService.isRegisteredUserSession()) {
            UserBookings result = apiService.doGet(UserBookings.class);
            if (!result.hasError()) {
                for (BookedTickets bookedTickets : result.getBookings()) {
                    // Each returned booking is written with updateEntry; bookings missing from the
                    // response are not removed here.
                    dbHelper.bookings.updateEntry(bookedTickets);
                }
            } else {
                showError(result.getStatus().getError());
            }

        }
    }
}
