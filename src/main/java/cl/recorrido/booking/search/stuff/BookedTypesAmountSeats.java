/*
 * Holds the seat numbers booked in one seat class, together with that class's star count as a
 * string. It also turns those numbers into display text. Numbers come in through addNumber from
 * hyphenated identifiers, and getNumbersString sorts and formats them for the booking seats list.
 */
package cl.recorrido.booking.search.stuff;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BookedTypesAmountSeats {

    private List<String> numbers;
    private String seatKlassStars;

    public BookedTypesAmountSeats(List<String> numbers, String seatKlassStars) {
        this.numbers = numbers;
        this.seatKlassStars = seatKlassStars;
    }

    /**
     * Creates an empty list on first access when none was given, so callers such as addNumber and
     * the adapter never get null.
     */
    public List<String> getNumbers() {
        if (numbers == null) {
            numbers = new ArrayList<String>();
        }
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }

    public String getSeatKlassStars() {
        return seatKlassStars;
    }

    public void setSeatKlassStars(String seatKlassStars) {
        this.seatKlassStars = seatKlassStars;
    }

    /**
     * Keeps only the part after the first hyphen, so "A-12" adds "12" and "1-2-3" adds "2". Input
     * with no hyphen throws ArrayIndexOutOfBoundsException.
     */
    public void addNumber(String n) {
        String[] split = n.split("-");
        String splited = split[1];
        getNumbers().add(splited);
    }

    public String getNumbersString() {
        StringBuffer result = new StringBuffer();
        List<String> ns = getNumbers();
        // Sorts the stored list itself. When both values parse as integers they compare
        // numerically, so "10", "9", "2" become 2, 9, 10. Otherwise they fall back to plain string
        // order.
        Collections.sort(ns, new Comparator<String>() {
            public int compare(String object1, String object2) {
                try {
                    Integer int1 = Integer.valueOf(object1);
                    Integer int2 = Integer.valueOf(object2);
                    return int1.compareTo(int2);
                } catch (Exception e) {
                    return object1.compareTo(object2);
                }
            }
        });
        // Formats each number through the seat_number string resource and joins the results with
        // single spaces, with no space after the last one. An empty list yields "".
        for (Iterator<String> iterator = ns.iterator(); iterator.hasNext(); ) {
            result.append(RecorridoApp.getInstance().getResources().getString(R.string.seat_number, iterator.next()));
            if (iterator.hasNext()) {
                result.append(" ");
            }
        }
        return result.toString();
    }

}
