/*
 * Turns the booked passengers of one travel direction into result rows, one per seat class, each
 * holding the summed price and the passenger count, and shows them in a list. init reads the
 * direction, trip, passengers, tickets and coupon supplied through the setters. Tapping a row
 * calls openTikets, which collects the matching tickets and, for operators with e-ticketing,
 * preloads their QR code images. qrCodeThreadsCount counts unfinished preloads: openTikets raises
 * it and each preloadQRCode lowers it. openTiketsListFragment only switches to the tickets list
 * when the count is zero, so the last preload to finish, or openTikets itself when nothing was
 * preloaded, opens it.
 */
package cl.recorrido.booking.search.stuff.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.OrderTickets;
import cl.recorrido.booking.models.booking.Passenger;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.models.booking.TicketQRCode;
import cl.recorrido.booking.search.stuff.ResultItem;
import cl.recorrido.booking.search.stuff.ResultTiketsAdapter;
import cl.recorrido.booking.search.stuff.SearchParam;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Predicate;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BookingResultFragment extends BaseFragment implements ResultTiketsAdapter.OpenTicketsListener {

	/**
	 * Uses the runtime class, so the subclass name is what appears in log lines.
	 */
	private final String TAG = getClass().getName();

	public static final String BACKSTACK_RESULT_FRAGMENT = "backstack_result_fragment";

	public ListView tiketsList;

	public SearchParam searchParam;
	public OrderTickets orderTickets;

	public Infos infos;
	public CachedDataProvider cachedDataProvider;

	String outboundTitle;

	private String backstackPoint = "backstack_search_form";

	private TiketsListFragment tiketsListFragment;

	private String direction;
	private SearchResultItem trip;
	private List<Passenger> passengers;
	private View progressBarView;
	private ResultTiketsAdapter resultAdapter;
	private BookedTickets tickets;
	private Coupon paybackCoupon;
	/**
	 * Number of QR preloads started by openTikets and not yet finished; zero means the tickets
	 * list may open.
	 */
	private final AtomicInteger qrCodeThreadsCount = new AtomicInteger();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public void init() {
		// Resolves the shared loading indicator from the root view, so the fragment must already
		// be attached to a parent.
		progressBarView = (View) ((ViewGroup) getView().getParent()).getRootView().findViewById(R.id.wait_loading);
		fillList();
	}


	private void fillList() {
		// Departure and destination cities swap for the return leg, so each row shows the order
		// actually travelled.
		String departureCity = isOutbound() ? searchParam.getDepartureCity().getName() : searchParam.getDestinationCity().getName();
		String destinationCity = isOutbound() ? searchParam.getDestinationCity().getName() : searchParam.getDepartureCity().getName();

		// Keyed by seat class stars, so the row order shown comes from HashMap iteration and not
		// from the passenger order.
		Map<String, ResultItem> map = new HashMap<String, ResultItem>();
		for (Passenger p : Collections2.filter(passengers, new Predicate<Passenger>() {
			@Override
			public boolean apply(Passenger passenger) {
				// Only passengers of this fragment's direction count; for example, two outbound
				// passengers in class "3" and one in class "2" give two rows, with the "3" row
				// counting 2.
				return Strings.equals(passenger.getDirection(), direction);
			}
		})) {
			String sk = p.getSeatKlassStars();
			ResultItem item = map.get(sk);
			// The first passenger of a class creates the row; its resource URL and currency become
			// that row's values.
			if (item == null) {
				item = new ResultItem();
				item.setSeatKlassStars(sk);
				item.setDeparture(departureCity);
				item.setDestination(destinationCity);
				item.setTrip(trip);
				item.setResourceUrl(isOutbound() ? p.getOutboundResourceUrl() : p.getInboundResourceUrl());
				item.setDirection(direction);
				item.setEmail(orderTickets.getEmail());
				// Rows for isOutBuy passengers are fixed to "CLP"; other rows take the currency of
				// the booked tickets.
				String currency = p.isOutBuy() ? "CLP" : tickets.getCurrency();
				item.setCurrency(currency);
				// The operator depends only on the direction, so every row in this list gets the
				// same e-ticketing flag.
				long operatorId = (isOutbound() ? searchParam.getDetail() : searchParam.getReturnDetail()).getBusOperator().getId();
				BusOperator op = infos.getBusOperatorById(operatorId);
				item.setAllowsETicketing(op.isAllowsETicketing());
				map.put(sk, item);
			}
			if (p.isOutBuy()) {
				// The passenger's own price is rounded to whole units with banker's rounding:
				// 12500.5 becomes 12500 and 12501.5 becomes 12502.
				item.addToTotalPrice(new BigDecimal(p.getPrice()).setScale(0, RoundingMode.HALF_EVEN));
			} else {
				// Otherwise the price comes from the booked tickets, looked up by the passenger's
				// seat id.
				item.addToTotalPrice(tickets.resolveSeatPriceDecimal(p.getSeatId()));
			}
			item.increaseCont();
		}

		resultAdapter = new ResultTiketsAdapter(getActivity(), R.layout.booking_result_item, new ArrayList<ResultItem>(map.values()), paybackCoupon, this);
		tiketsList.setAdapter(resultAdapter);
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public void setTrip(SearchResultItem trip) {
		this.trip = trip;
	}

	/**
	 * Any other direction, null included, is treated as the return leg.
	 */
	private boolean isOutbound() {
		return "outbound".equals(direction);
	}

	@Override
	public String getFragmentBackstack() {
		return BACKSTACK_RESULT_FRAGMENT;
	}

	@Override
	public String getBackstackPoint() {
		return backstackPoint;
	}

	public void setPassengers(List<Passenger> passengers) {
		this.passengers = passengers;
	}

	@Override
	public void openTikets(ResultItem ticket) {
		String direction = ticket.getDirection();
		String seatStars = ticket.getSeatKlassStars();
		List<BusScheduleTicket> ticketsShow = new ArrayList<BusScheduleTicket>();
		for (Ticket t : tickets.getTickets()) {
			if (Strings.equals(t.getSeat().getDirection(), direction) && Strings.equals(t.getSeat().getSeatKlassStars(), seatStars)) {
				// The schedule is chosen from this fragment's direction, which fillList also
				// copied into every row.
				BusSchedule busSchedule = isOutbound() ? tickets.getOutboundBusSchedule() : tickets.getInboundBusSchedule();
				BusScheduleTicket busTicket = new BusScheduleTicket(t, busSchedule, tickets.getCurrency());
				try {
					// The progress indicator appears before the date is parsed. The counter is
					// raised only after parsing succeeds, so a ticket with a bad date is still
					// listed but gets no preload and holds nothing back.
					if(ticket.isAllowsETicketing()){
						visibleProgress(true);
						Date createdAt = Utils.parseLongDate(t.getCreatedAt());
						qrCodeThreadsCount.incrementAndGet();
						// The counter must rise before the preload starts, or a fast preload could
						// bring it to zero while others are still pending.
						preloadQRCode(busTicket.generateQRCode(), createdAt);
					}
				} catch (ParseException e) {
					Log.e(TAG, "Can't process ticket date", e);
				}
				ticketsShow.add(busTicket);
			}
		}

		tiketsListFragment = new TiketsListFragment_();
		tiketsListFragment.setBookedTickets(tickets);
		tiketsListFragment.setShTiketsList(ticketsShow);
		// Opens the list at once only when no preload is pending; otherwise the last preloadQRCode
		// to finish opens it.
		openTiketsListFragment();
	}

	protected void preloadQRCode(TicketQRCode qrCode, Date ticketDate) {
		cachedDataProvider.preLoadImage(Utils.prepareTicketQRCodeUrl(qrCode), ticketDate);
		// Whichever preload brings the count to zero opens the tickets list.
		if(qrCodeThreadsCount.decrementAndGet() == 0){
			openTiketsListFragment();
		}
	}

	protected void openTiketsListFragment() {
		if(qrCodeThreadsCount.get() == 0){
			replaceRootFragment(tiketsListFragment);
			visibleProgress(false);
		}
	}

	protected void visibleProgress(boolean visible) {
		// The indicator is only changed while the fragment is visible.
		if (isVisible()) {
			progressBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public void setTickets(BookedTickets tickets) {
		this.tickets = tickets;
	}


	public void setPaybackCoupon(Coupon paybackCoupon) {
		this.paybackCoupon = paybackCoupon;
	}

}
