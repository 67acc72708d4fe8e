/*
 * Callbacks for delete, open and review actions on a BusScheduleTicket row.
 */
package cl.recorrido.booking.usertrips;

import cl.recorrido.booking.usertickets.BusScheduleTicket;

public interface TripEventsListener {

    void onItemDelete(BusScheduleTicket ticket);
    void onItemClick(BusScheduleTicket ticket);
    void onReviewClick(BusScheduleTicket ticket);
}
