/*
 * RecyclerView adapter that shows a header, one row per ticket and a closing ask-question cell,
 * with session state and the resend action supplied by a ResendListener. The view type comes only
 * from position: position 0 is the header, the last position is the question cell, and positions
 * in between are ticket rows read from mDataset at the same index. The item count is the list
 * size, so the list's first and last entries fill the header and footer slots and only the entries
 * between them are drawn as tickets.
 */
package cl.recorrido.booking.help.topics.resend;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.help.topics.AskQuestionViewHolder;
import cl.recorrido.booking.help.topics.TextViewHolder;
import cl.recorrido.booking.help.topics.TicketViewHolder;
import cl.recorrido.booking.models.booking.BookedSeat;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.Utils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ResendTicketsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BusScheduleTicket> mDataset;

    private Context context;

    private ResendListener listener;

    public ResendTicketsAdapter(List<BusScheduleTicket> list, Context c, ResendListener l){
        mDataset = list;
        context = c;
        listener = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header is chosen from isSessionActive at bind time, so it changes only when the item
        // is bound again; without a session the login and register buttons become visible.
        if(getItemViewType(position) == 0){
            HeaderViewHolder header = (HeaderViewHolder) holder;
            if(listener.isSessionActive()){
                header.text.setText(R.string.resend_email_header);
                header.buttons.setVisibility(View.GONE);
            }else{
                header.text.setText(R.string.resend_email_header_not_session_active);
                header.buttons.setVisibility(View.VISIBLE);
            }
        }else  if(getItemViewType(position) == 1){
            final BusScheduleTicket bst = mDataset.get(position);
            TicketViewHolder vh = (TicketViewHolder) holder;

            // Only the exact direction "outbound" selects R.string.from; any other value,
            // including null, selects R.string.out.
            String from = "outbound".equals(bst.getBusSchedule().getDirection()) ? context.getString(R.string.from) : context.getString(R.string.out);

            // The label's first letter is capitalized and joined to the destination city with ":
            // ".
            vh.direction.setText(String.format("%s: %s", Utils.capitalizeFirstLetter(from), bst.getBusSchedule().getDestinationCity()));

            vh.operator.setText(bst.getBusSchedule().getBusOperator());

            // A departure time that fails to parse leaves the date empty and logs the error, and
            // the rest of the row still binds.
            try {
                // If parsing fails the date view is cleared and the rest of the row still
                // binds.
                Date dateDepart = Utils.parseLongDate(bst.getBusSchedule().getDepartsAt());
                TimeZone tz = Utils.extractTimeZone(bst.getBusSchedule().getDepartsAt());

                vh.date.setText(Utils.formatDateMonthLetters(dateDepart, tz));
            } catch (ParseException ex) {
                vh.date.setText("");
                Log.e(getClass().getName(), "Can't format ticket date", ex);
            }

            vh.passengerDisplayName.setText(bst.getTicket().getPassenger().getDisplayName());
            BookedSeat seat = bst.getTicket().getSeat();

            // Stays as the classic label unless a known star count below overrides it.
            int klassLabel = R.string.class_classic;

            // Star counts map as follows: 1 gives premium, 2 cama, 3 semi, and any other number
            // gives the classic image and label. A non-numeric value makes parseInt throw
            // NumberFormatException, which is not caught here.
            switch (Integer.parseInt(seat.getSeatKlassStars())){
                case 1:
                    vh.seatClass.setImageResource(R.drawable.bus_premium);
                    klassLabel = R.string.class_premium;
                    break;
                case 2:
                    vh.seatClass.setImageResource(R.drawable.bus_cama);
                    klassLabel = R.string.class_cama;
                    break;
                case 3:
                    vh.seatClass.setImageResource(R.drawable.bus_semi);
                    klassLabel = R.string.class_semi;
                    break;
                default:
                    vh.seatClass.setImageResource(R.drawable.bus_classic);
                    break;
            }
            vh.seatClassName.setText(klassLabel);

            // The seat price is converted to a decimal for the booking currency and then formatted
            // with that same currency.
            vh.price.setText(Utils.preparePriceAmountLabel(
                    seat.getPriceDecimalForCurrency(bst.getBookingCurrency()),
                    bst.getBookingCurrency()
            ));
            vh.actionTxt.setText(R.string.resend_email);
            vh.actionTxt.setTextColor(context.getResources().getColor(R.color.primary));
            vh.actionImg.setImageResource(R.drawable.ic_resend);

            // The listener is reset on every bind and holds this row's ticket, so a recycled
            // holder never resends the ticket it showed before.
            vh.actionImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.resendTicket(bst);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 items: position 0 is header (0), positions 1 and 2 are tickets (1), position 3 is
        // the footer (2). With 1 item, position 0 is both first and last and the header check
        // wins.
        int last = getItemCount() - 1;
        if(position == 0)
            return 0;
        else if (position == last)
            return 2;
        else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2, or any other value, gets the ask-question cell; onBindViewHolder does not bind
        // that type, so it shows its layout unchanged.
        RecyclerView.ViewHolder vh = null;
        switch(viewType){
            case 0:
                View v = LayoutInflater.from(context).inflate(R.layout.help_resend_ticket_header_item, parent, false);
                vh = new HeaderViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.help_ticket_item, parent, false);
                vh = new TicketViewHolder(v);
                break;
            default:
                v = LayoutInflater.from(context).inflate(R.layout.help_ask_question_cell, parent, false);
                vh = new AskQuestionViewHolder(v);
        }

        return vh;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The container and both buttons come from the header layout; no click handlers are set on
     * them in this adapter.
     */
    public static class HeaderViewHolder extends TextViewHolder {

        public CardView buttons;
        public Button initSession;
        public Button register;
        public HeaderViewHolder(View v){
            super(v);
            buttons = (CardView) v.findViewById(R.id.resend_init_session);
            initSession = (Button) v.findViewById(R.id.init_session);
            register = (Button) v.findViewById(R.id.register);
        }
    }

    /**
     * Implemented by the host: resendTicket is called from a row's action image, and
     * isSessionActive decides which header is shown.
     */
    public interface ResendListener{
        void resendTicket(BusScheduleTicket tk);
        boolean isSessionActive();
    }
}
