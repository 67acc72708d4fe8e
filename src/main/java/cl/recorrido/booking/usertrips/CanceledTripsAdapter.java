/*
 * Shows canceled trips as swipeable cards, building on TripsAdapter's binding. Each row inflates
 * user_ticket_swipe_item. On bind, the parent first fills the shared fields; this class then
 * writes a route label chosen by the schedule's direction. It also wires the card surface to
 * onItemClick and the revealed delete area to onItemDelete on the listener.
 */
package cl.recorrido.booking.usertrips;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.usertickets.BusScheduleTicket;

import com.daimajia.swipe.SwipeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CanceledTripsAdapter
        extends TripsAdapter
{

    public CanceledTripsAdapter(List<BusScheduleTicket> myDataset, TripEventsListener eventsListener)
    {
        super(myDataset, eventsListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // A null entry keeps whatever the parent bound and gets no route text or click handlers
        // here.
        final BusScheduleTicket busScheduleTicket = mDataset.get(position);
        if (busScheduleTicket != null) {
            ViewHolder viewHolder = (ViewHolder) holder;

            String departureCity = busScheduleTicket.getBusSchedule().getDepartureCity();
            String arrivalCity = busScheduleTicket.getBusSchedule().getDestinationCity();
            String direction;

            // Only the exact value "outbound" selects the outbound wording; any other direction,
            // including null, gets the inbound wording. Comparing from the literal means a null
            // direction does not throw.
            if ("outbound".equals(busScheduleTicket.getBusSchedule().getDirection())) {
                direction = context.getString(R.string.trip_distantion, departureCity, arrivalCity);
            } else {
                direction = context.getString(R.string.trip_inbound_distantion, departureCity, arrivalCity);
            }

            viewHolder.direction.setText(direction);

            // Swipe state is reset on every bind because a recycled row may have been left open.
            // close(false) shuts it without animation.
            viewHolder.mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            viewHolder.mSwipeLayout.close(false);
            viewHolder.mSwipeLayout.setRightSwipeEnabled(true);

            viewHolder.mSwipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { eventsListener.onItemClick(busScheduleTicket);
                }
            });

            // Both handlers capture this bind's ticket, so each rebind replaces them and a
            // recycled row reports its current item.
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventsListener.onItemDelete(busScheduleTicket);
                }
            });
        }
    }

    @Override
    public CanceledTripsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_ticket_swipe_item, parent, false);

        // Returns this subclass's holder, so the cast in onBindViewHolder finds the swipe layout
        // and delete area.
        CanceledTripsAdapter.ViewHolder vh = new CanceledTripsAdapter.ViewHolder(v);
        return vh;
    }

    public static class ViewHolder extends TripsAdapter.ViewHolder {
        public SwipeLayout mSwipeLayout;
        public LinearLayout deleteBtn;

        public ViewHolder(View v) {
            super(v);

            // logo is an inherited field, set here from the operatorPicture view in this layout.
            logo = (CircleImageView) v.findViewById(R.id.operatorPicture);
            mSwipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
            deleteBtn = (LinearLayout)v.findViewById(R.id.bottom_wrapper);
        }
    }
}
