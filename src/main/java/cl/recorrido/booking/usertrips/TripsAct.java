/*
 * Activity that lists the user's trips. On creation it marks the trips drawer item, shows
 * progress, then loads bookings and swaps in a TripsPagerFragment_. When online with an active
 * registered-user session, it fetches the user's bookings, writes each to the local database, and
 * preloads images and icons of each bookable operator once; an error response is shown instead.
 * Progress is hidden and the fragment replaced afterwards in every case.
 */
package cl.recorrido.booking.usertrips;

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
import cl.recorrido.booking.util.ProgressVisibleOwner;
import cl.recorrido.booking.util.Utils;

import java.util.ArrayList;

@NavigateToSearchAct
public class TripsAct
    extends BaseActivity
    implements ProgressVisibleOwner
{

    public CachedDataProvider cachedDataProvider;
    public DatabaseHelper dbHelper;
    public Infos infos;
    /**
     * Operator ids already preloaded during one load, reset at the start of each
     * loadTripsToFragment call.
     */
    private ArrayList<Long> boRequestedIds;
    String actionBarTitle;
    RelativeLayout mainContainer;

    public void afterViews() {
        mainContainer.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerItemState(NAV_TRIPS, NavDrawerItem.ACTIVE);
        setActionbarTitle(actionBarTitle);
        visibleProgress(View.VISIBLE);
        loadTripsToFragment(new TripsPagerFragment_());
    }

    @Override
    public void visibleProgress(int status) {
        progressLayout.setVisibility(status);
    }

    protected void loadTripsToFragment(final BaseFragment fr) {
        boRequestedIds = new ArrayList<Long>();
        // If any of the three checks fails, no request is made and the method goes straight to
        // hiding progress and showing the fragment.
        if ((Utils.isOnline()) && (apiService.isSessionActive())&&(authService.isRegisteredUserSession())) {
            UserBookings ubr = apiService.doGet(UserBookings.class);
            if (!ubr.hasError()) {
                for (BookedTickets ub : ubr.getBookings()) {
                    dbHelper.bookings.updateEntry(ub);
                    // Example: two bookings whose outbound operator is 7 preload operator 7's
                    // images and icons once, because the second finds 7 already in boRequestedIds;
                    // non-bookable operators are neither preloaded nor recorded.
                    long boId = ub.getOutboundBusSchedule().getBusOperatorId();
                    BusOperator bo = infos.getBusOperatorById(boId);
                    if ((bo.isBookable()) && (!boRequestedIds.contains(boId))) {
                        boRequestedIds.add(boId);
                        preloadImageResource(bo.getImages());
                        preloadImageResource(bo.getIcons());
                    }
                    // Only bookings with an inbound schedule have a second operator, which is
                    // checked the same way.
                    if (ub.getInboundBusSchedule() != null) {
                        boId = ub.getInboundBusSchedule().getBusOperatorId();
                        bo = infos.getBusOperatorById(boId);
                        if ((bo.isBookable()) && (!boRequestedIds.contains(boId))) {
                            boRequestedIds.add(boId);
                            preloadImageResource(bo.getImages());
                            preloadImageResource(bo.getIcons());
                        }
                    }
                }
            } else {
                showError(ubr.getStatus().getError());
            }
        }
        visibleProgress(View.GONE);
        // When the layout exists, the replacement is posted to its message queue, so it runs after
        // the visibility change is processed.
        if (progressLayout != null) {
            progressLayout.post(new Runnable() {


                @Override
                public void run() {
                    replaceFragment(fr);
                }
            });
        }else {
            replaceFragment(fr);
        }
    }

    protected void preloadImageResource(final ImageResource image) {
        cachedDataProvider.preLoadImage(image);
    }

}
