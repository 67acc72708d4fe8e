/*
 * Drives the seat-selection step of a bus booking. It hosts an outbound seat map and, when shown,
 * an inbound SeatsFragment, totals the price of the seats they hold, and on continue posts the
 * chosen seats and moves on to the booking form. The SelectSeatsFragment_ subclass injects the
 * beans and views, runs bookingSeats on a background thread and moves the UI-touching methods onto
 * the main thread. The child maps report changes through eventsHandler, which refreshes the total
 * or opens an operator's ratings. orderTickets is shared state: onCreate resets it, init sets its
 * payment method, and openBooking fills its tickets and token.
 */
package cl.recorrido.booking.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsBundle;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.models.OperatorRatings;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.booking.BookedSeat;
import cl.recorrido.booking.models.booking.BookedSeats;
import cl.recorrido.booking.models.booking.OrderTickets;
import cl.recorrido.booking.models.booking.Outbound;
import cl.recorrido.booking.models.booking.Seat;
import cl.recorrido.booking.models.booking.Seats;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.search.service.BookingService;
import cl.recorrido.booking.search.stuff.FilterByDerection;
import cl.recorrido.booking.search.stuff.SearchParam;
import cl.recorrido.booking.search.stuff.fragments.OperatorRatingFragment;
import cl.recorrido.booking.search.stuff.fragments.OperatorRatingFragment_;
import cl.recorrido.booking.search.stuff.fragments.SeatsFragment;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Lists;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.util.ui.BookingProgressStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@FirebaseAnalyticsEvent(R.string.fa_event_seatpicker)
public class SelectSeatsFragment extends BaseFragment {

    private final String TAG = this.getClass().getName();

    /**
     * Message codes that the child SeatsFragments send to eventsHandler in msg.what; eventsHandler
     * ignores any other code.
     */
    public static final int UPDATE_TOTAL_PAY = 0;
    public static final int OPEN_OUTBOUND_REVIEW = 1;
    public static final int OPEN_INBOUND_REVIEW = 2;

    public AuthentificationSetvice authService;

    public BookingService bookingService;

    public SettingSrv settingSrv;


    BookingProgressStatus bookingProgressStatusView;

    TextView selectedSeatsCount;

    TextView totalPay;

    FrameLayout outbound;

    FrameLayout inbound;

    View dividerDirections;

    FrameLayout progressBar;

    View sessionMenu;

    /**
     * Shared search state; its seats feed initParameters, and its trip details supply the operator
     * ratings for the review messages.
     */
    public SearchParam searchParam;

    /**
     * Order built up across the booking flow; it is reset in onCreate and filled in openBooking.
     */
    public OrderTickets orderTickets;

    String outboundTitle;

    String noOutboundSeatSelected;

    String noInboundSeatSelected;

    String noRoundtripSeatsSelected;

    int errorRedColor;

    int selectSeatsDarkGrayColor;

    /**
     * Loaded Seats
     */
    private Seats seats;

    private SeatsFragment outboundSeats;

    private SeatsFragment inboundSeats;

    /**
     * Seats picked on the outbound map. init hands this list to the outbound SeatsFragment, and
     * bookingSeats replaces it with that fragment's current selection before posting.
     */
    private List<Seat> selected = new ArrayList();

    /**
     * Inbound counterpart of selected, shared with the inbound map in the same way.
     */
    private List<Seat> returnSelected = new ArrayList();

    /**
     * This variable is used to create price label (USD,CLP)
     */
    private StringBuilder paymentCurrencySB;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts a fresh order each time the fragment is created, with an empty buyer, no tickets
        // or passengers, and no API data for either direction. orderTickets must already be
        // injected, which the subclass does in init_ before calling this method.
        orderTickets.setBuyer(new Traveler());
        orderTickets.setTicketsList(new ArrayList<>());
        orderTickets.setPassengersList(new ArrayList<>());

        orderTickets.setApiDataOutbound( null);
        orderTickets.setApiDataInbound(null);

        ((SearchAct) getBaseActivity()).sessionStart();
    }

    /**
     * Puts a seat map into the given container with a replace transaction on the activity's
     * fragment manager, then commits it.
     */
    protected void setSeatsFragment(SeatsFragment seatsFragment, int fragmentContainer) {
        FragmentTransaction ft = getBaseActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(fragmentContainer, seatsFragment);
        ft.commit();
    } // 'setSeatsFragment" method

    public void initParameters() {
        // Keeps the seat maps and token loaded for this search; bookingSeats sends the token back
        // and uses the maps to set directions.
        seats = searchParam.getSeats();
    } // 'initParameters' method

    public void init() {
        initToolbar(outboundTitle);

        bookingProgressStatusView.setProgressStep(2);
        // The currency follows the stored payment method: the default "webpay" gives CLP and any
        // other value gives USD. The same StringBuilder is later passed to the booking fragment in
        // openBooking.
        String paymentMethod = settingSrv.get("payment_method_stn_key", "webpay");
        paymentCurrencySB = new StringBuilder("webpay".equals(paymentMethod) ? "CLP" : "USD");
        orderTickets.setPaymentMethod(paymentMethod);

        sessionMenu.setVisibility(View.VISIBLE);

        // The child maps are looked up by id. A map that is missing or not visible is skipped here
        // and in every later check made through isSeatsFragment.
        outboundSeats = (SeatsFragment) getChildFragmentManager().findFragmentById(R.id.seats_outbound_fr);
        inboundSeats = (SeatsFragment) getChildFragmentManager().findFragmentById(R.id.seats_inbound_fr);

        // Each shown map gets the shared selection list and eventsHandler so it can report changes
        // back.
        if (isSeatsFragment(outboundSeats)) {
            outboundSeats.setSelected(selected);
            outboundSeats.setEventsHandler(eventsHandler);
            outboundSeats.selectLevel();
        }

        if (isSeatsFragment(inboundSeats)) {
            inboundSeats.setSelected(returnSelected);
            inboundSeats.setEventsHandler(eventsHandler);
            inboundSeats.selectLevel();
        }

        // Hidden unless both directions' seat maps are visible.
        if (!isSeatsFragment(inboundSeats) || !isSeatsFragment(outboundSeats))
            dividerDirections.setVisibility(View.GONE);

    } // 'init' method

    /**
     * A seat map counts only if it exists and is visible, so a hidden map's selection is neither
     * required nor priced.
     */
    private boolean isSeatsFragment(SeatsFragment fragment) {
        return fragment != null && fragment.isVisible();
    }

    /**
     * Callback for the child seat maps. It is created with the fragment, so it is bound to the
     * Looper of the creating thread. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    Handler eventsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TOTAL_PAY: {
                    fillTotalLbl();
                    break;
                }
                case OPEN_OUTBOUND_REVIEW:
                    openRatingFragment(searchParam.getDetail().getBusOperator().getOperatorRatings());
                    break;
                case OPEN_INBOUND_REVIEW:
                    openRatingFragment(searchParam.getReturnDetail().getBusOperator().getOperatorRatings());
                    break;
            } // 'switch' close

            return false;
        }
    });

    /**
     * A shown map with no selection blocks continuing. If both maps are shown and empty, the
     * round-trip message appears; if only inbound is empty, the inbound message; any other
     * blocking case gives the outbound message. The count label stays red until fillTotalLbl
     * resets its color.
     */
    protected void clickContinue() {
        boolean emptyOutbound = isSeatsFragment(outboundSeats) && outboundSeats.getSelected().isEmpty();
        boolean emptyInbound = isSeatsFragment(inboundSeats) && inboundSeats.getSelected().isEmpty();

        if (emptyOutbound || emptyInbound) {
            String msgText = noOutboundSeatSelected;

            if (emptyOutbound && emptyInbound)
                msgText = noRoundtripSeatsSelected;
            else if (emptyInbound)
                msgText = noInboundSeatSelected;

            showDialog(msgText, R.string.action_accept);
            selectedSeatsCount.setTextColor(errorRedColor);
        } else {
            // The spinner is shown before bookingSeats, which the subclass runs on a background
            // thread.
            visibleProgress(true);
            bookingSeats();
        } // 'if-else' close

    } // 'clickContinue' method

    protected void bookingSeats() {

        // A hidden map contributes an empty list, so the post gets non-null lists for both
        // directions.
        selected = new ArrayList<>();

        if (isSeatsFragment(outboundSeats))
            selected = outboundSeats.getSelected();

        returnSelected = new ArrayList<>();

        if (isSeatsFragment(inboundSeats))
            returnSelected = inboundSeats.getSelected();


        // This local result shadows the field seats; this.seats still holds the loaded seat maps
        // and token used below.
        BookedSeats seats;


        //realizo el post
        seats = bookingService.postSeats(this.seats.getToken(), selected, returnSelected);

        // When isForget is set, the result is dropped after the spinner is hidden.
        if (isForget) {
            visibleProgress(false);
            return;
        }

        // On success, each booked seat is tagged with its direction and given the token from the
        // loaded seats before the booking screen opens. On error, the spinner is hidden and the
        // error is shown.
        if (!seats.hasError()) {

            //set direction to booking seats nodes
            setDirection(seats.getSeats());

            //app send token again
            seats.setToken(this.seats.getToken());

            openBooking(seats);
        } else {
            visibleProgress(false);
            showError(seats);
        }

    }

    /**
     * Tags a booked seat "outbound" or "inbound" by finding its bus schedule id in that
     * direction's seat map. Outbound is checked first, and a seat found in neither keeps its
     * existing direction.
     */
    private void setDirection(List<BookedSeat> seats) {
        for (BookedSeat bookedSeat : seats) {
            if (equalBusScheduleId(String.valueOf(bookedSeat.getBusScheduleId()), this.seats.getSeatMaps().getOutbound())) {
                bookedSeat.setDirection("outbound");
            } else if (equalBusScheduleId(String.valueOf(bookedSeat.getBusScheduleId()), this.seats.getSeatMaps().getInbound())) {
                bookedSeat.setDirection("inbound");
            }
        }
    }

    /**
     * True when the id matches the first or second leg of the given map. The numeric id is
     * compared as a string, so schedule 42 matches "42". A null map or a null leg does not match.
     */
    private boolean equalBusScheduleId(String busScheduleId, Outbound outbound) {
        return outbound != null && (outbound.getFirst() != null && Strings.equals(busScheduleId, outbound.getFirst().getBusScheduleId())
                || outbound.getSecond() != null && Strings.equals(busScheduleId, outbound.getSecond().getBusScheduleId()));
    }

    protected void openBooking(BookedSeats seats) {
        visibleProgress(false);

        // Builds one ticket per booked seat, reusing passengers already held in orderTickets by
        // direction and in order. With two outbound seats and one stored outbound passenger, the
        // first seat gets a clone of that passenger and the second a new Traveler. fillPassenger
        // then writes the seat's data into each ticket.
        List<Traveler> ticketsList = new ArrayList<>(seats.getSeats().size());
        List<Traveler> outboundPassengers = Lists.newArrayList(Collections2.filter(orderTickets.getTicketsList(), new FilterByDerection("outbound")));
        List<Traveler> returnPassengers = Lists.newArrayList(Collections2.filter(orderTickets.getTicketsList(), new FilterByDerection("inbound")));
        Traveler ticket;

        for (BookedSeat seat : seats.getSeats()) {
            ticket = new Traveler();
            List<Traveler> passengers = seat.isOtbound() ? outboundPassengers : returnPassengers;

            if (!passengers.isEmpty()) {
                try {
                    ticket = passengers.remove(0).clone();
                } catch (CloneNotSupportedException e) {
                }
            } // 'if' close
            ticket.fillPassenger(seat);
            ticketsList.add(ticket);
        } // 'for' close

        orderTickets.setTicketsList(ticketsList);
        orderTickets.setToken(seats.getToken());

        // The booking fragment receives the booked seats and the same currency builder used for
        // the totals here.
        BookingSeatsFragment bookingFr = new BookingSeatsFragment_();
        bookingFr.setSeats(seats);
        bookingFr.setPaymentCurrency(paymentCurrencySB);

        // The booking fragment is shown now when isVisible is set; otherwise it is kept in
        // waitingFragment.
        if (isVisible)
            replaceRootFragment(bookingFr);
        else
            waitingFragment = bookingFr;

    } // 'openBooking' method

    protected void logout() {
        authService.guestLogout();
    }

    /**
     * Besides naming the back-stack point, this also stops the activity's session.
     */
    @Override
    public String getBackstackPoint() {
        ((SearchAct) getBaseActivity()).sessionStop();
        return "select_seats";
    }

    @Override
    public String getFragmentBackstack() {
        return "select_seats";
    } // 'getFragmentBackstack' method

    /**
     * Only touches the view while the fragment is visible, so a call that arrives after leaving
     * the screen does nothing.
     */
    protected void visibleProgress(boolean visible) {
        if (isVisible())
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * calculate labels with total to pay
     */
    public void fillTotalLbl() {
        // Totals the selected seats across both shown maps.
        List<Seat> selectedSeats = new ArrayList<>();

        if (isSeatsFragment(outboundSeats))
            selectedSeats.addAll(outboundSeats.getSelected());

        if (isSeatsFragment(inboundSeats))
            selectedSeats.addAll(inboundSeats.getSelected());

        // Prices are taken in the active currency: getPriceDecimal for CLP and getPriceUsdDecimal
        // otherwise. For example, two CLP seats at 8000 and 9500 give a total of 17500 and a count
        // of 2.
        boolean isCLP = "CLP".equals(paymentCurrencySB.toString());
        BigDecimal total = BigDecimal.ZERO;

        for (Seat selectedSeat : selectedSeats) {
            total = total.add(isCLP ? selectedSeat.getPriceDecimal() : selectedSeat.getPriceUsdDecimal());
        } // 'for' close

        // The sum is computed first, but the labels are written only while the fragment is
        // attached and its views exist; the subclass clears the views in onDestroyView.
        if (!isAdded() || selectedSeatsCount == null || totalPay == null)
            return;

        // Resets the red color that clickContinue sets when a selection is missing.
        selectedSeatsCount.setTextColor(selectSeatsDarkGrayColor);
        selectedSeatsCount.setText(Html.fromHtml(getString(R.string.selected_seats, selectedSeats.size())));
        totalPay.setText(Html.fromHtml(getString(R.string.total_to_pay, Utils.preparePriceAmountLabel(total, paymentCurrencySB.toString()))));
    }

    public SeatsFragment getOutboundSeats() {
        return outboundSeats;
    }

    public SeatsFragment getInboundSeats() {
        return inboundSeats;
    }

    /**
     * Supplies this screen's analytics bundle from the search state.
     */
    @FirebaseAnalyticsBundle
    public Bundle prepareFABundle() {
        return searchParam.initCompleteFABundle();
    } // 'prepareFABundle' method

    /**
     * Replaces the root content with the given operator's ratings; it is reached through the
     * review messages in eventsHandler.
     */
    protected void openRatingFragment(OperatorRatings operatorRatings) {
        OperatorRatingFragment fragment = new OperatorRatingFragment_();
        fragment.setOperatorRatings(operatorRatings);
        replaceRootFragment(fragment);
    }
}
