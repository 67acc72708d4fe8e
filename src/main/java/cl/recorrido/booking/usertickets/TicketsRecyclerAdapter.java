package cl.recorrido.booking.usertickets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.usertrips.TripEventsListener;
import cl.recorrido.booking.usertrips.TripsAdapter;

import java.util.List;

/**
 * Ticket list that adds one info text card after the last ticket.
 */
public class TicketsRecyclerAdapter
    extends TripsAdapter
{

    /* Constants */

    private static final String TAG = TicketsRecyclerAdapter.class.getName();

    /* To distinguish between an actual ticket and text item */
    private static final int VIEW_TYPE_TICKET = 0;
    private static final int VIEW_TYPE_INFO_TEXT = 1;

    public TicketsRecyclerAdapter(List<BusScheduleTicket> myDataset, TripEventsListener eventsListener) {
        super(myDataset, eventsListener);
    }

    @Override
    public int getItemCount() {
        /* One extra item at the end for text view */
        return mDataset.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The trailing info row is never bound and shows only its layout's static content. Passing
        // its position to the superclass would index one past the end of mDataset.
        if (isTicket(position)) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        /* If this is not the last item then inflate a ticket */
        if (viewType == VIEW_TYPE_TICKET) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_trip_card_item, parent, false);

            holder = new ViewHolder(v);
        }
        /* If the last item then inflate a text item */
        else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.user_ticket_info_text_card_item, parent, false);

            holder = new InfoTextViewHolder(v);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 tickets, positions 0–2 are tickets and position 3 is the info text. With no
        // tickets, the single row is the info text.
        return isTicket(position) ? VIEW_TYPE_TICKET : VIEW_TYPE_INFO_TEXT;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Checks if item under given position is an actual ticket
     */
    private boolean isTicket(int position) {
        // getItemCount() - 1 equals mDataset.size(), so this is true exactly for dataset indexes.
        return position < getItemCount() - 1;
    }

    static public class InfoTextViewHolder
        extends RecyclerView.ViewHolder
    {

        public InfoTextViewHolder(View itemView) {
            super(itemView);
        }
    }

}
