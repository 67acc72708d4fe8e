/*
 * Shows the user's bus tickets as cards in a RecyclerView, filling each card with direction,
 * operator, route, departure date and passenger name. Clicks on a card go to the
 * TripEventsListener, which must also be a BaseFragment because its activity supplies the context
 * for strings. Operator logos come from the cached data provider: whatever getImageOrCallback
 * returns is shown at once. The adapter is passed as the callback, and it later pushes a loaded
 * image into each listed logo view whose tag matches that image's key.
 */
package cl.recorrido.booking.usertrips;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.cache.ReceivesCachedImage;
import cl.recorrido.booking.models.ImageResource;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.CachedImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
    ReceivesCachedImage
{

    private static final String TAG = TripsAdapter.class.getName();

    /**
     * Read directly by position and held by reference, so the caller's later changes show once the
     * adapter is notified.
     */
    protected List<BusScheduleTicket> mDataset;
    protected TripEventsListener eventsListener;
    protected Context context;
    /**
     * Every logo view bound with an operator image. An entry is removed when its view is rebound
     * without one, and the contains check keeps each view listed once.
     */
    protected List<ImageView> logoHolders = new ArrayList<>();

    /**
     * Holds the child views of one card so binding does not repeat findViewById. The logo is cast
     * to CachedImageView, so the layout must use that type for bus_operator_image.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        public View ticketRow;
        public TextView direction;
        public TextView operator, passengerDisplayName;
        public TextView station;
        public TextView date;
        public ImageView logo;

        public ViewHolder(View view)
        {
            super(view);
            ticketRow = view;
            logo = (CachedImageView) ticketRow.findViewById(R.id.bus_operator_image);
            direction = (TextView) ticketRow.findViewById(R.id.direction);
            operator = (TextView) ticketRow.findViewById(R.id.operator_name);
            station = (TextView) ticketRow.findViewById(R.id.city);
            date = (TextView) ticketRow.findViewById(R.id.date);
            passengerDisplayName = (TextView) ticketRow.findViewById(R.id.passenger_display_name);
        }

    }

    /**
     * The listener is cast to BaseFragment, so any other TripEventsListener throws
     * ClassCastException. The context is taken once, here, from that fragment's activity.
     */
    public TripsAdapter(List<BusScheduleTicket> myDataset, TripEventsListener listener)
    {
        mDataset = myDataset;
        eventsListener = listener;
        context =
            ((BaseFragment) eventsListener)
                .getActivity();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // A null entry leaves the holder untouched, including the click listener and texts from an
        // earlier item.
        final BusScheduleTicket busScheduleTicket = mDataset.get(position);
        if (busScheduleTicket != null)
        {
            ViewHolder cardHolder = (ViewHolder) holder;
            // A fresh listener is set on every bind, so a click reports the ticket now shown and
            // not one that the recycled view showed before.
            cardHolder.ticketRow.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    eventsListener.onItemClick(busScheduleTicket);
                }
            });
            if (busScheduleTicket.getOperatorImageRes() != null)
            {
                CachedDataProvider cachedDataProvider = RecorridoApp.getInstance().getCachedDataProvider();
                ImageResource ir = busScheduleTicket.getOperatorImageRes();
                if (!logoHolders.contains(cardHolder.logo))
                {
                    logoHolders.add(cardHolder.logo);
                }
                cardHolder.logo.setImageDrawable(cachedDataProvider.getImageOrCallback(ir, this));
                // The tag is the key that receiveImage compares against, so a recycled view only
                // takes images for the ticket it currently shows.
                cardHolder.logo.setTag(ir.getImageForCurrentDPI());
            }
            else
            {
                // Removing the view from the list stops a late image callback from replacing the
                // default logo on a card without an operator image.
                logoHolders.remove(cardHolder.logo);
                cardHolder.logo.setImageResource(R.drawable.default_operator);
            }
            String name;
            // Any direction other than outbound, including null, selects the out label.
            if ("outbound".equals(busScheduleTicket.getBusSchedule().getDirection()))
            {
                name = context.getString(R.string.from);
            }
            else {
                name = context.getString(R.string.out);
            }

            // Capitalizes the label's first letter and appends a colon.
            cardHolder.direction.setText(String.format("%s:", Utils.capitalizeFirstLetter(name)));

            cardHolder.operator.setText(busScheduleTicket.getBusSchedule().getBusOperator());
            cardHolder.station.setText(context.getResources().getString(R.string.trip_to, busScheduleTicket.getBusSchedule().getDepartureCity(),
                busScheduleTicket.getBusSchedule().getDestinationCity()));
            // departsAt is parsed once for the instant and once for its time zone, so the date is
            // formatted in the zone carried by the departure string.
            try
            {
                Date d =
                    Utils.parseLongDate(busScheduleTicket.getBusSchedule().getDepartsAt());
                TimeZone timeZone =
                    Utils.extractTimeZone(busScheduleTicket.getBusSchedule().getDepartsAt());
                String formatted = Utils.formatDateMonthLetters(d, timeZone);
                cardHolder.date.setText(formatted);
            }
            catch (ParseException pe)
            {
                Log.e(getClass().getName(), "Can't format ticket date", pe);
                // Clearing the text stops a recycled card from showing the previous ticket's date.
                cardHolder.date.setText("");
            }
            cardHolder.passengerDisplayName.setText(busScheduleTicket.getTicket().getPassenger().getDisplayName());
        }
    }

    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final RecyclerView.ViewHolder result;
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        View v =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.user_trip_card_item, parent,
                false);
        result = new ViewHolder(v);
        return result;
    }

    @Override
    public void receiveImage(Drawable image, ImageResource res)
    {
        // Every listed view with a matching tag gets the image, so several cards with the same
        // operator update from a single callback. Each listed view was tagged when bound.
        for (ImageView logoHolder : logoHolders)
        {
            if (logoHolder.getTag().equals(res.getImageForCurrentDPI()))
            {
                logoHolder.setImageDrawable(image);
            }
        }
    }

    protected String getLogTag()
    {
        return TAG;
    }
}
