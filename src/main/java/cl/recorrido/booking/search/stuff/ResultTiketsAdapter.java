/*
 * Builds each row of a bus-ticket result list from a ResultItem and the SearchResultItem trip it
 * wraps. Each row shows the seat class, title, operator, route, date, times, duration, terminals
 * and price. It then shows either a buy-outside button or the e-ticket or print-ticket notes. A
 * coupon banner can appear on the first outbound row. Tapping the e-ticket area passes the item to
 * the OpenTicketsListener, and the buy-outside button opens the item's resource URL in a browser.
 * Rows are recycled, so every branch sets visibility both ways rather than relying on the layout's
 * defaults.
 */
package cl.recorrido.booking.search.stuff;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;

import java.text.ParseException;
import java.util.List;

public class ResultTiketsAdapter extends ArrayAdapter<ResultItem> {
    private static final String dateFormat = "LLL yyyy";
    private static final String dayFormat = "dd ";

// ########## Inner Class #######################################################################  
    public interface OpenTicketsListener {
        /**
         * Called with the tapped row's item, only from rows whose item allows e-ticketing.
         */
        void openTikets(ResultItem selectedItem);
    }

//########### Adapter stuff

	private OpenTicketsListener openTicketsListener;
    /**
     * May be null, in which case no row shows the coupon banner.
     */
    private Coupon coupon;

    public ResultTiketsAdapter(Context context, int textViewResourceId,
            List<ResultItem> objects, Coupon coupon, OpenTicketsListener openTicketsListener) {
        super(context, textViewResourceId, objects);
        this.openTicketsListener = openTicketsListener;
        this.coupon = coupon;
    }

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A row is inflated only when there is no recycled view. A recycled view still carries the
		// previous row's texts, colors and visibilities, which is why each field below is set on
		// every path.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.booking_result_item, null);
		}
		final ResultItem item = getItem(position);
		if (item != null) {
			SearchResultItem resultItem = item.getTrip();
			ImageView seatIcon = (ImageView)v.findViewById(R.id.seat_class);
			TextView seatName = (TextView)v.findViewById(R.id.seat_class_name);			
			// The seat-class stars string is parsed as an integer: 1 gives premium, 2 cama and 3
			// semi, and any other number gives classic. For example, "2" shows the cama icon and
			// name.
			switch (Integer.parseInt(item.getSeatKlassStars())){
			  case 1:				  
				  seatIcon.setImageResource(R.drawable.bus_premium);
				  seatName.setText(R.string.class_premium);
				break;
			  case 2:
				  seatIcon.setImageResource(R.drawable.bus_cama);
				  seatName.setText(R.string.class_cama);
				break;		  
			  case 3:
				  seatIcon.setImageResource(R.drawable.bus_semi);
				  seatName.setText(R.string.class_semi);
			    break;
			  default:			  
				  seatIcon.setImageResource(R.drawable.bus_classic);
				  seatName.setText(R.string.class_classic);
			}
			
			TextView head = (TextView) v.findViewById(R.id.title);
			// Buy-out rows get a red warning title naming the bus operator. Other rows get the
			// standard title in the dark text color.
			if (item.isBuyOut()) {
				head.setText(getContext().getString(R.string.remember_out_buy, item.getTrip().getBusOperatorName()));
				head.setTextColor(getContext().getResources().getColor(R.color.dangerRed));
			} else {
				head.setText(R.string.booking_result_title);
				head.setTextColor(getContext().getResources().getColor(R.color.darkText));
			}
			TextView opName = (TextView) v
					.findViewById(R.id.operator_name);
			opName.setText(resultItem.getBusOperatorName());			
			TextView trip = (TextView) v.findViewById(R.id.direction);
			trip.setText(item.isOutbound() ? R.string.trip : R.string.trip_inbound);
			TextView route = (TextView) v.findViewById(R.id.station);
			route.setText(getContext().getResources().getString(R.string.trip_to,
					item.getDeparture(),
					item.getDestination()));
			TextView travelDate = (TextView) v.findViewById(R.id.date);
			// If the departure time can't be parsed, an error is logged and the date view is
			// cleared.
			try {
			    // The departure time string is parsed, and it is also the source of the time zone
			    // used when formatting it.
			    String formattedDate = Utils.formatDateMonthLetters(Utils.parseLongDate(resultItem.getDepartureTime()), 
			    		Utils.extractTimeZone(resultItem.getDepartureTime()));
			    travelDate.setText(formattedDate);
			} catch (ParseException pe) {
			    Log.e(getClass().getName(), "Can't format ticket date", pe);		
			    travelDate.setText("");
			}
			TextView passAmount = (TextView) v.findViewById(R.id.passengers_amount);
			// Buy-out rows hide the passenger count and its delimiter. Other rows show the count
			// from getCont().
			if (item.isBuyOut()) {
				passAmount.setVisibility(View.GONE);
				v.findViewById(R.id.vertical_delimiter).setVisibility(View.GONE);
			} else {
				passAmount.setVisibility(View.VISIBLE);
				v.findViewById(R.id.vertical_delimiter).setVisibility(View.VISIBLE);
				passAmount.setText(getContext().getString(R.string.persons_amount, item.getCont()));
			}
			
			TextView departureTimeLabel = (TextView) v.findViewById(R.id.departure_time);
			departureTimeLabel.setText(RecorridoApp.getInstance().getString(R.string.route_time_label, resultItem.getDepartureHours()));
			TextView arrivalTimeLabel = (TextView) v.findViewById(R.id.arrival_time);
			// An empty arrival time falls back to the n/a text, still wrapped in the same time
			// label.
			String arrivalTime = RecorridoApp.getInstance().getString(R.string.n_a);
			if (Strings.notEmpty(resultItem.getArrivalHours())) {
				arrivalTime = resultItem.getArrivalHours();
			}
			arrivalTimeLabel.setText(RecorridoApp.getInstance().getString(R.string.route_time_label, arrivalTime));
			TextView duration = (TextView) v.findViewById(R.id.duration);
			// A zero travel time shows n/a. Otherwise the millisecond travel time is formatted as
			// hours.
			if (resultItem.getTravelTime() != 0L) {
				duration.setText(Utils.parseMillsToHours(resultItem.getTravelTimeMillsec()));
			} else {
				duration.setText(R.string.n_a);
			}
			TextView departureStation = (TextView) v.findViewById(R.id.from_station);
			departureStation.setText(Utils.capitalizeEachWord(resultItem.getTerminalDeparture()));
			TextView arrivalStation = (TextView) v.findViewById(R.id.to_station);
			arrivalStation.setText(Utils.capitalizeEachWord(resultItem.getTerminalArrival()));
			TextView priceLabel = (TextView) v.findViewById(R.id.price);
			priceLabel.setText(Utils.preparePriceAmountLabel(item.getTotalPrice(), item.getCurrency()));
            // Bookable trips show the price in the primary color with fonts[1]. Non-bookable trips
            // use the field-names color with customFonts[3].
            int bookableColor = RecorridoApp.getInstance().getResources().getColor(R.color.primary);
            String bookableFontName = FontsOverride.fonts[1];
            if (!resultItem.isBookable()) {
                bookableColor = RecorridoApp.getInstance().getResources().getColor(R.color.fieldNamesText);
                bookableFontName = FontsOverride.customFonts[3];
            }
            priceLabel.setTextColor(bookableColor);
            priceLabel.setTypeface(FontsOverride.get(RecorridoApp.getInstance().getBaseContext(), bookableFontName));

			LinearLayout eTicket = (LinearLayout)v.findViewById(R.id.e_ticket);
            String curMessage;
            // Buy-out rows hide the e-ticket area and show the buy-outside button, which opens the
            // item's resource URL in a browser.
            if (item.isBuyOut()) {
                eTicket.setVisibility(View.GONE);
                Button buyOutBtn = (Button) v.findViewById(R.id.buy_outside);
                buyOutBtn.setTypeface(FontsOverride.get(RecorridoApp.getInstance(), "Roboto-Medium"));
                buyOutBtn.setVisibility(View.VISIBLE);
                buyOutBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBrowser(item.getResourceUrl());
                    }
                });
            } else { // to form full operator info 
    			TextView eTicketMsg = (TextView) v.findViewById(R.id.bus_operator_info_note);
    			eTicketMsg.setVisibility(View.VISIBLE);
                v.findViewById(R.id.buy_outside).setVisibility(View.GONE);
                // E-ticket operators show the tappable e-ticket area and the mobile-ticket
                // message, and hide the top note. Otherwise the print-ticket message is shown,
                // plus a top note rendered as HTML that includes the item's email.
                if (item.isAllowsETicketing()) {
                    eTicket.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.bus_operator_top_note).setVisibility(View.GONE);
                    eTicket.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTicketsListener.openTikets(item);
                        }
                    });
                    curMessage = getContext().getResources().getString(R.string.mobile_ticket_msg);
                    eTicketMsg.setText(curMessage);
                } else {
                	eTicket.setVisibility(View.GONE);
                    curMessage = getContext().getResources().getString(R.string.print_ticket_msg);
                    eTicketMsg.setText(curMessage);
                    TextView eTicketTopMsg = (TextView) v.findViewById(R.id.bus_operator_top_note);
                    eTicketTopMsg.setVisibility(View.VISIBLE);
                    eTicketTopMsg.setText(Html.fromHtml(getContext().getResources().getString(R.string.print_top_ticket_msg, item.getEmail())));
                }
            }
			View couponLayout = v.findViewById(R.id.coupon);
			// The coupon banner appears only when a coupon exists, the row is at position 0 and
			// the item's direction is exactly "outbound". Every other row hides it.
			if (coupon != null && position == 0 && "outbound".equals(item.getDirection())) {
				couponLayout.setVisibility(View.VISIBLE);
				// Any currency other than CLP (compared case-insensitively) is shown as USD. For
				// example, "clp" gives CLP and "EUR" gives USD.
				String amountCur = "CLP";
				if (!"CLP".equalsIgnoreCase(item.getCurrency())) {
					amountCur = "USD";
				}
				String couponAmount = Utils.preparePriceAmountLabel(coupon.getAmountDecimalForCurrency(amountCur), amountCur);
				TextView couponAmountTxt = (TextView)v.findViewById(R.id.coupon_amount);
				couponAmountTxt.setText(Html.fromHtml(getContext().getResources().getString(R.string.coupon_amount, couponAmount)));
				TextView couponDescrTxt = (TextView)v.findViewById(R.id.coupon_descr);
				couponDescrTxt.setText(Html.fromHtml(getContext().getResources().getString(R.string.coupon_descr, coupon.getToken())));
				// The expiry date is formatted as dd/MM/yyyy. If parsing fails, the error is
				// logged and the date stays empty while the banner is still shown.
				String formattedDate = "";
				try {
				    formattedDate = Utils.formatDate(Utils.parseLongDate(coupon.getExpiresAt()), "dd/MM/yyyy");
				} catch (ParseException pe) {
				    Log.e(getClass().getName(), "Can't format coupon date", pe);
				}
				TextView couponInfoTxt = (TextView)v.findViewById(R.id.coupon_info);
				couponInfoTxt.setText(Html.fromHtml(getContext().getResources().getString(R.string.coupon_info, couponAmount, formattedDate)));
			} else {
				couponLayout.setVisibility(View.GONE);
			}
		}
		return v;
	}

	/**
	 * Starts an ACTION_VIEW intent through the adapter's context, so the system picks the app that
	 * handles the URL.
	 */
	private void openBrowser(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getContext().startActivity(intent);
	}
}
