/*
 * Shows the user's bus trips of one category (upcoming, completed or canceled) in a RecyclerView
 * and handles the actions taken on them. Two lists are set from outside and shared by all methods:
 * the trip tickets on display and the bookings they belong to. Whenever a trip is opened, reviewed
 * or deleted, the booking is found by matching ticket ids. showTrips rebuilds the adapter for the
 * current type. sendReview and deleteTrip first log in as a guest when no session is active, then
 * call the API, change the shared lists and redisplay or refresh rows. The overlay methods report
 * whether a gesture hint is due for the current type and which text it shows.
 */
package cl.recorrido.booking.usertrips;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.common.HasGestureHintOverlay;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.Rate;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.DeleteTicket;
import cl.recorrido.booking.models.booking.Rating;
import cl.recorrido.booking.models.booking.RatingOffer;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.models.booking.Token;
import cl.recorrido.booking.search.SearchAct_;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.usertrips.review.ReviewDialog;
import cl.recorrido.booking.usertrips.review.ReviewFragment;
import cl.recorrido.booking.usertrips.review.ReviewFragment_;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.util.ui.CustomTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives row callbacks from the trip adapters, which get this fragment as their listener, and
 * answers the gesture hint overlay.
 */
public class TripsFragment extends BaseFragment implements TripEventsListener, HasGestureHintOverlay
{
  /**
   * NEXT_TRIP, COMPLETED_TRIP and CANCELED_TRIP are the values of currentType and of an UpdateList
   * list type; each picks the adapter class in showTrips, and the last two also pick a hint.
   */
  public static final int NEXT_TRIP = 0;

  public static final int COMPLETED_TRIP = 1;

  public static final int CANCELED_TRIP = 2;

  private final String TAG = this.getClass().getName();

  /**
   * Handed to every TripFragment opened from this list; this class does not use it otherwise.
   */
  private Handler updateHandler;

  /**
   * The three view fields are assigned once the view exists and are null again after the view is
   * destroyed, so they are only usable in between.
   */
  RecyclerView tripsList;

  LinearLayout llNoTrips;

  CustomTextView buyNowLbl;

  public AuthentificationSetvice authService;

  public DatabaseHelper dbHelper;

  public SettingSrv settingSrv;

  /**
   * Starts empty so showTrips works before a setter runs. Adapters receive this same list object,
   * so additions and removals here appear once the adapter is rebuilt or notified.
   */
  private List<BusScheduleTicket> busScheduleTickets = new ArrayList<>();

  /**
   * Has no default and stays null until setBookedTicketsList is called, yet every booking lookup
   * iterates it.
   */
  private List<BookedTickets> bookedTicketsList;

  /**
   * Replaced on each showTrips call; updateListItem notifies whichever adapter is current.
   */
  private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

  /**
   * Defaults to 0, so NEXT_TRIP is shown unless setCurrentType ran first.
   */
  private int currentType;

  /**
   * Defines the spacing of the last item in the trips list.
   */
  private class VerticalSpaceLastItemDecoration extends RecyclerView.ItemDecoration
  {

    private final int mVerticalSpaceHeight;

    public VerticalSpaceLastItemDecoration(int mVerticalSpaceHeight)
    {
      this.mVerticalSpaceHeight = mVerticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
      // Only the row at the last adapter position gets the bottom offset; every other row keeps
      // zero offsets.
      if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1)
      {
        outRect.bottom = mVerticalSpaceHeight;
      }
    }
  }

  /**
   * Runs once the views are bound; the empty placeholder adapter gives the list an adapter before
   * showTrips swaps in the real one.
   */
  protected void init()
  {
    tripsList.setHasFixedSize(false);
    tripsList.setLayoutManager(new LinearLayoutManager(getActivity()));

    tripsList.addItemDecoration(
        new VerticalSpaceLastItemDecoration(getResources().getDimensionPixelSize(R.dimen.padding_bigger)));
    tripsList.setAdapter(new TripsAdapter(new ArrayList<BusScheduleTicket>(), this));

    showTrips(currentType);
  }

  /**
   * Shows the currently selected set of trips with the adapter matching its type.
   * Shows the "buy tickets" button, which redirects the user to the search form, if there are no tickets.
   *
   * @param currentType
   *     The type of the selected list of tickets.
   * @see TripEventsListener
   */
  protected void showTrips(int currentType)
  {
    this.currentType = currentType;

    // Any value other than the three constants keeps the adapter from the previous call.
    switch (currentType)
    {
      case NEXT_TRIP:
        adapter = new TripsAdapter(busScheduleTickets, this);
        break;
      case COMPLETED_TRIP:
        adapter = new CompletedTripsAdapter(busScheduleTickets, this);
        break;
      case CANCELED_TRIP:
        adapter = new CanceledTripsAdapter(busScheduleTickets, this);
        break;
    }

    // INVISIBLE rather than GONE keeps the space of the empty-state block in the layout.
    int llNoTripsVisibility = View.INVISIBLE;

    if (busScheduleTickets.isEmpty())
    {
      buyNowLbl.setClickable(true);
      buyNowLbl.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          Activity activity = getActivity();
          Intent myIntent = new Intent(activity, SearchAct_.class);
          // CLEAR_TOP brings an existing search screen to the front and closes the activities
          // above it, instead of stacking another copy.
          myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          activity.startActivity(myIntent);
        }
      });

      llNoTripsVisibility = View.VISIBLE;
    }

    llNoTrips.setVisibility(llNoTripsVisibility);

    tripsList.setAdapter(adapter);

    // Hides the progress indicator that onItemDelete shows before a delete.
    visibleProgress(false);
  }

  @Override
  public void onItemClick(BusScheduleTicket bshTicket)
  {
    // A null ticket is ignored.
    if (bshTicket != null)
    {
      TripFragment tripFrg = new TripFragment_();

      tripFrg.setBusScheduleTicket(bshTicket);
      // The booking is the one that contains a ticket with the same id; it is null when no booking
      // matches.
      tripFrg.setBookedTickets(getBookedTicketsByTicket(bshTicket));
      tripFrg.setCanceled(bshTicket.getTicket().isCanceled());
      tripFrg.setUpdateHandler(updateHandler);

      replaceFragment(tripFrg, R.id.drawer_layout);
    }
  }

  /**
   * Searches for BookedTickets object by one of the ticket from list.
   *
   * @param bshTicket
   *     The trip Ticket by which the search is done.
   * @return booked tickets for this bus schedule ticket.
   */
  private BookedTickets getBookedTicketsByTicket(BusScheduleTicket bshTicket)
  {
    // Linear scan in list order: the first booking that holds a ticket with the clicked ticket's
    // id wins, and null comes back when none does.
    BookedTickets result = null;

    for (BookedTickets bookedTickets : bookedTicketsList)
    {
      for (Ticket ticket : bookedTickets.getTickets())
      {
        if (ticket.getId() == bshTicket.getTicket().getId())
        {
          result = bookedTickets;
          break;
        }
      }

      // The inner break only leaves the ticket loop, so this stops the outer loop once a match is
      // found.
      if (result != null) break;
    }

    return result;
  }

  @Override
  public void onItemDelete(BusScheduleTicket bshTicket)
  {
    // The progress indicator shows before the request; each path of deleteTrip that returns
    // normally hides it again.
    visibleProgress(true);
    deleteTrip(bshTicket);
  }

  @Override
  public void onReviewClick(BusScheduleTicket bshTicket)
  {
    // With neither a rating nor an offer, an error dialog appears. An existing rating opens the
    // read-only review screen, and it wins when both exist. An offer alone opens the dialog for
    // writing a review.
    if (bshTicket.getRating() == null && bshTicket.getRatingOffer() == null)
    {
      showDialog(R.string.empy_reting_objects_error, R.string.action_ok);
    }
    else if (bshTicket.getRating() != null)
    {
      ReviewFragment frg = new ReviewFragment_();
      frg.setBshTicket(bshTicket);
      // The request code 4 lets this fragment tell the review screen's result apart.
      frg.setTargetFragment(this, 4);

      replaceFragment(frg, R.id.drawer_layout);
    }
    else
    {
      openReviewDialog(bshTicket);
    }
  }

  /**
   * This method is used to open a dialog for user, so he could submit his review.
   *
   * @param bshTicket
   *     The ticket of the trip, about which user submits review.
   */
  private void openReviewDialog(BusScheduleTicket bshTicket)
  {
    ReviewDialog reviewDlg = new ReviewDialog(bshTicket, getBookedTicketsByTicket(bshTicket),
        new ReviewDialog.ReviewDialogListener()
        {
          @Override
          public void onSendReviewClick(BusScheduleTicket bshTicket, APIParamsHelper params)
          {
            // Called when the user submits the dialog; the collected form goes straight to
            // sendReview.
            sendReview(bshTicket, params);
          }
        });

    reviewDlg.show(getBaseActivity().getSupportFragmentManager(), "ACTIVE_FRAGMENT");
  }

  /**
   * Sends collected data from dialog to API for saving, and stores the resulting rating on the matching trips.
   *
   * @param bshTicket
   *     A ticket of the trip, about which user submits reviews.
   * @param params
   *     Collected response form from user.
   * @see ReviewDialog.ReviewDialogListener#onSendReviewClick(BusScheduleTicket, APIParamsHelper)
   */
  protected void sendReview(BusScheduleTicket bshTicket, APIParamsHelper params)
  {
    // Without an active session a guest login is made. If it fails, its error is shown and nothing
    // is posted.
    if (!apiService.isSessionActive())
    {
      Token token = authService.doGuestLogin();
      if (!token.getStatus().isSuccessful())
      {
        showError(token);
        return;
      }
    }

    // The rating offer's token is the single string argument of the request, and the dialog's form
    // fields are its parameters.
    Rate rate = apiService.doPost(Rate.class,
                                  new String[]{ bshTicket.getRatingOffer().getToken() },
                                  params.getParamsArray());
    if (rate.hasError())
    {
      showError(rate);
    }
    else
    {
      // On success the new rating is also stored on the local trips, so the list shows it without
      // reloading.
      RatingOffer ratingOffer = bshTicket.getRatingOffer();
      BookedTickets bookedTickets = getBookedTicketsByTicket(bshTicket);

      // Each leg is handled when the offer covers that leg or both legs, so a round-trip offer
      // runs both blocks.
      if (ratingOffer.isOutbound() || ratingOffer.isBoth())
      {
        int outboundPunctualityScore = Integer.parseInt(params.getAPIFormParam(Rate.OUTBOUND_PUNCTUALITY_SCORE).getValue());
        int outboundBusScore = Integer.parseInt(params.getAPIFormParam(Rate.OUTBOUND_BUS_SCORE).getValue());
        int outboundStaffScore = Integer.parseInt(params.getAPIFormParam(Rate.OUTBOUND_STAFF_SCORE).getValue());

        // The average is rounded half-up to one decimal. For scores 4, 5 and 5: 14 / 3.0 = 4.666…,
        // which becomes 4.7. For 2, 2 and 3: 7 / 3.0 = 2.333…, which becomes 2.3.
        float outBoundAvg = new BigDecimal((outboundPunctualityScore + outboundBusScore + outboundStaffScore) / 3.0)
            .setScale(1, BigDecimal.ROUND_HALF_UP)
            .floatValue();
        String outboundOpinion = params.getAPIFormParam(Rate.OUTBOUND_OPINION).getValue();

        int outboundRecorridoScore = Integer.parseInt(params.getAPIFormParam(Rate.OUTBOUND_RECORRIDO_SCORE).getValue());
        String outboundOpinionRecorrido = params.getAPIFormParam(Rate.OUTBOUND_OPINION_RECORRIDO).getValue();

        // The rating goes to every listed trip on the booking's outbound bus schedule, not only to
        // the clicked ticket.
        addRaiting(bookedTickets.getOutboundBusSchedule().getId(),
                   outboundPunctualityScore, outboundBusScore, outboundStaffScore,
                   outBoundAvg, outboundOpinion,
                   outboundRecorridoScore, outboundOpinionRecorrido
        );
      }

      if (ratingOffer.isInbound() || ratingOffer.isBoth())
      {
        int inboundPunctualityScore = Integer.parseInt(params.getAPIFormParam(Rate.INBOUND_PUNCTUALITY_SCORE).getValue());
        int inboundBusScore = Integer.parseInt(params.getAPIFormParam(Rate.INBOUND_BUS_SCORE).getValue());
        int inboundStaffScore = Integer.parseInt(params.getAPIFormParam(Rate.INBOUND_STAFF_SCORE).getValue());

        float inboundAvg = new BigDecimal((inboundPunctualityScore + inboundBusScore + inboundStaffScore) / 3.0)
            .setScale(1, BigDecimal.ROUND_HALF_UP)
            .floatValue();
        String inboundOpinion = params.getAPIFormParam(Rate.INBOUND_OPINION).getValue();

        int inboundRecorridoScore = Integer.parseInt(params.getAPIFormParam(Rate.INBOUND_RECORRIDO_SCORE).getValue());
        String inboundOpinionRecorrido = params.getAPIFormParam(Rate.INBOUND_OPINION_RECORRIDO).getValue();

        // Same as the outbound leg, but keyed by the booking's inbound bus schedule id.
        addRaiting(bookedTickets.getInboundBusSchedule().getId(),
                   inboundPunctualityScore, inboundBusScore, inboundStaffScore,
                   inboundAvg, inboundOpinion,
                   inboundRecorridoScore, inboundOpinionRecorrido
        );
      }
    }
  }

  /**
   * Sets the rating on each trip of the list that belongs to the given bus schedule.
   */
  private void addRaiting(long busScheduleId,
                          int punctualityScore,
                          int busScore,
                          int staffScore,
                          float avgRaiting,
                          String opinion,
                          int recorridoScore,
                          String opinionRecorrido)
  {
    // Every ticket on the matching schedule gets its own new Rating. The constructor takes the
    // staff score before the bus score, the reverse of this method's parameter order.
    for (BusScheduleTicket busTs : busScheduleTickets)
    {
      if (busTs.getBusSchedule().getId() == busScheduleId)
      {
        Log.d(TAG, "Add Rating to BusScheduleTicket " + busTs.getTicket().getId());
        busTs.setRating(new Rating(punctualityScore,
                                   staffScore,
                                   busScore,
                                   avgRaiting,
                                   opinion,
                                   recorridoScore,
                                   opinionRecorrido));
        // Refreshes only that row, leaving the adapter and the scroll position in place.
        updateListItem(busTs);
      }
    }
  }

  protected void updateListItem(BusScheduleTicket bshTicket)
  {
    // indexOf finds the position by equals, so the ticket object must still be in the displayed
    // list.
    adapter.notifyItemChanged(busScheduleTickets.indexOf(bshTicket));
  }

  /**
   * Makes a request to the API to delete the selected ticket.
   * On success the ticket is removed from the trips list and from its booking;
   * the booking is deleted from the DB when it has no tickets left, otherwise it is updated.
   *
   * @see DatabaseHelper
   * @see DeleteTicket
   */
  protected void deleteTrip(BusScheduleTicket bshTicket)
  {
    // The flag first records whether a session exists, then whether the guest login succeeded; the
    // delete request is only sent while it is true.
    boolean isDeleted = apiService.isSessionActive();

    if (!isDeleted)
    {
      Token token = authService.doGuestLogin();
      isDeleted = token.getStatus().isSuccessful();
      if (!isDeleted)
      {
        visibleProgress(false);
        showError(token);
      }
    }

    if (isDeleted)
    {
      APIParamsHelper params = new APIParamsHelper();

      BookedTickets bookedTickets = getBookedTicketsByTicket(bshTicket);
      // The booking's token and the ticket id, as a string, are the request's string arguments;
      // the parameter set is empty.
      DeleteTicket deleteTicket = apiService.doPost(DeleteTicket.class,
                                                    new String[]{bookedTickets.getToken(),
                                                        String.valueOf(bshTicket.getTicket().getId())},
                                                    params.getParamsArray());

      // A guest session is closed after the request, whether or not it succeeded; a registered
      // user's session stays open.
      if (!authService.isRegisteredUserSession())
      {
        authService.guestLogout();
      }

      visibleProgress(false);

      if (!deleteTicket.hasError())
      {
        // The ticket leaves both the displayed list and its booking. For example, deleting one
        // ticket of a two-ticket booking updates the stored booking. Deleting the remaining one
        // removes the booking from the database and from the bookings list.
        busScheduleTickets.remove(bshTicket);
        bookedTickets.getTickets().remove(bshTicket.getTicket());

        if (bookedTickets.getTickets().isEmpty())
        {
          dbHelper.bookings.deleteEntry(bookedTickets);
          bookedTicketsList.remove(bookedTickets);
        }
        else
        {
          dbHelper.bookings.updateEntry(bookedTickets);
        }

        // Rebuilds the adapter so the removed row disappears and the empty state appears when
        // nothing is left.
        showTrips(currentType);
      }
      else
      {
        showError(deleteTicket);
      }
    }
  }

  protected void visibleProgress(boolean isVisible)
  {
    ((TripsAct) getBaseActivity()).visibleProgress(isVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * Events for another list type are ignored. Type 0 removes the ticket, and any other type
   * appends it at the end. The list is redrawn only while the fragment is visible; otherwise the
   * change shows on the next showTrips call.
   */
  protected void updateList(UpdateList updateEvt)
  {
    if (updateEvt.getListType() == currentType)
    {
      boolean removeBshTicket = updateEvt.getType() == 0;

      if (removeBshTicket)
      {
        busScheduleTickets.remove(updateEvt.getBshTicket());
      }
      else
      {
        busScheduleTickets.add(updateEvt.getBshTicket());
      }

      if (isVisible())
        showTrips(currentType);
    }
  }

  /**
   * Only records the type; nothing is redrawn until showTrips runs.
   */
  public void setCurrentType(int currentType)
  {
    this.currentType = currentType;
  }

  @Override
  public boolean isOvelayRequired()
  {
    // A hint is due only for completed and canceled trips, until deactivateOvelay has saved the
    // key. Only the presence of the key is checked, not its stored value.
    switch (currentType)
    {
      case COMPLETED_TRIP:
        return !settingSrv.contains("is_show_completed_travels_hint");
      case CANCELED_TRIP:
        return !settingSrv.contains("is_show_cancelled_travels_hint");
    }

    return false;
  }

  @Override
  public void deactivateOvelay()
  {
    switch (currentType)
    {
      case COMPLETED_TRIP:
        settingSrv.save("is_show_completed_travels_hint", Boolean.toString(true));
        break;
      case CANCELED_TRIP:
        settingSrv.save("is_show_cancelled_travels_hint", Boolean.toString(true));
        break;
    }
  }

  @Override
  public String getFragmentBackstack()
  {
    return "backstack_none";
  }

  @Override
  public String getHintText()
  {
    // Returns null for upcoming trips, matching isOvelayRequired returning false for them.
    switch (currentType)
    {
      case COMPLETED_TRIP:
        return getResources().getString(R.string.completed_travels_gesture_hint);
      case CANCELED_TRIP:
        return getResources().getString(R.string.cancelled_travels_gesture_hint);
    }

    return null;
  }

  public void setBookedTicketsList(List<BookedTickets> bookedTicketsList)
  {
    this.bookedTicketsList = bookedTicketsList;
  }

  /**
   * Replaces the list reference; only adapters built after this call see the new list.
   */
  public void setBusScheduleTickets(List<BusScheduleTicket> busScheduleTickets)
  {
    this.busScheduleTickets = busScheduleTickets;
  }

  @Override
  public boolean isDrawerUsed()
  {
    return true;
  }

  public void setUpdateHandler(Handler updateHandler)
  {
    this.updateHandler = updateHandler;
  }
}
