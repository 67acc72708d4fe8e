/*
 * Callback contract for components that receive a list of booked tickets.
 */
package cl.recorrido.booking.help.topics;

import cl.recorrido.booking.models.booking.BookedTickets;

import java.util.List;

public interface BookedTicketsListOwner {

    void setBookedTicketsList(List<BookedTickets> bookedTickets);
}
