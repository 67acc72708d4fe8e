/*
 * Carries one list change for a trips tab: a list type, the affected entry, and an action that is
 * REMOVE or ADD.
 */
package cl.recorrido.booking.usertrips;

import cl.recorrido.booking.usertickets.BusScheduleTicket;

public class UpdateList {

    public final static int REMOVE = 0;
    public final static int ADD = 1;

    private int listType;
    private BusScheduleTicket bshTicket;
    /**
     * Defaults to REMOVE when the two-argument constructor is used.
     */
    private int type = 0;

    public UpdateList(int listType, BusScheduleTicket bshTicket) {
        this.listType = listType;
        this.bshTicket = bshTicket;
    }

    public UpdateList(int listType, BusScheduleTicket bshTicket, int type) {
        this.listType = listType;
        this.bshTicket = bshTicket;
        this.type = type;
    }


    public int getListType() {
        return listType;
    }

    public BusScheduleTicket getBshTicket() {
        return bshTicket;
    }

    public int getType() {
        return type;
    }
}
