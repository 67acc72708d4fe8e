/*
 * Shows one trip direction (outbound or inbound) of a bus booking: its trip header, operator,
 * rating, class and price, plus a tappable seat map for each bus level. The owner first assigns
 * the public views and services, `searchParam` and `eventsHandler`, then calls `initParameters`,
 * then `init`, and then `selectLevel` to draw the map. `init` fills the shared fields (`outbound`,
 * `searchResultItem`, `classPrice`, `paymentCurrencySB`) that `fillDescription` and the level
 * methods read later. Seat taps add to or remove from the `selected` list and report back only
 * through `eventsHandler` messages, so the host computes totals and opens comments.
 */
package cl.recorrido.booking.search.stuff.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.models.booking.ClassPrice;
import cl.recorrido.booking.models.booking.Level;
import cl.recorrido.booking.models.booking.Outbound;
import cl.recorrido.booking.models.booking.Seat;
import cl.recorrido.booking.models.booking.Seats;
import cl.recorrido.booking.search.stuff.SearchParam;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.util.ui.CachedImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SeatsFragment extends Fragment {
    private final String TAG = getClass().getName();

    /**
     * Month is `LLL`, the stand-alone short month name; it is formatted in
     * `RecorridoApp.currentLocale` and then capitalized word by word.
     */
    private static final String dateFormat = "dd LLL yyyy";

    /**
     * No view here is looked up with findViewById in this class, so the owner must assign every
     * one before `init` runs.
     */
    public TextView directionLbl, station, seatClassName, price, from, to, departureTime, arrivalTime, date,
            duration,  operatorName, commentsAmount;

    public LinearLayout rating, levelsTabs, secondLevel;
    public ImageView rating1, rating2, rating3, rating4, rating5, seatClass, level1_seatTypeIcon, level2_seatTypeIcon;
    public CachedImageView busOperatorImage;

    public View level1_ln, level2_ln;
    public TextView level1_label, level2_label, level1_seatType, level2_seatType;
    public TableLayout seatsMap;

    public SettingSrv settingSrv;

    public RecorridoAPIService apiService;

    private SearchResultItem searchResultItem;
    public SearchParam searchParam;
    private BusOperator operator;
    public Infos infos;
    protected Outbound outbound;
    private Seats seats;
    private ClassPrice classPrice;
    /**
     * Level whose seats are now drawn in `seatsMap`; `_selectBusLevel` skips the redraw when asked
     * for this same level.
     */
    private Level currentLevel;
    private Level selectedLevelOnStart;
    /**
     * Receives message 0 after a seat toggle or map rebuild, and message 1 (outbound) or 2
     * (inbound) when the rating row is tapped.
     */
    private Handler eventsHandler;
    /**
     * Seats picked in this direction; membership tests rely on `Seat.equals`, and `setSelected`
     * may swap in a list owned elsewhere.
     */
    private List<Seat> selected = new ArrayList<>();
    private String direction;
    /**
     * Holds "CLP" or "USD", the currency key used to read and format the price.
     */
    private StringBuilder paymentCurrencySB;

    public SeatsFragment() {
    }

    /**
     * Must run before `init`, which reads `seats` and `direction`; a fragment hosted in any
     * container other than `seats_outbound_fr` is treated as inbound.
     */
    public void initParameters() {
        seats = searchParam.getSeats();
        setDirection(getId() == R.id.seats_outbound_fr ? "outbound" : "inbound");
    }

    public void init() {
        // Clearing this makes the next level selection redraw the map even if the same level was
        // shown before.
        currentLevel = null;


        // With no stored setting the default "webpay" gives CLP; any other stored method gives
        // USD.
        String paymentCurrency = "webpay".equals(settingSrv.get("payment_method_stn_key", "webpay"))? "CLP":"USD";
        paymentCurrencySB = new StringBuilder(paymentCurrency);

        // pick the search result for this direction.
        SearchResultItem searchResultItem = isOutbound() ?
                searchParam.getSearchResult() :
                searchParam.getReturnSearchResult();

        // Only the inbound view is hidden, when its result is missing or not bookable; the
        // outbound view is always shown here.
        if (!isOutbound() && (searchResultItem == null || !searchResultItem.isBookable())) {
            // hide inbound if it not bookable.
            getView().setVisibility(View.GONE);
        } else {
            getView().setVisibility(View.VISIBLE);
            // These setters must come before `fillDescription`, which reads `searchResultItem`,
            // `classPrice` and `paymentCurrencySB` from the fields.
            setOutbound(isOutbound() ? seats.getSeatMaps().getOutbound() : seats.getSeatMaps().getInbound());
            setOperator((isOutbound() ? searchParam.getDetail() : searchParam.getReturnDetail()).getBusOperator());
            setSearchResultItem(searchResultItem);
            // The price is chosen by both the star count and the class name of the chosen result.
            setClassPrice(seats.getClassesPrices().resolveClassPrice(searchResultItem.getSeatKlassStars(), searchResultItem.getSeatKlass()));
            setPaymentCurrencySB(paymentCurrencySB);
            initSelectedLevel(isOutbound() ? seats.getSeatMaps().getOutbound() : seats.getSeatMaps().getInbound(),
                    searchResultItem.getSeatKlass());

            directionLbl.setText(isOutbound() ? R.string.trip : R.string.trip_inbound);

            // Inbound swaps the two city names, so the label reads destination to departure.
            station.setText(isOutbound() ? getContext().getResources().getString(R.string.trip_to,
                    searchParam.getDepartureCity().getName(), searchParam.getDestinationCity().getName()) :
                    getContext().getResources().getString(R.string.trip_to,
                            searchParam.getDestinationCity().getName(), searchParam.getDepartureCity().getName()));

            // set cached image.
            if (infos.getBusOperatorById(operator.getId()) != null
                    && infos.getBusOperatorById(operator.getId()).getImages() != null) {
                // The logo comes from the `infos` entry for this operator's id; when that entry or
                // its image is missing, the default operator drawable is used.
                busOperatorImage.setImageResource(infos.getBusOperatorById(operator.getId()).getImages());
            } else {
                busOperatorImage.setImageResource(R.drawable.default_operator);
            }

            operatorName.setText(operator.getOfficialName());

            Date date = isOutbound() ? searchParam.getDate() : searchParam.getReturnDate();
            String dateStr = Utils.capitalizeEachWord(new SimpleDateFormat(dateFormat,
                    RecorridoApp.currentLocale).format(date));

            this.date.setText(dateStr);

            // The rating row only appears for an average above zero; with no ratings it keeps its
            // layout visibility.
            if(operator.getAverageRating() > 0) {
                // add rating stars
                rating.setVisibility(View.VISIBLE);

                // The tap action and comment count are added only when at least one rating exists.
                if(operator.getOperatorRatings() != null && operator.getOperatorRatings().getTotalCount() > 0) {
                    // set comments click action.
                    this.rating.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            eventsHandler.sendEmptyMessage(isOutbound() ? 1 : 2);

                        }
                    });
                    // Add comments amount
                    commentsAmount.setVisibility(View.VISIBLE);
                    commentsAmount.setText(getString(R.string.comments_amount, operator.getOperatorRatings().getTotalCount()));
                }

                // Set average starts of the hole rating.
                Utils.fillStarsRow(new ImageView[]{rating1, rating2, rating3, rating4, rating5}, operator.getAverageRating());
            }

            // shows the journey description data.
            fillDescription();

            // set first level bus type
            level1_seatType.setText(outbound.getFirst().getSeatTypeName());
            level1_seatTypeIcon.setImageDrawable(outbound.getFirst().getSeatTypeIconID(false));

            // set second level bus type if available
            if (outbound.getSecond() != null && !outbound.getSecond().getSeatMap().isEmpty()) {
                secondLevel.setVisibility(View.VISIBLE);
                level2_seatType.setText(outbound.getSecond().getSeatTypeName());
                level2_seatTypeIcon.setImageDrawable(outbound.getSecond().getSeatTypeIconID(false));
            }
        }
    }

    /**
     * Prefers the first level when it offers the booked class; if neither level does,
     * `selectedLevelOnStart` keeps its earlier value (null on a fresh fragment).
     */
    protected void initSelectedLevel(Outbound outbound_, String seatKlass) {
        if(seatClassOnLevel(seatKlass, outbound_.getFirst())) {
            this.setSelectedLevelOnStart(outbound_.getFirst());
        } else if(seatClassOnLevel(seatKlass, outbound_.getSecond())){
            this.setSelectedLevelOnStart(outbound_.getSecond());
        }
    }

    protected boolean seatClassOnLevel(String seatKlass, Level level) {
        // A null level never holds the class; otherwise the class name must appear in that level's
        // class list.
        return level!=null && level.getLevel_klasses().contains(seatKlass);
    }

    public void selectLevel() {
        // Identity comparison: any value other than the first level object, null included, selects
        // the second level.
        if(getSelectedLevelOnStart() == outbound.getFirst()) {
            selectFirstLevel();
        } else {
            selectSecondLevel();
        }
    }

    @Deprecated
    private boolean isLevelContainClassSeats(Level level, int seatKlass) {
        boolean classesInLevel = false;
        if(level != null) {
            for (List<Seat> rows: level.getSeatMap()) {
                for(Seat seat: rows) {
                    if(seat.getSeatKlassStars() != null && Integer.parseInt(seat.getSeatKlassStars()) == seatKlass)  {
                        classesInLevel = true;
                        break;
                    }
                }
                if(classesInLevel) break;
            }
        }
        return classesInLevel;
    }

    public Level getSelectedLevelOnStart() {
        return selectedLevelOnStart;
    }

    public void setSelectedLevelOnStart(Level selectedLevelOnStart) {
        this.selectedLevelOnStart = selectedLevelOnStart;
    }

    private void fillDescription() {

        // Star count picks the header icon and label: 1 premium, 2 cama, 3 semi, any other value
        // classic.
        switch (searchResultItem.getSeatKlassStars()) {
            case 1:
                seatClass.setImageResource(R.drawable.bus_premium);
                seatClassName.setText(R.string.class_premium);
                break;
            case 2:
                seatClass.setImageResource(R.drawable.bus_cama);
                seatClassName.setText(R.string.class_cama);
                break;
            case 3:
                seatClass.setImageResource(R.drawable.bus_semi);
                seatClassName.setText(R.string.class_semi);
                break;
            default:
                seatClass.setImageResource(R.drawable.bus_classic);
                seatClassName.setText(R.string.class_classic);
                break;
        }

        // If formatting throws, the state is logged to Crashlytics, and a retry with a rebuilt
        // currency happens only when `paymentCurrencySB` was null; otherwise the price label stays
        // unchanged.
        try {
            this.price.setText(Utils.preparePriceAmountLabel(classPrice.getPriceDecimalForCurrency(paymentCurrencySB.toString()), paymentCurrencySB.toString()));

        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("price_TextView_id", price != null ? Integer.toString(price.getId()) : "null");
            infos.toCrashlyticsLog();
            searchParam.toCrashlyticsLog();
            crashlytics.setCustomKey("classPrice", classPrice!=null?Utils.objToCrashlyticsStr(classPrice):"null");
            crashlytics.setCustomKey("paymentCurrencySB", paymentCurrencySB!=null?paymentCurrencySB.toString():"null");
            crashlytics.log("SeatsFragment: Can not set the Price field.");
            crashlytics.recordException(e);

            if(paymentCurrencySB == null) {
                paymentCurrencySB = new StringBuilder();
                String paymentCurrency = "webpay".equals(settingSrv.get("payment_method_stn_key", "webpay"))? "CLP":"USD";
                paymentCurrencySB = new StringBuilder(paymentCurrency);
                if(classPrice != null && price != null)
                this.price.setText(Utils.preparePriceAmountLabel(classPrice.getPriceDecimalForCurrency(paymentCurrencySB.toString()), paymentCurrencySB.toString()));
            }
        }

        from.setText(Utils.capitalizeEachWord(searchResultItem.getTerminalDeparture()));
        to.setText(Utils.capitalizeEachWord(searchResultItem.getTerminalArrival()));

        departureTime.setText(getString(R.string.route_time_label, searchResultItem.getDepartureHours()));

        // Arrival falls back to the "n/a" string when the result has no arrival hours.
        String arrivalTimeFiled = RecorridoApp.getInstance().getString(R.string.n_a);
        if(Strings.notEmpty(searchResultItem.getArrivalHours())) {
            arrivalTimeFiled = searchResultItem.getArrivalHours();
        }
        arrivalTime.setText(getString(R.string.route_time_label, arrivalTimeFiled));

        // A travel time of zero shows "n/a"; otherwise the millisecond value is turned into an
        // hours label.
        if (searchResultItem.getTravelTime() != 0) {
            duration.setText(Utils.parseMillsToHours(searchResultItem.getTravelTimeMillsec()));
        } else {
            duration.setText(R.string.n_a);
        }
    }

    /**
     * Inflated without a parent, so the cell takes no layout params until added to a row; a null
     * seat gives the bare inflated cell.
     */
    public View getCellView(final Seat seat) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cell = inflater.inflate(R.layout.seats_grid_item, null);

        if (seat != null) {
            ImageView seatImage = (ImageView) cell.findViewById(R.id.seats_item);

            // Hallway and empty cells share the blank icon; any type other than the four checked
            // keeps the layout's default image.
            if ("hallway".equals(seat.getType()) || "empty".equals(seat.getType())) {
                seatImage.setImageResource(R.drawable.bus_empty);
            } else if ("bathroom".equals(seat.getType())) {
                seatImage.setImageResource(R.drawable.restroom);
            } else if ("seat".equals(seat.getType())) {
                // Seat cells know only three looks: 1 premium, 2 cama, and everything else, star 3
                // included, uses classic.
                final int seatClass = Integer.parseInt(seat.getSeatKlassStars());
                // Only the string "true" in any letter case counts as available; null or any other
                // text shows the seat as occupied.
                final boolean available = Boolean.parseBoolean(seat.getAvailable());
                // Three states result: occupied when not available, otherwise free when `st` is
                // true and selected when it is false; e.g. an available cama seat already in
                // `selected` draws `bus_cama_selected`.
                boolean st = !selected.contains(seat);

                switch (seatClass) {
                    case 1:
                        seatImage.setImageResource(available ? st ? R.drawable.bus_premium_free : R.drawable.bus_premium_selected : R.drawable.bus_premium_occupied);
                        break;
                    case 2:
                        seatImage.setImageResource(available ? st ? R.drawable.bus_cama_free : R.drawable.bus_cama_selected : R.drawable.bus_cama_occupied);
                        break;
                    default:
                        seatImage.setImageResource(available ? st ? R.drawable.bus_classic_free : R.drawable.bus_classis_selected : R.drawable.bus_classic_occupied);
                        break;
                }

                // Occupied seats get no listener, so they can never enter `selected` by a tap.
                if (available) {
                    seatImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageView sI = (ImageView) v;

                            // Reads the field at tap time, so a list set later through
                            // `setSelected` is the one toggled.
                            if (selected.contains(seat)) {
                                selected.remove(seat);
                            } else {
                                selected.add(seat);
                            }

                            boolean st = !selected.contains(seat);

                            switch (seatClass) {
                                case 1:
                                    sI.setImageResource(st ? R.drawable.bus_premium_free : R.drawable.bus_premium_selected);
                                    break;
                                case 2:
                                    sI.setImageResource(st ? R.drawable.bus_cama_free : R.drawable.bus_cama_selected);
                                    break;
                                default:
                                    sI.setImageResource(st ? R.drawable.bus_classic_free : R.drawable.bus_classis_selected);
                                    break;
                            }

                            // Every toggle asks the host to recompute the total.
                            fillTotalLbl();
                        }
                    });
                }
            }
        }

        return cell;
    }

    protected void fillTotalLbl() {
        // The host is expected to read `getSelected()` when it handles message 0.
        eventsHandler.sendEmptyMessage(0);
    }

    /**
     * Each inner list of the seat map becomes a table column: its n-th seat goes into TableRow n.
     * For a map [[A,B],[C,D]] row 0 shows A C and row 1 shows B D; rows are created the first time
     * an index is reached.
     */
    private void fillSeatsMap(Level level) {
        fillTotalLbl();
        currentLevel = level;
        // Removing old rows first stops cells of the previous level from mixing into this one.
        seatsMap.removeAllViews();
        seatsMap.setStretchAllColumns(true);

        for (List<Seat> row : level.getSeatMap()) {
            int col = 0;
            for (Seat seat : row) {
                // Stamps the level number on each seat so selected seats carry which deck they are
                // on.
                seat.setLevel(level.getLevel());

                TableRow tmpRow = (TableRow) seatsMap.getChildAt(col);

                if (tmpRow == null) {
                    tmpRow = new TableRow(getActivity());
                    tmpRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    seatsMap.addView(tmpRow, col);
                }

                tmpRow.addView(getCellView(seat));
                col++;
            }
        }
    }

    protected void selectFirstLevel() {
        _selectBusLevel(true);
    }

    protected void selectSecondLevel() {
        _selectBusLevel(false);
    }

    private void _selectBusLevel(boolean firstLevel) {
        Level level;
        if(firstLevel) level = outbound.getFirst();
        else level = outbound.getSecond();

        // Styling and redraw happen only on a real level change, but the scroll below always runs.
        if (currentLevel != level) {
            setBusLevelLabelsStyle(firstLevel, level1_label, level1_seatType);
            setBusLevelLabelsStyle(!firstLevel, level2_label, level2_seatType);

            // The boolean passed picks the highlighted icon variant for the active level.
            level1_seatTypeIcon.setImageDrawable(outbound.getFirst().getSeatTypeIconID(firstLevel));
            if (outbound.getSecond() != null) {
                level2_seatTypeIcon.setImageDrawable(outbound.getSecond().getSeatTypeIconID(!firstLevel));
            }

            level1_ln.setBackgroundColor(getActivity().getResources().getColor(firstLevel ? R.color.primary : R.color.white));
            level2_ln.setBackgroundColor(getActivity().getResources().getColor(firstLevel ? R.color.white : R.color.primary));

            fillSeatsMap(level);
        }

        // The scroll container is found in the activity, not in this fragment's view, and is
        // scrolled to the level tabs.
        final ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.seats_map_container);
        scrollView.smoothScrollTo(0, Utils.getViewTop(scrollView, levelsTabs));
    }


    private void setBusLevelLabelsStyle(boolean focused, TextView... labels) {
        // The focused label gets the primary color in bold; the other gets dark gray in normal
        // weight, both in the first font from `FontsOverride`.
        int color = focused ? R.color.primary : R.color.select_seats_descr_dark_gray;
        Typeface tf = FontsOverride.get(getContext(), FontsOverride.fonts[0]);
        for (TextView label : labels) {
            label.setTextColor(getActivity().getResources().getColor(color));
            label.setTypeface(tf, focused ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    protected void visibleProgress(boolean visible) {
        // Acts on a waiter view in the activity; hiding uses GONE so it takes no space.
        getActivity().findViewById(R.id.load_booking_waiter).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean isOutbound() {
        // Any other direction, null included, counts as inbound.
        return "outbound".equals(direction);
    }

    public void setOperator(BusOperator operator) {
        this.operator = operator;
    }

    public BusOperator getOperator() {
        return operator;
    }

    public void setOutbound(Outbound outbound) {
        this.outbound = outbound;
    }

    public void setSearchResultItem(SearchResultItem searchResultItem) {
        this.searchResultItem = searchResultItem;
    }

    public void setSelected(List<Seat> selected) {
        this.selected = selected;
    }

    public List<Seat> getSelected() {
        return selected;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setClassPrice(ClassPrice classPrice) {
        this.classPrice = classPrice;
    }

    public void setPaymentCurrencySB(StringBuilder paymentCurrencySB) {
        this.paymentCurrencySB = paymentCurrencySB;
    }

    public void setEventsHandler(Handler eventsHandler) {
        this.eventsHandler = eventsHandler;
    }

}
