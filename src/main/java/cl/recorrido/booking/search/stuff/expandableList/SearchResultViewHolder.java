/*
 * Binds one search result trip to a second-level list row. It shows a seat-class icon and label,
 * the price, departure and arrival hours with terminal names, and the travel time. The constructor
 * finds the child views, stores two click listeners and resolves two colours. fillUI fills each
 * view on every bind. It styles the price as bookable or not, tags the row with the item id, and
 * attaches buyListener or buyOutListener to match. Missing arrival time or zero travel time shows
 * the n_a string instead.
 */
package cl.recorrido.booking.search.stuff.expandableList;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.ViewHolderWithSetter;

import java.util.concurrent.TimeUnit;

public class SearchResultViewHolder extends ViewHolderWithSetter<SearchResultItem> {
    private RelativeLayout itemLayout;
    public ImageView seatClass;
    public TextView tripService, price, tripDeparture, tripArrival, duration;

    private View.OnClickListener buyListener, buyOutListener;
    private int primaryColor, nonBookableColor;

    public SearchResultViewHolder(View resultLayout, View.OnClickListener buyListener, View.OnClickListener buyOutListener) {
        super(resultLayout);
        itemLayout = (RelativeLayout) resultLayout;
        seatClass = (ImageView) itemLayout.findViewById(R.id.seat_class);
        tripService = (TextView) itemLayout.findViewById(R.id.trip_service);
        price = (TextView) itemLayout.findViewById(R.id.price);
        tripDeparture = (TextView) itemLayout.findViewById(R.id.trip_departure);
        tripArrival = (TextView) itemLayout.findViewById(R.id.trip_arrival);
        duration = (TextView) itemLayout.findViewById(R.id.duration);
        this.buyListener = buyListener;
        this.buyOutListener = buyOutListener;

        primaryColor = RecorridoApp.getInstance().getResources().getColor(R.color.primary);
        nonBookableColor = RecorridoApp.getInstance().getResources().getColor(R.color.fieldNamesText);
    }

    @Override
    public void setItem(SearchResultItem item, boolean isExpanded) {
        fillUI(item);
    }

    public void fillUI(SearchResultItem item) {
        int serviceStringResourceId;
        // Maps star counts to classes: 1 is premium, 2 cama and 3 semi. Every other value,
        // including 0, 4 or negatives, falls to classic.
        switch (item.getSeatKlassStars()) {
            case 1:
                seatClass.setImageResource(R.drawable.bus_premium);
                serviceStringResourceId = R.string.class_premium;
                break;
            case 2:
                seatClass.setImageResource(R.drawable.bus_cama);
                serviceStringResourceId = R.string.class_cama;
                break;
            case 3:
                seatClass.setImageResource(R.drawable.bus_semi);
                serviceStringResourceId = R.string.class_semi;
                break;
            default:
                seatClass.setImageResource(R.drawable.bus_classic);
                serviceStringResourceId = R.string.class_classic;
                break;
        }
        tripService.setText(RecorridoApp.getInstance().getString(R.string.trip_service, RecorridoApp.getInstance().getString(serviceStringResourceId)));
        price.setText(RecorridoApp.getInstance().getString(R.string.price_amount, item.getPriceFormatted()));

        // The font is picked from bookability here, separately from the icon and background chosen
        // just below.
        String newFont = item.isBookable() ? FontsOverride.fonts[1] : FontsOverride.customFonts[3];
        price.setTypeface(FontsOverride.get(RecorridoApp.getInstance().getBaseContext(), newFont));
        int buyImage = R.drawable.buy_white;
        int newBackground = R.drawable.bg_price_int;
        if (!item.isBookable()) {
            buyImage = R.drawable.buy_out_white;
            newBackground = R.drawable.bg_price_ext;
        }
        // Set before the padding below, because setBackground can replace the view's padding with
        // the drawable's own. Reversing the order would lose the explicit padding.
        price.setBackground(RecorridoApp.getInstance().getResources().getDrawable(newBackground));
        price.setCompoundDrawablesWithIntrinsicBounds(RecorridoApp.getInstance().getResources().getDrawable(buyImage), null, null, null);
        // Converts dp to pixels rounded to the nearest pixel. At density 2.0, 3dp gives (int)(6.5)
        // = 6 px and 7dp gives (int)(14.5) = 14 px.
        float scale = RecorridoApp.getInstance().getResources().getDisplayMetrics().density;
        int dp3Padding = (int) (3 * scale + 0.5f);
        int dp7Padding = (int) (7 * scale + 0.5f);
        price.setPadding(dp7Padding, dp3Padding, 0, dp3Padding);
        price.setGravity(Gravity.CENTER);

        tripDeparture.setText(RecorridoApp.getInstance().getString(R.string.trip_departure, Utils.extractHoursFromDateStr(item.getDepartureTime()), Utils.capitalizeEachWord(item.getTerminalDeparture())));

        String arrivalStr = RecorridoApp.getInstance().getString(R.string.n_a);
        // An empty or missing arrival time shows n_a rather than passing it to the hour
        // extraction.
        if (Strings.notEmpty(item.getArrivalTime())) {
            arrivalStr = Utils.extractHoursFromDateStr(item.getArrivalTime());
        }
        tripArrival.setText(RecorridoApp.getInstance().getString(R.string.trip_arrival, arrivalStr, Utils.capitalizeEachWord(item.getTerminalArrival())));

        String durationStr = RecorridoApp.getInstance().getString(R.string.n_a);
        // Travel time is in minutes and is converted to milliseconds: 90 minutes × 60 × 1000 =
        // 5,400,000 ms. A value of 0 counts as unknown and shows n_a.
        if (item.getTravelTime() != 0) {
            durationStr = Utils.parseMillsToHours(item.getTravelTime() * TimeUnit.MINUTES.toSeconds(1) * TimeUnit.SECONDS.toMillis(1));
        }
        duration.setText(RecorridoApp.getInstance().getString(R.string.trip_duration, durationStr));
        // The shared listeners get no item argument, so the row's tag carries the item id for the
        // click handler to read.
        itemLayout.setTag(item.getId());
        // Either listener is set on every bind, so a recycled row never keeps the listener of its
        // previous item.
        if (item.isBookable()) {
            itemLayout.setOnClickListener(buyListener);
        } else {
            itemLayout.setOnClickListener(buyOutListener);
        }
    }
}
