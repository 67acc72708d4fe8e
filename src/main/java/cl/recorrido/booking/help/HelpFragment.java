/*
 * Shows the list of help topics and opens the fragment for the chosen topic in the drawer layout
 * container. init, called once the views are bound, adds a non-selectable header, fills the list
 * from the topics array, and may jump straight to a section named by the launching intent's extra.
 * For the cancel and resend topics, loadTickets refreshes bookings from the API at most once per
 * instance, when online with an active registered session. It then reads every stored booking from
 * the database and hands the list to the target through openFragment.
 */
package cl.recorrido.booking.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.help.topics.BookedTicketsListOwner;
import cl.recorrido.booking.help.topics.HelpTopicAdapter;
import cl.recorrido.booking.help.topics.addtional.QuestionsFragment_;
import cl.recorrido.booking.help.topics.busstops.BusStopsFragment_;
import cl.recorrido.booking.help.topics.canceltickets.CancelTicketsPagerFragment_;
import cl.recorrido.booking.help.topics.changedate.ChangeTicketDateFragment_;
import cl.recorrido.booking.help.topics.resend.ResendTicketFragment_;
import cl.recorrido.booking.help.topics.terminals.TerminalsFragment_;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.UserBookings;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.util.ProgressVisibleOwner;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;

import java.util.ArrayList;
import java.util.List;

@FirebaseAnalyticsEvent(R.string.fa_event_help)
public class HelpFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    
    public AuthentificationSetvice authService;
    
    public CachedDataProvider cachedDataProvider;
    
    public DatabaseHelper dbHelper;
    
    public FrameLayout progressBar;
    
    String title;
    
    String[] topics;
    
    ListView topicsList;
    
    /**
     * Set only after a successful fetch. An error leaves it false, so the next loadTickets tries
     * again; nothing here resets it.
     */
    private boolean isTicketsUpdated = false;
    
    public void init() {
        LayoutInflater inflater = (LayoutInflater) getBaseActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated with a null root, so it is not attached and gets layout params
        // only when the list adds it.
        View header = inflater.inflate(R.layout.help_header_fr, null);
        // The header is added as not selectable and takes position 0, shifting every topic down by
        // one: position n shows topics[n - 1].
        topicsList.addHeaderView(header, null, false);
        HelpTopicAdapter adapter = new HelpTopicAdapter(getContext(), R.layout.help_topic_item, topics);
        topicsList.setAdapter(adapter);
        topicsList.setOnItemClickListener(this);
        // Opens the section requested by the launching intent, if any
        if (getActivity().getIntent().hasExtra("extraShowHelpSection")) {
            // The extra is compared with fragment class names; for example, the
            // ChangeTicketDateFragment_ name maps to position 3. The null parent, null view and id
            // -1 are harmless because onItemClick reads only the position, and an unmatched value
            // opens nothing.
            String fragmentName = getActivity().getIntent().getStringExtra("extraShowHelpSection");
            if (Strings.equals(CancelTicketsPagerFragment_.class.getName(), fragmentName)) {
                onItemClick(null, null, 2, -1);
            } else if (Strings.equals(ChangeTicketDateFragment_.class.getName(), fragmentName)) {
                onItemClick(null, null, 3, -1);
            } else if (Strings.equals(ResendTicketFragment_.class.getName(), fragmentName)) {
                onItemClick(null, null, 4, -1);
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stays null for positions 0 and 1 and for any value outside 2–9, so nothing is replaced.
        BaseFragment replaceFr = null;
        switch (position) {
            case 0:
            case 1:
                break;
            case 2:
                replaceFr = new CancelTicketsPagerFragment_();
                // loadTickets opens this fragment itself once bookings are read, so replaceFr is
                // cleared to keep the replace below from running on it as well.
                loadTickets((BookedTicketsListOwner) replaceFr);
                replaceFr = null;
                break;
            case 3:
                replaceFr = new ChangeTicketDateFragment_();
                break;
            case 4:
                replaceFr = new ResendTicketFragment_();
                loadTickets((BookedTicketsListOwner) replaceFr);
                replaceFr = null;
                break;
            case 5:
                replaceFr = new TerminalsFragment_();
                break;
            case 6:
                replaceFr = new BusStopsFragment_();
                break;
            case 7:
                // Positions 7 and 9 open the same questions fragment, differing only in the
                // otherQuestion flag (true for 7, false for 9).
                replaceFr = new QuestionsFragment_();
                ((QuestionsFragment_) replaceFr).setOtherQuestion(true);
                break;
            case 8:
                replaceFr = new HelpPagerFragment_();
                break;
            case 9:
                replaceFr = new QuestionsFragment_();
                ((QuestionsFragment_) replaceFr).setOtherQuestion(false);
                break;
        }
        if (replaceFr != null) {
            replaceFragment(replaceFr, R.id.drawer_layout);
        }
    }
    
    public void loadTickets(BookedTicketsListOwner fragment) {
        // Order matters: show progress, sync bookings, read the database, hide progress, then
        // open. The read therefore includes entries just updated from the API.
        visibleProgress(true);
        updateUserBookings();
        ArrayList<BookedTickets> model = dbHelper.bookings.getAllEntries();
        visibleProgress(false);
        openFragment(model, fragment);
    }
    
    protected void updateUserBookings() {
        // All four conditions must hold; if any fails, the database is used as it is. doGet
        // returns the result directly, so this call blocks until the response arrives.
        if (Utils.isOnline() && apiService.isSessionActive() && authService.isRegisteredUserSession() && !isTicketsUpdated) {
            UserBookings userBookings = apiService.doGet(UserBookings.class);
            if (!userBookings.hasError()) {
                isTicketsUpdated = true;
                // Each returned booking goes through updateEntry; stored bookings missing from the
                // response are not touched here.
                for (BookedTickets ticket: userBookings.getBookings()) {
                    dbHelper.bookings.updateEntry(ticket);
                }
            } else {
                // isTicketsUpdated stays false, and loadTickets still goes on to open the fragment
                // with the stored bookings.
                showError(userBookings.getStatus().getError());
            }
        }
    }
    
    public void openFragment(List<BookedTickets> bookedTicketsList, BookedTicketsListOwner fragment) {
        // The list is set before the replace, so the target already holds it when it is shown.
        fragment.setBookedTicketsList(bookedTicketsList);
        replaceFragment((BaseFragment) fragment, R.id.drawer_layout);
    }
    
    protected void visibleProgress(boolean visible) {
        // Skipped when the fragment has no activity. The cast assumes the activity implements
        // ProgressVisibleOwner; true maps to VISIBLE and false to GONE.
        if (getBaseActivity() != null) {
            ((ProgressVisibleOwner) getBaseActivity()).visibleProgress(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }
    
    @Override
    public boolean isDrawerUsed() {
        return true;
    }
}
