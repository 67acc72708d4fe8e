/*
 * Renders the cancel-tickets help list from BusScheduleTicket items, where null items stand for
 * rows that are not tickets. Position 0 is a header, one before the last is an action row, and the
 * last is a contact row. Every non-null item becomes a ticket row with route, operator, date,
 * passenger, seat class, price and a cancel icon. User actions flow back through CancelListener:
 * isNotFound chooses the header variant, the action row calls updateTicketsListView or
 * searchTickets, and the cancel icon calls cancelTicket.
 */
package cl.recorrido.booking.help.topics.canceltickets;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.booking.BookedSeat;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.util.Lists;
import cl.recorrido.booking.util.Utils;

import java.text.ParseException;
import java.util.List;

public class CancelationTicketsAdapter extends ArrayAdapter<BusScheduleTicket> {

    private Context context;
    /**
     * Fixed at construction; true shows a button that opens the search, false shows the search
     * form itself in the action row.
     */
    private boolean isNext = false;
    private CancelListener listener;
    private LayoutInflater vi;

    public CancelationTicketsAdapter(Context context, int resource, List<BusScheduleTicket> ticketsList,
                                     CancelListener listener, boolean isNext) {
        super(context, resource, ticketsList);
        this.context = context;
        this.listener = listener;
        this.isNext = isNext;
        vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null item marks a non-ticket row, and its position alone decides which row is drawn.
        final BusScheduleTicket busScheduleTicket = getItem(position);
        if (busScheduleTicket == null) {
            // Example: with 6 items, lastIndex is 5, so position 4 is the action row and position
            // 5 is the contact row.
            int lastIndex = getCount() - 1;
            // Header cell
            if (position == 0) {
                // The listener is asked on every render, so the header matches its current
                // not-found state whenever the list is redrawn.
                if (!listener.isNotFound()) {
                    // Rows are always inflated fresh, without a parent; a recycled convertView is
                    // never reused.
                    convertView = vi.inflate(R.layout.help_section_text_item, null);

                    TextView tableHeaderTextView = convertView.findViewById(R.id.text);
                    // The header text is passed with the two highlight substrings and the primary
                    // color, which Utils.setColor applies.
                    Utils.setColor(tableHeaderTextView, context.getString(R.string.cancel_tickets_header),
                            Lists.newArrayList(context.getString(R.string.cancel_tickets_header_select_1), context.getString(R.string.cancel_tickets_header_select_2)),
                            context.getResources().getColor(R.color.primary));
                } else {
                    convertView = vi.inflate(R.layout.help_cancel_tickets_not_found_header, null);
                    TextView callText = convertView.findViewById(R.id.help_call_text);
                    callText.setText("+1 555 0100");
                }
            // Second-to-last cell, actionable
            } else if (position == lastIndex - 1) {
                if (isNext) { // Button that opens the ticket search
                    convertView = vi.inflate(R.layout.help_cancel_tickets_search_item, null);
                    Button searchToken = convertView.findViewById(R.id.open_seach_tickets);
                    searchToken.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passing false asks the listener not to limit the list to its first
                            // entry, which is where the search form appears.
                            listener.updateTicketsListView(false);
                        }
                    });
                } else { // Ticket search form
                    convertView = vi.inflate(R.layout.help_tickets_search_form_item, null);
                    Button searchToken = convertView.findViewById(R.id.seach_tickets);
                    searchToken.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.searchTickets();
                        }
                    });
                    EditText editText = convertView.findViewById(R.id.search_token);
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Only the keyboard's Done action starts a search; returning false for
                            // other actions leaves them to default handling.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                listener.searchTickets();
                                return true;
                            }
                            return false;
                        }
                    });
                }
            // The last cell of list, ask something
            } else if (position == lastIndex) {
                convertView = vi.inflate(R.layout.help_ask_question_cell, null);
                TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
                // On devices without telephony the call cell is made non-clickable and loses its
                // background, so it no longer looks like a button.
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                    LinearLayout callCell = convertView.findViewById(R.id.help_call);
                    callCell.setClickable(false);
                    callCell.setBackground(null);
                }
                TextView callText = convertView.findViewById(R.id.help_call_text);
                // The support number is inserted into the help_call string and colored in the
                // primary color.
                Utils.setColor(callText, context.getString(R.string.help_call, "+1 555 0100"),
                        "+1 555 0100", context.getResources().getColor(R.color.primary));
            }
            return convertView;
        }
        convertView = vi.inflate(R.layout.help_ticket_item, null);

        TextView direction = convertView.findViewById(R.id.direction);
        TextView operatorName = convertView.findViewById(R.id.operator_name);
        TextView ticketDate = convertView.findViewById(R.id.date);
        TextView passsengerName = convertView.findViewById(R.id.passenger_display_name);
        ImageView actionImg = convertView.findViewById(R.id.action_img);

        ImageView seatClassImg = convertView.findViewById(R.id.seat_class);
        TextView seatClassName = convertView.findViewById(R.id.seat_class_name);
        TextView price = convertView.findViewById(R.id.price);

        // The label prefix is R.string.from when the direction equals "outbound" and R.string.out
        // otherwise, capitalized and followed by a colon and the destination city.
        direction.setText(String.format("%s: %s",
                Utils.capitalizeFirstLetter(context.getString(
                "outbound".equals(busScheduleTicket.getBusSchedule().getDirection())
                        ? R.string.from : R.string.out)),
                busScheduleTicket.getBusSchedule().getDestinationCity()));
        operatorName.setText(busScheduleTicket.getBusSchedule().getBusOperator());
        // The departure string is parsed and shown in its own time zone; on a ParseException the
        // error is logged and the date view keeps its layout text.
        try {
            ticketDate.setText(Utils.formatDateMonthLetters(Utils.parseLongDate(busScheduleTicket.getBusSchedule().getDepartsAt()),
                    Utils.extractTimeZone(busScheduleTicket.getBusSchedule().getDepartsAt())));
        } catch (ParseException ex) {
            Log.e(this.getClass().getName(), "Can't format ticket date", ex);
        }
        passsengerName.setText(busScheduleTicket.getTicket().getPassenger().getDisplayName());

        BookedSeat seat = busScheduleTicket.getTicket().getSeat();
        int seatKlass;
        // The star count string picks class and icon: "1" premium, "2" cama, "3" semi, any other
        // number classic.
        switch (Integer.parseInt(seat.getSeatKlassStars())) {
            case 1:
                seatKlass = R.string.class_premium;
                seatClassImg.setImageResource(R.drawable.bus_premium);
                break;
            case 2:
                seatKlass = R.string.class_cama;
                seatClassImg.setImageResource(R.drawable.bus_cama);
                break;
            case 3:
                seatKlass = R.string.class_semi;
                seatClassImg.setImageResource(R.drawable.bus_semi);
                break;
            default:
                seatKlass = R.string.class_classic;
                seatClassImg.setImageResource(R.drawable.bus_classic);
                break;
        }
        seatClassName.setText(seatKlass);
        // The seat price is converted for the booking currency and labelled in that same currency.
        price.setText(Utils.preparePriceAmountLabel(seat.getPriceDecimalForCurrency(busScheduleTicket.getBookingCurrency()), busScheduleTicket.getBookingCurrency()));
        actionImg.setImageResource(R.drawable.ic_cancel);
        actionImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured final ticket is the one handed to the listener, so each row cancels
                // its own item.
                listener.cancelTicket(busScheduleTicket);
            }
        });
        return convertView;
    }

    /**
     * Callbacks through which the list rows query state and report user actions to the host.
     */
    public interface CancelListener {
        boolean isNotFound();
        void updateTicketsListView(boolean showOnlyFirst);
        void searchTickets();
        void cancelTicket(BusScheduleTicket busScheduleTicket);
    }
}
