/*
 * Loads every stored booking, turns it into one entry per ticket and travel direction, and splits
 * those entries into three trip tabs. All three tabs share the same update handler. Tab 0 keeps
 * paid tickets whose bus arrives in the future, tab 1 keeps paid tickets whose bus has already
 * arrived, and tab 2 keeps canceled tickets. Once the tabs exist, a schedule id from the launching
 * intent may trigger the feedback banner. Later list changes arrive as messages: the what field
 * picks the tab and obj carries an UpdateList.
 */
package cl.recorrido.booking.usertrips;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cl.recorrido.booking.common.CustomPagerFragment;
import cl.recorrido.booking.common.CustomViewPagerAdapter;
import cl.recorrido.booking.common.HasFeedbackBanner;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.ImageResource;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.Rating;
import cl.recorrido.booking.models.booking.RatingOffer;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Predicate;
import cl.recorrido.booking.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pager with the user's trips split into next, completed and canceled tabs.
 */
public class TripsPagerFragment extends CustomPagerFragment implements HasFeedbackBanner {
	/**
	 * Source of all bookings read in initAdapter.
	 */
	public DatabaseHelper dbHelper;

	public Infos infos;

	/**
	 * Indexed by tab type 0, 1 and 2. It stays null until initAdapter runs, and until then the
	 * update handler ignores messages.
	 */
	private TripsFragment[] tabFragments;

	String[] tabTitles;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		feedbackService.setFragment(this);
	}

	@Override
	public CustomViewPagerAdapter initAdapter() {
		// Each tab gets its own shallow copy of this list, so adding to or removing from one tab's
		// list leaves the other tabs' lists unchanged.
		List<BookedTickets> brdTkts = dbHelper.bookings.getAllEntries();
		List<BusScheduleTicket> btkList = prepareBusScheduleTickets(brdTkts);

		// Tab 0: next trips
		TripsFragment nextTrips = new TripsFragment_();
		nextTrips.setCurrentType(0);
		nextTrips.setBookedTicketsList(new ArrayList<>(brdTkts));
		nextTrips.setBusScheduleTickets(filterTripsForType(btkList, 0));
		nextTrips.setUpdateHandler(updateHandler);

		// Tab 1: completed trips
		TripsFragment completedTrips = new TripsFragment_();
		completedTrips.setCurrentType(1);
		completedTrips.setBookedTicketsList(new ArrayList<>(brdTkts));
		completedTrips.setBusScheduleTickets(filterTripsForType(btkList, 1));
		completedTrips.setUpdateHandler(updateHandler);

		// Tab 2: canceled trips
		TripsFragment canceledTrips = new TripsFragment_();
		canceledTrips.setCurrentType(2);
		canceledTrips.setBookedTicketsList(new ArrayList<>(brdTkts));
		canceledTrips.setBusScheduleTickets(filterTripsForType(btkList, 2));
		canceledTrips.setUpdateHandler(updateHandler);

		tabFragments = new TripsFragment[] {
				nextTrips,
				completedTrips,
				canceledTrips
		};

		// The bus schedule id may be passed in the intent extras.
		// Otherwise, it will be -1
		long schedId = getActivity().getIntent().getLongExtra("BUS_SCHEDULE_ID", -1);
		// A missing extra gives -1. When the service wants a banner for this id, the id is removed
		// from the service first and the banner is then shown.
		if (feedbackService.isBannerRequiredForSchedule(schedId)) {
			feedbackService.removeScheduleId(schedId);
			feedbackService.showBanner();
		}

		return new CustomViewPagerAdapter(getActivity().getSupportFragmentManager(), tabTitles, tabFragments);
	}

	public TripsFragment[] getTabFragments() {
		return tabFragments;
	}

	Handler updateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			//Update Lists
			if (tabFragments == null || msg.what >= tabFragments.length) return false;
			// The guard above drops messages that arrive before initAdapter or whose what is past
			// the last tab. obj must be an UpdateList or the cast throws. Returning false lets the
			// Handler fall through to its own handleMessage.
			tabFragments[msg.what].updateList((UpdateList)msg.obj);
			return false;
		}
	});


	/**
	 * Adds one entry for each direction, outbound or inbound, whose schedule the ticket belongs
	 * to, so a ticket on both schedules yields two entries. The rating stays null when the booking
	 * has none. Any exception is logged and skips the rest of that ticket, so an outbound entry
	 * already added stays even if the inbound part fails.
	 */
	private List<BusScheduleTicket> prepareBusScheduleTickets(List<BookedTickets> brdTkts) {
		List<BusScheduleTicket> btkList = new ArrayList<>();
		for (BookedTickets tkt : brdTkts) {
			for (Ticket tTkt : tkt.getTickets()) {
				try {
					if (tkt.getOutboundBusSchedule() != null && tTkt.isBelongsToBusSchedule(tkt.getOutboundBusSchedule().getId())) {
						BusSchedule bs = tkt.getOutboundBusSchedule();
						RatingOffer ro = tkt.getRatingOfferByDirection("outbound");
						Rating r = (tkt.getRating() != null) ? tkt.getRating().getRatingByDirection("outbound") : null;
						btkList.add(new BusScheduleTicket(tTkt, bs, getOperatorImgRes(bs), null, tkt.getCurrency(), ro, r));
					}
					if (tkt.getInboundBusSchedule() != null && tTkt.isBelongsToBusSchedule(tkt.getInboundBusSchedule().getId())) {
						BusSchedule bs = tkt.getInboundBusSchedule();
						RatingOffer ro = tkt.getRatingOfferByDirection("inbound");
						Rating r = (tkt.getRating() != null) ? tkt.getRating().getRatingByDirection("inbound") : null;
						btkList.add(new BusScheduleTicket(tTkt, bs, getOperatorImgRes(bs), null, tkt.getCurrency(), ro, r));
					}
				}
				catch (Exception e) {
					Log.e(getClass().getName(), "Can't process ticket date ", e);
				}
			}
		}
		return btkList;
	}

	private ImageResource getOperatorImgRes(BusSchedule busSchedule) {
		return infos.getBusOperatorById(busSchedule.getBusOperatorId()).getImages();
	}

	/**
	 * Keeps the entries that match the tab type and returns them as a new sorted list. A bus
	 * arriving exactly now matches neither type 0 nor type 1, because after and before are both
	 * false. Types outside 0–2, and any entry whose check throws, are left out.
	 */
	private List<BusScheduleTicket> filterTripsForType(List<BusScheduleTicket> btkList, final int type) {
		Predicate<BusScheduleTicket> predicate = new Predicate<BusScheduleTicket>() {
			@Override
			public boolean apply(BusScheduleTicket btkt) {
				boolean apply = false;
				Date now = new Date();
				try {
					switch (type) {
						case 0:
							if (btkt.getTicket().isPayed() && Utils.parseLongDate(btkt.getBusSchedule().getArrivesAtSafe()).after(now)) {
								apply = true;
							}
							break;
						case 1:
							if (btkt.getTicket().isPayed() && Utils.parseLongDate(btkt.getBusSchedule().getArrivesAtSafe()).before(now)) {
								apply = true;
							}
							break;
						case 2:
							apply = btkt.getTicket().isCanceled();
							break;
						default:
							break;
					}
				}
				catch (Exception e) {
					Log.e(getClass().getName(), "Can't process ticket ", e);
				}
				return apply;
			}
		};

		List<BusScheduleTicket> list = new ArrayList<>(Collections2.filter(btkList, predicate));
		// Sort next trips in ascending order, others should be in descending order
		Collections2.sortBusSchedTicketsListByDepartTime(list, (type == 0) ? 1 : -1);
		return list;
	}

	@Override
	public int getBannerKind() {
		return 1;
	}

	@Override
	public boolean haveChangeBannerCounter() {
		return true;
	}
}
