/*
 * Hosts two CancelTicketsFragment tabs in a pager. Index 0 is the upcoming-trips tab: it gets next
 * set and the booked tickets passed in. Index 1 is the search tab. initAdapter links the two tabs
 * as each other's sibling so a cancellation updates both, and both show progress through this
 * fragment's shared overlay. setBookedTicketsList must be called before initAdapter, or the first
 * tab starts empty.
 */
package cl.recorrido.booking.help.topics.canceltickets;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import cl.recorrido.booking.common.CustomPagerFragment;
import cl.recorrido.booking.common.CustomViewPagerAdapter;
import cl.recorrido.booking.help.topics.BookedTicketsListOwner;
import cl.recorrido.booking.models.booking.BookedTickets;

import java.util.List;

public class CancelTicketsPagerFragment extends CustomPagerFragment implements BookedTicketsListOwner {

    private List<BookedTickets> bookedTickets;
    private CancelTicketsFragment nextFr;
    private CancelTicketsFragment searchFr;

    FrameLayout progressBar;

    String [] tabTitles;

    String title;

    private CancelTicketsFragment [] tabFragments;

    @Override
    public CustomViewPagerAdapter initAdapter() {
        initToolbar(title);

        nextFr = new CancelTicketsFragment_();
        searchFr = new CancelTicketsFragment_();

        nextFr.setPagerFragment(CancelTicketsPagerFragment.this);
        searchFr.setPagerFragment(CancelTicketsPagerFragment.this);
        // Only the first tab receives the bookings; the search tab fills its own list from search
        // results.
        nextFr.setBookedTicketsList(bookedTickets);
        nextFr.setOtherFragment(searchFr);
        searchFr.setOtherFragment(nextFr);
        nextFr.setNext(true);

        tabFragments = new CancelTicketsFragment [] {nextFr, searchFr};
        return new CustomViewPagerAdapter(getActivity().getSupportFragmentManager(), tabTitles,
                tabFragments);
    }

    @Override
    protected void onPageChangeListener() {
        // Any page change lets the search tab redraw if it holds a pending not-found result.
        searchFr.pageChanged();
    }

    public void visibleProgress(boolean visibility) {
        // A hidden overlay is GONE rather than INVISIBLE, so it takes no layout space.
        progressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBookedTicketsList(List<BookedTickets> bookedTickets) {
        this.bookedTickets = bookedTickets;
    }

    @Override
    public String getFragmentBackstack() {
        return BACKSTACK_NULL;
    }

    public ViewPager getViewPager() {
        return pager;
    }
}
