/*
 * Shows a summary of the seats booked for one travel direction. The summary covers operator name
 * and rating stars, departure and arrival times, terminals, travel duration, the number of seats,
 * the total price and a list of seat numbers grouped by seat class. init first keeps only the
 * seats of this fragment's direction, sorted by number, and then fills the views from the operator
 * and search result supplied through the setters. refreshTotalPayText can run again later to show
 * the total in another currency. The terminal setters overwrite the texts that fillDescription
 * set.
 */
package cl.recorrido.booking.search.stuff.fragments;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.models.booking.BookedSeat;
import cl.recorrido.booking.models.booking.BookedSeats;
import cl.recorrido.booking.search.stuff.BookeSeatsAdapter;
import cl.recorrido.booking.search.stuff.BookedTypesAmountSeats;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Predicate;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookingSeatsDescriptionFragment extends Fragment {

    public ListView fromSeatsList;
    public TextView fromBusperator;
    public TextView fromDepartureTime;
    public TextView fromArrivalTime;
    public TextView fromTerminalDeparture;
    public TextView fromTerminalArrival;
    public TextView fromDuration;
    public ImageView rating1;
    public ImageView rating2;
    public ImageView rating3;
    public ImageView rating4;
    public ImageView rating5;
    public TextView fromPersonsTotalPay;
    public TextView fromSeatsSelected;
    public TextView fromTotalPay;
    private String direction;
    private SearchResultItem searchResultItem;
    private BookedSeats seats;
    private boolean areaVisible;
    private BusOperator operator;
    /**
     * The direction's seats in number order; filled by init and reused by every later total
     * refresh.
     */
    private List<BookedSeat> seatsList;
    private String currency;

    protected void init() {
        // Must run before fillDescription, which counts, groups and prices seatsList.
        filterSeats();
        fillDescription();
    }

    private void filterSeats() {
        Collection<BookedSeat> filtered = Collections2.filter(seats.getSeats(), new Predicate<BookedSeat>() {
            @Override
            public boolean apply(BookedSeat bookedSeat) {
                return Strings.equals(bookedSeat.getDirection(), direction);
            }
        });
        seatsList = new ArrayList<BookedSeat>(filtered);
        // Sorting here makes the seat numbers within each class group come out in ascending order.
        Collections.sort(seatsList, new Comparator<BookedSeat>() {
            @Override
            public int compare(BookedSeat lef, BookedSeat rgt) {
                return lef.getNumber().compareTo(rgt.getNumber());
            }
        });
    }

    private void fillDescription() {
        ImageView ratingStars[] = {rating1, rating2, rating3, rating4, rating5};
        fromBusperator.setText(operator.getOfficialName());
        // The five star views are filled in order from the operator's average rating.
        Utils.fillStarsRow(ratingStars, operator.getAverageRating());
        fromPersonsTotalPay.setText(getResources().getString(R.string.persons_total_pay, seatsList.size()));
        // Passing null keeps the currency already set.
        refreshTotalPayText(null);
        fromDepartureTime.setText(getString(R.string.route_time_label, searchResultItem.getDepartureHours()));
        String naLabel = RecorridoApp.getInstance().getString(R.string.n_a);
        // An empty arrival time is shown as the n/a label, and so is a travel time of zero below.
        String arrivalTime = Strings.notEmpty(searchResultItem.getArrivalHours()) ? searchResultItem.getArrivalHours() : naLabel;
        fromArrivalTime.setText(getString(R.string.route_time_label, arrivalTime));
        fromTerminalDeparture.setText(Utils.capitalizeEachWord(searchResultItem.getTerminalDeparture()));
        fromTerminalArrival.setText(Utils.capitalizeEachWord(searchResultItem.getTerminalArrival()));
        if (searchResultItem.getTravelTime() != 0) {
            fromDuration.setText(Utils.parseMillsToHours(searchResultItem.getTravelTimeMillsec()));
        } else {
            fromDuration.setText(R.string.n_a);
        }

        // Outbound seats use the "from" label; any other direction uses "out".
        String destLabel = isOtbound() ? getResources().getString(R.string.from) : getResources().getString(R.string.out);
        // Exactly one seat uses the singular text; any other count, zero included, uses the plural
        // text with the count.
        if (seatsList.size() == 1) {
            fromSeatsSelected.setText(getResources().getString(R.string.one_seat_selected, destLabel));
        } else {
            fromSeatsSelected.setText(getResources().getString(R.string.seats_selected, seatsList.size(), destLabel));
        }

        List<BookedTypesAmountSeats> typeSeatsSumm = new ArrayList<BookedTypesAmountSeats>();
        // Groups seat numbers by seat class, keeping groups in the order their class first
        // appears; for example, seats 4 and 5 in class "2" and seat 7 in class "3" give the
        // entries [4, 5] and [7].
        for (BookedSeat seat : seatsList) {
            boolean exists = false;
            for (BookedTypesAmountSeats t : typeSeatsSumm) {
                if (Strings.equals(t.getSeatKlassStars(), seat.getSeatKlassStars())) {
                    exists = true;
                    t.addNumber(seat.getNumber());
                }
            }
            if (!exists) {
                BookedTypesAmountSeats newSeat = new BookedTypesAmountSeats(new ArrayList<>(), seat.getSeatKlassStars());
                newSeat.addNumber(seat.getNumber());
                typeSeatsSumm.add(newSeat);
            }
        }
        BookeSeatsAdapter seatsAdapter = new BookeSeatsAdapter(getActivity(), R.layout.booking_seats_item, typeSeatsSumm);
        fromSeatsList.setAdapter(seatsAdapter);
    }


    public void refreshTotalPayText(String newCurrency) {
        // A non-null currency replaces the stored one before the total is recomputed; null only
        // recomputes.
        if(newCurrency != null){
            setCurrency(newCurrency);
        }
        fromTotalPay.setText(Utils.preparePriceAmountLabel(totalPay(seatsList), currency));
    }

    private BigDecimal totalPay(List<BookedSeat> seatsList) {
        // Adds each seat's price in the current currency; an empty list gives zero.
        BigDecimal totalPay = BigDecimal.ZERO;
        for (BookedSeat s : seatsList) {
            totalPay = totalPay.add(s.getPriceDecimalForCurrency(currency));
        }
        return totalPay;
    }

    public void setOperator(BusOperator operator) {
        this.operator = operator;
    }

    public void setSearchResultItem(SearchResultItem searchResultItem) {
        this.searchResultItem = searchResultItem;
    }

    public void setSeats(BookedSeats seats) {
        this.seats = seats;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isOtbound() {
        return "outbound".equals(direction);
    }

    public boolean isAreaVisible() {
        return areaVisible;
    }

    /**
     * Only stored and returned here; no view in this class reads it.
     */
    public void setAreaVisible(boolean areaVisible) {
        this.areaVisible = areaVisible;
    }

    public void setDepartureTerminal(String depTerminal) {
        fromTerminalDeparture.setText(Utils.capitalizeEachWord(depTerminal));
    }

    public void setArrivalTerminal(String terminalArrival) {
        fromTerminalArrival.setText(Utils.capitalizeEachWord(terminalArrival));
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
