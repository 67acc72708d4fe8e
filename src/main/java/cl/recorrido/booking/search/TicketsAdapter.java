/*
 * Renders each booked ticket of a purchase as a card in a RecyclerView. onCreateViewHolder
 * inflates the ticket layout, and ViewHolder looks up its child views once; onBindViewHolder then
 * fills those views from the list entry at the given position. Each card combines the entry's
 * Ticket and BusSchedule with purchase-wide data from bookedTickets, and with operator data from
 * the app-wide info store. The operator picture, logo and QR code all come through the app's
 * CachedDataProvider. The date, time and QR fields are cleared before they are refilled, so a
 * recycled card never keeps another ticket's values when parsing fails.
 */
package cl.recorrido.booking.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.booking.BookedSeat;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.CachedImageView;

import java.util.List;

public class TicketsAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backs the adapter: its size is the item count, and each adapter position indexes it
     * directly.
     */
    private List<BusScheduleTicket> mDataset;
    /**
     * Purchase-wide data shared by every card: the currency for the price, the token for the
     * customer-service and cancellation texts, and the buyer's email.
     */
    private BookedTickets bookedTickets;

    private Context context;

    /**
     * Pattern passed to Utils.formatDateFromDateStr for the departure date: full weekday name,
     * day, two-digit month and four-digit year.
     */
    private static final String dateFormat = "EEEE, d/MM/yyyy";


    /**
     * Keeps the list as given, without copying it; the context is used later during binding to
     * resolve string resources.
     */
    public TicketsAdapter(BookedTickets bookedTickets,
                             List<BusScheduleTicket> myDataset,
                             Context context) {

        this.bookedTickets = bookedTickets;
        mDataset = myDataset;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        // A null dataset would make this throw, so callers must pass a list, which may be empty.
        return mDataset.size();
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder always returns the nested ViewHolder.
        ViewHolder holder = (ViewHolder)viewHolder;

        BusScheduleTicket ticketBooked = mDataset.get(position);

        Ticket ticket = ticketBooked.getTicket();
        BusSchedule busSchedule = ticketBooked.getBusSchedule();


        // The operator is looked up by the schedule's operator id, and its images, icons and
        // change-date policy are read below with no null check, so the id must be known to the
        // info store.
        BusOperator operator = RecorridoApp.getInstance().infos.getBusOperatorById(busSchedule.getBusOperatorId());

        holder.ticketNr.setText(context.getResources().getString(R.string.ticket_nr, ticket.getNumber()));

        CachedDataProvider cacheAdapter = RecorridoApp.getInstance().getCachedDataProvider();
        holder.operatorImage.setImageDrawable(
                cacheAdapter.getImage(operator.getImages()));
        holder.operatorLogo.setImageDrawable(
                cacheAdapter.getImage(operator.getIcons()));


        // A number containing a hyphen keeps only the second piece of the split: "2-14" becomes
        // "14", and "1-2-3" becomes "2".
        BookedSeat seat = ticket.getSeat();
        String seatNr = seat.getNumber();
        if(seatNr.contains("-")){
            String[] seatNrParts = seatNr.split("-");
            seatNr = seatNrParts[1];
        }
        holder.seatNumber.setText(context.getResources().getString(R.string.ticket_seat_number, seatNr));

        holder.passenger.setText(ticket.getPassenger().getETicketDisplayName());
        // Only the exact value "rut" gets the RUT label; any other document type, null included,
        // is labeled as a passport.
        holder.document.setText("rut".equals(ticket.getPassenger().getDocument())
                ? context.getString(R.string.booking_radio_rut)
                : context.getString(R.string.booking_radio_passport)
              );
        holder.passengerIdentification.setText(ticket.getPassenger().getIdentification());

        // The seat's price is taken in the purchase currency and formatted with that same
        // currency.
        holder.price.setText(Utils.preparePriceAmountLabel(
                                seat.getPriceDecimalForCurrency(bookedTickets.getCurrency()),
                                bookedTickets.getCurrency()));

        // Only the exact direction "outbound" gets the outbound label; every other value, null
        // included, shows as the inbound trip.
        holder.tripDirection.setText(( "outbound".equals( busSchedule.getDirection() )
                                            ? context.getResources().getString(R.string.ticket_outbound_trip)
                                            : context.getResources().getString(R.string.ticket_inbound_trip)));

        holder.tripDeparture.setText(busSchedule.getDepartureCity());
        holder.tripDestination.setText(busSchedule.getDestinationCity());

        holder.departureTerminal.setText(Utils.capitalizeEachWord(busSchedule.getTerminalDeparture()));

        // The formatted resource is parsed as HTML, with the support phone number and the purchase
        // token filling its placeholders.
        holder.custServiceText.setText(Html.fromHtml(context.getResources()
                .getString(R.string.ticket_cust_service,
                           "+56 2 5555 0100",
                           bookedTickets.getToken())));

        // The placeholders are filled in order with the ticket's cancellation hours, the purchase
        // token and the buyer's email.
        holder.cancellationsText.setText(Html.fromHtml(context.getResources()
                                                 .getString(R.string.ticket_cancellations,
                                                            ticket.getCancelationHours(),
                                                            bookedTickets.getToken(),
                                                            bookedTickets.getBuyer().getEmail()
                                                            )));

        holder.changesText.setText(operator.getChangeDatePolicy());

        holder.operatorName.setText(busSchedule.getBusOperator());

        // These are reset first because the holder may be recycled; if the try block fails
        // partway, the fields stay empty instead of showing the previous ticket's data.
        holder.departureDate.setText(null);
        holder.departureTime.setText(null);
        holder.qrCodeImage.setImageDrawable(null);

        try {

            // The single departure string feeds both labels: the date label is formatted with
            // dateFormat and then capitalized word by word, and the time label takes the hours.
            String dateLabel = busSchedule.getDepartsAt();

            holder.departureDate.setText(
                    Utils.capitalizeEachWord(
                    Utils.formatDateFromDateStr(dateLabel, dateFormat)));
            holder.departureTime.setText( Utils.extractHoursFromDateStr(dateLabel));

            // The QR image URL is built from the code the ticket entry generates, and getImage
            // also receives the ticket's creation time parsed to a long.
            holder.qrCodeImage.setImageDrawable(
                cacheAdapter.getImage( Utils.prepareTicketQRCodeUrl(ticketBooked.generateQRCode()),  Utils.parseLongDate(ticket.getCreatedAt())));

        }catch(Exception e) {
            // Any failure in parsing or in loading the QR image is only logged. The cleared fields
            // stay empty, and the rest of the card is already filled.
            Log.e(getClass().getName(), "Can't parse ticket date", e);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot set to false because RecyclerView attaches item
        // views itself.
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.ticket_view, parent, false);
        return new ViewHolder(v);
    }


    /**
     * Looks up each child view once per inflated card, so binding only sets values and never
     * searches the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  {

        public CachedImageView operatorImage;
        public CachedImageView operatorLogo;

        public TextView ticketNr;
        public TextView seatNumber;
        public TextView passenger;
        public TextView document;
        public TextView passengerIdentification;
        public TextView price;
        public TextView tripDirection;
        public TextView tripDeparture;
        public TextView tripDestination;
        public TextView departureTerminal;

        public TextView departureDate;
        public TextView departureTime;

        public TextView custServiceText;
        public TextView cancellationsText;
        public TextView changesText;

        public CachedImageView qrCodeImage;

        public TextView operatorName;

        public ViewHolder(View v) {

            super(v);

            operatorImage = v.findViewById(R.id.bus_operator_image);
            operatorLogo = v.findViewById(R.id.bus_operator_logo);

            ticketNr = v.findViewById(R.id.ticket_nr);

            seatNumber = v.findViewById(R.id.seat_number);
            passenger = v.findViewById(R.id.passenger);
            document = v.findViewById(R.id.passenger_document);
            passengerIdentification = v.findViewById(R.id.passenger_identification);

            price = v.findViewById(R.id.ticket_price);

            tripDirection = v.findViewById(R.id.trip_direction);
            tripDeparture = v.findViewById(R.id.trip_departure);
            tripDestination = v.findViewById(R.id.trip_destination);

            departureTerminal = v.findViewById(R.id.departure_terminal);

            departureDate = v.findViewById(R.id.departure_date);
            departureTime = v.findViewById(R.id.departure_time);

            custServiceText = v.findViewById(R.id.ticket_cust_service_text);

            cancellationsText = v.findViewById(R.id.ticket_cancellations_text);

            changesText = v.findViewById(R.id.ticket_changes_text);

            qrCodeImage = v.findViewById(R.id.ticket_qr_code);

            operatorName = v.findViewById(R.id.operator_name);
        }
    }

}
