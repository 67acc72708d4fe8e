/*
 * Shows completed trips as swipeable cards with operator, destination, seat class, price,
 * departure date and passenger, plus either a review prompt or the star rating. The constructor
 * casts the listener to BaseFragment to get the activity context used for strings, so the listener
 * must be a BaseFragment. Each bind resets the swipe state and sends delete, review and rating
 * clicks back to that listener with the bound ticket. A click on the card surface does nothing.
 */
package cl.recorrido.booking.usertrips;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.models.booking.BookedSeat;
import cl.recorrido.booking.models.booking.Rating;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.Utils;

import com.daimajia.swipe.SwipeLayout;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CompletedTripsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Uses the caller's list directly. The item count follows its size, so the caller must notify
     * the adapter after changing the list for the list to refresh.
     */
    protected List<BusScheduleTicket> mDataset;
    private TripEventsListener eventsListener;
    protected Context context;

    public CompletedTripsAdapter(List<BusScheduleTicket> myDataset, TripEventsListener eventsListener)
    {
        mDataset = myDataset;
        this.eventsListener = eventsListener;
        // Throws ClassCastException if the listener is not a BaseFragment. The context comes from
        // getActivity at construction, so it is null if the fragment is not attached then.
        context = ((BaseFragment) eventsListener).getActivity();
    }


    @Override
    public int getItemCount() { return mDataset.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BusScheduleTicket busScheduleTicket = mDataset.get(position);
        // A null entry leaves the recycled row with whatever its previous bind set.
        if (busScheduleTicket != null) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // Resetting on every bind makes a row that was left swiped open start closed when
            // reused.
            viewHolder.mSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            viewHolder.mSwipeLayout.close(false);
            viewHolder.mSwipeLayout.setRightSwipeEnabled(true);

            // The empty listener makes the surface clickable and replaces any listener from an
            // earlier use of this row.
            viewHolder.mSwipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks on the item surface do nothing
                }
            });

            viewHolder.operator.setText(busScheduleTicket.getBusSchedule().getBusOperator());
            // The destination label and the city are joined by one space.
            viewHolder.station.setText(String.format("%s %s",
                  context.getString(R.string.destination),
                  busScheduleTicket.getBusSchedule().getDestinationCity())
            );

            //Show seat class
            BookedSeat seat = busScheduleTicket.getTicket().getSeat();
            // The text defaults to the classic class. A star value of 1, 2 or 3 selects the
            // premium, cama or semi icon and text, and any other number, such as 0 or 4, keeps the
            // classic text and sets the classic icon. Example: "2" parses to 2 and shows bus_cama
            // with class_cama. A null or non-numeric value throws from parseInt, and this method
            // does not catch it.
            int seatClasTextId = R.string.class_classic;
            switch (Integer.parseInt(seat.getSeatKlassStars())) {
                case 1:
                    viewHolder.seatClass.setImageResource(R.drawable.bus_premium);
                    seatClasTextId = R.string.class_premium;
                    break;
                case 2:
                    viewHolder.seatClass.setImageResource(R.drawable.bus_cama);
                    seatClasTextId = R.string.class_cama;
                    break;
                case 3:
                    viewHolder.seatClass.setImageResource(R.drawable.bus_semi);
                    seatClasTextId = R.string.class_semi;
                    break;
                default:
                    viewHolder.seatClass.setImageResource(R.drawable.bus_classic);
            }

            viewHolder.seatClassName.setText(seatClasTextId);

            // The price is taken in the booking currency and labelled with that same currency, so
            // amount and symbol always match.
            viewHolder.price.setText(Utils.preparePriceAmountLabel(
                seat.getPriceDecimalForCurrency(busScheduleTicket.getBookingCurrency()),
                busScheduleTicket.getBookingCurrency()));

            try {
                // Parses departsAt both as an instant and for its zone, so the date reads in the
                // departure's own zone. On ParseException the date view is cleared, so a recycled
                // row shows no other trip's date.
                Date formattedDate = Utils.parseLongDate(busScheduleTicket.getBusSchedule().getDepartsAt());
                TimeZone timeZone = Utils.extractTimeZone(busScheduleTicket.getBusSchedule().getDepartsAt());
                viewHolder.date.setText(Utils.formatDateMonthLetters(formattedDate, timeZone));
            } catch (ParseException e) {
                Log.e(this.getClass().getName(), "Can't format ticket date", e);
                viewHolder.date.setText("");
            }

            // The passenger's display name comes from the ticket, not from the schedule.
            viewHolder.passengersDisplayName.setText(
                    busScheduleTicket.getTicket().getPassenger().getDisplayName());

            // Every handler captures this bind's ticket, so rebinding a recycled row replaces them
            // with handlers for its new item.
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { eventsListener.onItemDelete(busScheduleTicket); }
            });

            viewHolder.reviewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { eventsListener.onReviewClick(busScheduleTicket); }
            });

            // A rated trip hides the review prompt and shows five stars filled from the average
            // score; an unrated trip does the reverse. Each branch sets both visibilities, so a
            // recycled row never shows the prompt and the stars together.
            Rating rating = busScheduleTicket.getRating();
            if (rating != null) {
                viewHolder.review.setVisibility(View.GONE);
                viewHolder.rating.setVisibility(View.VISIBLE);

                // Stars are listed from first to fifth, and fillStarsRow receives them in that
                // order.
                ImageView[] stars = {viewHolder.operator_rating_1, viewHolder.operator_rating_2,
                        viewHolder.operator_rating_3, viewHolder.operator_rating_4,
                        viewHolder.operator_rating_5};

                Utils.fillStarsRow(stars, rating.getAverageScore());

                // In a rated row, tapping the stars also opens the review flow, the same as the
                // review button.
                viewHolder.rating.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { eventsListener.onReviewClick(busScheduleTicket); }
                });
            } else {
                viewHolder.review.setVisibility(View.VISIBLE);
                viewHolder.rating.setVisibility(View.GONE);
                // In an unrated row, the prompt's container opens the review flow.
                viewHolder.reviewContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { eventsListener.onReviewClick(busScheduleTicket); }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_completed_trip_item, parent, false);

        // There is a single view type, so viewType plays no part.
        RecyclerView.ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SwipeLayout mSwipeLayout;
        public TextView operator;
        public TextView station;
        public ImageView seatClass;
        public TextView seatClassName;
        public TextView price;
        public LinearLayout deleteBtn;
        public LinearLayout reviewBtn;
        public LinearLayout review;
        public TextView createReview;

        public LinearLayout rating;
        public LinearLayout reviewContainer;
        public ImageView operator_rating_1;
        public ImageView operator_rating_2;
        public ImageView operator_rating_3;
        public ImageView operator_rating_4;
        public ImageView operator_rating_5;
        public TextView editReview;
        public TextView date;
        public TextView passengersDisplayName;

        /**
         * Each view is looked up once when the holder is created, so binding does no lookups. An
         * id missing from the inflated layout leaves its field null.
         */
        public ViewHolder(View v) {
            super(v);

            mSwipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
            operator = (TextView) v.findViewById(R.id.operator_name);
            station = (TextView) v.findViewById(R.id.destination);
            seatClass = (ImageView) v.findViewById(R.id.seat_class);
            seatClassName = (TextView) v.findViewById(R.id.seat_class_name);
            price = (TextView) v.findViewById(R.id.price);
            deleteBtn = (LinearLayout)v.findViewById(R.id.bottom_delete);
            reviewBtn = (LinearLayout)v.findViewById(R.id.bottom_review);
            review = (LinearLayout)v.findViewById(R.id.review);
            createReview = (TextView)v.findViewById(R.id.create_review);

            rating = (LinearLayout)v.findViewById(R.id.rating);
            reviewContainer = (LinearLayout)v.findViewById(R.id.review_container);
            operator_rating_1 = (ImageView)v.findViewById(R.id.operator_rating_1);
            operator_rating_2 = (ImageView)v.findViewById(R.id.operator_rating_2);
            operator_rating_3 = (ImageView)v.findViewById(R.id.operator_rating_3);
            operator_rating_4 = (ImageView)v.findViewById(R.id.operator_rating_4);
            operator_rating_5 = (ImageView)v.findViewById(R.id.operator_rating_5);
            editReview = (TextView)v.findViewById(R.id.edit_review);
            date = (TextView)v.findViewById(R.id.date);
            passengersDisplayName = (TextView)v.findViewById(R.id.passenger_display_name);
        }
    }
}
