/*
 * Screen that lists the user's trips: it marks the tickets entry in the navigation drawer as
 * active, shows progress and loads a TicketsFragment_. Before swapping in the fragment, it fetches
 * the user's bookings when the device is online and a registered session is active. It saves each
 * booking through dbHelper and warms the image cache for the operators involved. dbHelper, infos,
 * cachedDataProvider and mainContainer are not assigned here and must be set before the loading
 * step or afterViews runs.
 */
package cl.recorrido.booking.usertickets;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.NavigateToSearchAct;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.ImageResource;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.UserBookings;
import cl.recorrido.booking.navdrawer.NavDrawerItem;
import cl.recorrido.booking.util.Utils;

import java.util.ArrayList;

@NavigateToSearchAct
public class TicketsAct extends BaseActivity {

  String actionBarTitle;

  public CachedDataProvider cachedDataProvider;
  public DatabaseHelper dbHelper;
  public Infos infos;

  RelativeLayout mainContainer;

  /**
   * Ids of operators whose images were already requested during the current load, so each operator
   * is preloaded at most once even when many bookings share it.
   */
  private ArrayList<Long> boRequestedIds;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setDrawerItemState(NAV_TICKETS, NavDrawerItem.ACTIVE);
    setActionbarTitle(actionBarTitle);
    visibleProgress(true);
    loadTripsToFragment(new TicketsFragment_());
  }

  public void afterViews() {
    mainContainer.setBackgroundColor(getResources().getColor(R.color.white));
  }

  /**
   * The fragment is replaced in every case: offline, with no registered session, after an API
   * error or on success.
   */
  protected void loadTripsToFragment(BaseFragment fragmentToLoad) {

    // Reset on each call, so a later reload requests the images again.
    boRequestedIds = new ArrayList<Long>();

    // All three conditions must hold before the network request is made; if any one fails, the
    // booking and image steps are skipped.
    if (Utils.isOnline() && apiService.isSessionActive() && authService.isRegisteredUserSession()) {
      UserBookings userBookings = apiService.doGet(UserBookings.class);

      if (!userBookings.hasError()) {
        for (BookedTickets bookedTicket: userBookings.getBookings()) {

          // updateEntry runs for every returned booking, whether or not its operator is bookable.
          dbHelper.bookings.updateEntry(bookedTicket);

          // Picture Cache
          long outboundBusOperatorId = bookedTicket.getOutboundBusSchedule().getBusOperatorId();
          BusOperator outboundBusOperator = infos.getBusOperatorById(outboundBusOperatorId);

          // Only bookable operators are preloaded. For example, three bookings on operator 7
          // trigger one preload of its images and its icons, because the id is recorded on the
          // first one.
          if (outboundBusOperator.isBookable() && !boRequestedIds.contains(outboundBusOperatorId)) {
            boRequestedIds.add(outboundBusOperatorId);
            preloadImageResource(outboundBusOperator.getImages());
            preloadImageResource(outboundBusOperator.getIcons());
          }

          // Picture Cache
          if (bookedTicket.getInboundBusSchedule() != null) {
            long inboundBusOperatorId = bookedTicket.getInboundBusSchedule().getBusOperatorId();
            BusOperator inboundBusOperator = infos.getBusOperatorById(inboundBusOperatorId);

            if (inboundBusOperator.isBookable() && !boRequestedIds.contains(inboundBusOperatorId)) {
              boRequestedIds.add(inboundBusOperatorId);
              preloadImageResource(inboundBusOperator.getImages());
              preloadImageResource(inboundBusOperator.getIcons());
            }
          }
        }
      } else {
        // On an API error the message is shown, and no bookings are stored or preloaded.
        showError(userBookings.getStatus().getError());
      }
    }
    replaceFragment(fragmentToLoad);
  }

  protected void preloadImageResource(ImageResource imgRes){
    cachedDataProvider.preLoadImage(imgRes);
  }

  public void visibleProgress(boolean visible){
    // Uses GONE rather than INVISIBLE, so the hidden progress layout takes up no space.
    progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
  }
}
