/*
 * Shows a list of cancellable bus tickets in one tab of a pager. The list holds either the user's
 * booked trips (when next is set) or the tickets found by an email and ticket-code search. Each
 * booking is turned into one BusScheduleTicket per paid ticket on an outbound or inbound schedule
 * that departs after now; these are sorted, padded with null entries and drawn row by row into a
 * LinearLayout through CancelationTicketsAdapter. Choosing a ticket opens a trip screen with
 * request code 8, and an OK result removes that ticket from this tab and from the sibling tab
 * given to setOtherFragment. The pager fragment must be set before progress can be shown, and the
 * adapter field is nulled whenever the ticket list is rebuilt so the next draw builds a fresh
 * adapter.
 */
package cl.recorrido.booking.help.topics.canceltickets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.help.topics.BookedTicketsListOwner;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.models.help.Tickets;
import cl.recorrido.booking.service.HelpService;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.usertrips.TripFragment;
import cl.recorrido.booking.usertrips.TripFragment_;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Lists;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.Validator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the adapter's cancel listener and as a booked-ticket list owner, so both the adapter and
 * the pager call back into it.
 */
public class CancelTicketsFragment extends BaseFragment implements CancelationTicketsAdapter.CancelListener,BookedTicketsListOwner {
    LinearLayout ticketsListView;
    ScrollView scrollParent;
    private CancelationTicketsAdapter adapter;

    private List<BusScheduleTicket> tickets;
    private CancelTicketsPagerFragment pagerFragment;
    /**
     * True for the upcoming-trips tab; it is also passed to the adapter when the adapter is built.
     */
    private boolean next = false;
    /**
     * Set by a search that finds no booking, or by one that leaves no paid ticket on the search
     * tab; pageChanged, updateTicketsListView and each new search clear it.
     */
    private boolean isNotFound = false;

    public void setPagerFragment(CancelTicketsPagerFragment pagerFragment) {
        this.pagerFragment = pagerFragment;
    }

    public void init() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so coming back from the trip screen or into this tab
        // shows the current bookings.
        createList();
    }

    /**
     * We need to remove the ticket here and also in the other fragment
     * to refresh the lists automatically
     */
    protected void removeFromList(BusScheduleTicket busTicket) {
        // Entries with the same ticket id are dropped from the shown list. Null placeholders fall
        // into the else branch and are kept. For a match, the entry in the owning booking's ticket
        // list is replaced with the passed ticket instance.
        if (tickets != null && busTicket != null) {
            Ticket ticket = busTicket.getTicket();
            List<BusScheduleTicket> newtTickets = new ArrayList<>();

            for (BusScheduleTicket sticket : tickets) {
                if (sticket != null && sticket.getTicket().getId() == ticket.getId()) {
                    BookedTickets bookedTickets = getBookedTicketsByTicket(sticket);
                    List<Ticket> tmpTickets = bookedTickets.getTickets();

                    for (int i = 0; i < tmpTickets.size(); i++) {
                        if (tmpTickets.get(i).getId() == ticket.getId()) {
                            tmpTickets.set(i, ticket);
                            break;
                        }
                    }
                } else {
                    newtTickets.add(sticket);
                }
            }
            tickets = newtTickets;
            // Nulled so getAdapter builds a new adapter over the new list rather than reusing the
            // one bound to the old list.
            adapter = null;
            updateListView();
        }
    }

    /**
     * Built lazily over the current tickets list; callers null the field to force a rebuild after
     * they replace that list.
     */
    private CancelationTicketsAdapter getAdapter() {
        if (adapter == null) {
            adapter = new CancelationTicketsAdapter(getActivity(),
                    R.layout.help_ticket_item, tickets, this, isNext());
        }

        return adapter;
    }

    private void showProgress(boolean show) {
        // Skipped while this tab is not visible, so a hidden tab does not toggle the progress
        // overlay it shares with the other tab.
        if (isVisible()) pagerFragment.visibleProgress(show);
    }

    private void createList() {
        showProgress(true);
        prepareBusScheduleTicketsList();
        adapter = null;
        updateListView();
        showProgress(false);
    }

    private List<BookedTickets> bookedTicketsList;

    /**
     * Never returns null, so the loops work before setBookedTicketsList is called; an empty list
     * yields only the placeholder entries.
     */
    private List<BookedTickets> getBookedTicketsList() {
        if (bookedTicketsList == null) {
            bookedTicketsList = new ArrayList<>();
        }

        return this.bookedTicketsList;
    }

    private void prepareBusScheduleTicketsList() {
        // Taken once so every schedule is compared against the same instant.
        Date currDate = new Date();
        this.tickets = new ArrayList<>();

        for (BookedTickets bookedTickets : getBookedTicketsList()) {
            for (Ticket ticket : bookedTickets.getTickets()) {

                // Any exception, including a departure time that fails to parse, skips the
                // remaining schedule checks for this ticket only, not the whole list.
                try {
                    if (bookedTickets.getOutboundBusSchedule() != null) {
                        BusSchedule busSchedule = bookedTickets.getOutboundBusSchedule();
                        infos.getBusOperatorById(busSchedule.getBusOperatorId());

                        // A ticket is listed under a schedule only when its own schedule id
                        // matches that schedule's id; on a round trip, each ticket appears once
                        // for each leg it matches.
                        if (ticket.isBelongsToBusSchedule(busSchedule.getId())
                                && isUpcomingTrip(currDate, busSchedule, ticket)) {
                            BusScheduleTicket busTicket = new BusScheduleTicket(ticket, busSchedule,
                                    bookedTickets.getCurrency());
                            tickets.add(busTicket);
                        }
                    }

                    if (bookedTickets.getInboundBusSchedule() != null) {
                        BusSchedule busSchedule = bookedTickets.getInboundBusSchedule();
                        infos.getBusOperatorById(busSchedule.getBusOperatorId());

                        if (ticket.isBelongsToBusSchedule(busSchedule.getId())
                                && isUpcomingTrip(currDate, busSchedule, ticket)) {

                            BusScheduleTicket busTicket = new BusScheduleTicket(ticket, busSchedule, bookedTickets.getCurrency());
                            tickets.add(busTicket);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // Sorting happens before the placeholders are added, so the nulls stay at the ends.
        Collections2.sortBusSchedTicketsListByDepartTime(tickets, 1);
        // Placeholder entries around the ticket list
        tickets.add(0, null);
        // With one null in front and two at the end, N tickets give the adapter N + 3 entries.
        tickets.add(null);
        tickets.add(null);
    }

    public void updateListView() {
        // Every row is built up front and added to the LinearLayout inside the ScrollView, so rows
        // are not recycled; the row just added is passed to getView as the convert view.
        if (ticketsListView.getChildCount() > 0) {
            ticketsListView.removeAllViews();
        }
        CancelationTicketsAdapter adapter = getAdapter();
        View view = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            view = adapter.getView(i, view, ticketsListView);
            ticketsListView.addView(view);
        }
    }

    @Override
    public void setBookedTicketsList(List<BookedTickets> bookedTickets) {
        this.bookedTicketsList = bookedTickets;
    }

    /**
     * Returns the first booking that holds a ticket with the same id, or null when none does; both
     * breaks stop at the first hit.
     */
    private BookedTickets getBookedTicketsByTicket(BusScheduleTicket ticket) {
        BookedTickets result = null;

        for (BookedTickets bookedTickets : getBookedTicketsList()) {
            for (Ticket tmp : bookedTickets.getTickets()) {
                if (tmp.getId() == ticket.getTicket().getId()) {
                    result = bookedTickets;
                    break;
                }
            }

            if (result != null) {
                break;
            }
        }

        return result;
    }

    public HelpService helpService;
    public Infos infos;

    /**
     * True only for a paid ticket whose schedule departs strictly after currDate; a departure
     * string that Utils.parseLongDate cannot read throws ParseException to the caller.
     */
    private boolean isUpcomingTrip(Date currDate, BusSchedule bsched, Ticket ticket)
            throws ParseException {
        return ticket.isPayed() && Utils.parseLongDate(bsched
                .getDepartsAt()).after(currDate);
    }

    @Override
    public void cancelTicket(BusScheduleTicket busTicket) {
        // onActivityResult uses request code 8 on the target fragment to recognise the trip
        // screen's answer; the canceled and remind flags are switched off before the trip screen
        // replaces this one.
        TripFragment tripFragment = new TripFragment_();
        tripFragment.setBusScheduleTicket(busTicket);
        tripFragment.setBookedTickets(getBookedTicketsByTicket(busTicket));
        tripFragment.setCanceled(false);
        tripFragment.setAvailableRemind(false);
        tripFragment.setTargetFragment(this, 8);
        replaceRootFragment(tripFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and results are ignored. The returned ticket is removed both here
        // and in the sibling tab, so both lists drop it without a reload.
        if (requestCode == 8
                && resultCode == Activity.RESULT_OK) {
            BusScheduleTicket canceledTicket = (BusScheduleTicket) data.getExtras().get(
                    "busscheduleticket");
            removeFromList(canceledTicket);
            otherFragment.removeFromList(canceledTicket);
        }
    }

    @Override
    public void searchTickets() {
        final EditText editTextEmail = (EditText) getActivity().findViewById(R.id.search_email);
        final EditText editTextTicket = (EditText) getActivity().findViewById(R.id.search_token);
        // Both fields are validated before the results are combined, so each field shows its own
        // error even when the other also fails.
        boolean validEmail = Validator.validateEditText(editTextEmail);
        boolean validTicket = Validator.validateEditText(editTextTicket);

        if (validEmail && validTicket) {
            showProgress(true);

            // The keyboard is hidden from whichever view has focus; when nothing has focus there
            // is nothing to hide.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            loadingTickets(editTextEmail.getText().toString(), editTextTicket.getText().toString());
            Log.d(this.getClass().getName(), "searchTickets searchTickets searchTickets");
        }
    }

    public void pageChanged() {
        // Only the search tab with a pending not-found result redraws. The flag is cleared first,
        // so the redraw happens once per search.
        if (!isNext() && isNotFound) {
            isNotFound = false;
            updateListView();
        }
    }

    public void loadingTickets(String email, String ticket) {
        isNotFound = false;
        // The search call blocks here. A resource_not_found error empties the bookings; any other
        // error keeps the previous bookings, hides progress and shows the message.
        Tickets tickets = helpService.searchTickets(email, ticket);
        if (tickets.hasError()) {
            if ("resource_not_found".equals(tickets.getStatus().getError())) {
                isNotFound = true;
                adapter = null;
                bookedTicketsList = new ArrayList<>();
                updateList();
            } else {
                showProgress(false);
                showError(tickets.getStatus().getMessage());
            }
        } else {
            adapter = null;
            bookedTicketsList = new ArrayList<>(
                    Lists.newArrayList(new BookedTickets[]{tickets.getBooking()}));
            updateList();
        }
        // After the request, the search tab is flagged not-found when no booking has an available
        // paid ticket. For example, a found booking whose tickets are all unpaid sets the flag,
        // and so does an empty list.
        boolean payedTicket = true;
        for (BookedTickets booking : bookedTicketsList) {
            if (booking.isAvailablePayedTicket()) {
                payedTicket = false;
                break;
            }
        }
        if (payedTicket && !isNext()) {
            isNotFound = true;
        }
    }

    public void updateList() {
        if (getActivity() != null) {
            // Skipped once the fragment is detached, because building the adapter needs the
            // activity.
            createList();
            scrollParent.scrollTo(0, 0);
        }
    }

    @Override
    public boolean isNotFound() {
        return isNotFound;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    @Override
    public void updateTicketsListView(boolean removed) {
        // false moves the pager, found through the fragment tagged ACTIVE_FRAGMENT, to page 1;
        // true clears the not-found flag and rebuilds this list.
        if (!removed) {
            ViewPager viewpager = ((CancelTicketsPagerFragment) getBaseActivity().getSupportFragmentManager()
                    .findFragmentByTag("ACTIVE_FRAGMENT")).getViewPager();
            viewpager.setCurrentItem(1);
        } else {
            isNotFound = false;
            createList();
        }
    }

    /**
     * The sibling tab, which receives the same removals after a cancellation.
     */
    private CancelTicketsFragment otherFragment;

    public void setOtherFragment(CancelTicketsFragment searchFragment) {
        this.otherFragment = searchFragment;
    }

}
