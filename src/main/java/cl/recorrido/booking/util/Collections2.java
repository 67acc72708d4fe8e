package cl.recorrido.booking.util;

import android.util.Log;

import cl.recorrido.booking.usertickets.BusScheduleTicket;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Collections2 {

    /**
     * Returns a new collection with the elements the predicate applies to, in their order.
     */
    public static <T> Collection<T> filter(Collection<T> unfiltered, Predicate<? super T> predicate) {
        List<T> filtered = new ArrayList<T>();
        for (T element : unfiltered) {
            if (predicate.apply(element)) {
                filtered.add(element);
            }
        }
        return filtered;
    }

    /**
     * Joins what the callable returns for each element with ", ". A null list gives "null".
     */
    public static <T> String joinList(List<T> list, Callable<T, String> callable) {
        if (list == null) {
            return "null";
        }
        StringBuilder joined = new StringBuilder();
        for (T element : list) {
            if (joined.length() > 0) {
                joined.append(", ");
            }
            joined.append(callable.call(element));
        }
        return joined.toString();
    }

    /**
     * Sorts in place by departure: direction 1 is ascending, -1 descending. Schedules whose date
     * cannot be read go last.
     */
    public static void sortBusSchedTicketsListByDepartTime(List<BusScheduleTicket> list, final int direction) {
        Collections.sort(list, new Comparator<BusScheduleTicket>() {
            @Override
            public int compare(BusScheduleTicket t1, BusScheduleTicket t2) {
                Date d1 = departure(t1);
                Date d2 = departure(t2);
                if (d1 == null || d2 == null) {
                    return d1 == null ? (d2 == null ? 0 : 1) : -1;
                }
                return direction * d1.compareTo(d2);
            }
        });
    }

    private static Date departure(BusScheduleTicket ticket) {
        try {
            return Utils.parseLongDate(ticket.getBusSchedule().getDepartsAt());
        } catch (ParseException | RuntimeException e) {
            Log.e(Collections2.class.getName(), "Can't read departure date", e);
            return null;
        }
    }
}
