/*
 * Shows bus operator search results for one travel direction, outbound or inbound, as an
 * expandable list grouped by operator, and starts booking once a trip is picked. Results arrive
 * through setDirectionsSearchResults or through background loads (loadBusTravel, then
 * loadProgress), which store each day's results in datesListsMap. addToDatesListsMap redraws the
 * list only when the stored date equals the current direction date. Filtering and sorting run over
 * currentOperatorDetailsList each time an adapter is built, and openedNodes carries the expanded
 * rows across rebuilds and stops. Picking a trip fills searchParam: an outbound pick with a return
 * date opens a second instance for the inbound leg, otherwise booking runs internally (seat
 * selection) or externally (results screen).
 */
package cl.recorrido.booking.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.annotations.FirebaseAnalyticsBundle;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.common.HasFeedbackBanner;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.BusOperatorDetail;
import cl.recorrido.booking.models.BusTravel;
import cl.recorrido.booking.models.DataModel;
import cl.recorrido.booking.models.DirectionsSearchResults;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.OperatorRatings;
import cl.recorrido.booking.models.ResultsMessage;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.booking.BookingToken;
import cl.recorrido.booking.models.booking.OrderTickets;
import cl.recorrido.booking.models.booking.Seats;
import cl.recorrido.booking.search.filters.Filter;
import cl.recorrido.booking.search.filters.FilterBusOperatorsFragment;
import cl.recorrido.booking.search.filters.FilterBusOperatorsFragment_;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.search.service.BookingService;
import cl.recorrido.booking.search.service.ResultsService;
import cl.recorrido.booking.search.stuff.BusOperatorsComparator;
import cl.recorrido.booking.search.stuff.SearchParam;
import cl.recorrido.booking.search.stuff.SearchResultItemComparator;
import cl.recorrido.booking.search.stuff.expandableList.BusOperatorExpandableAdapter;
import cl.recorrido.booking.search.stuff.expandableList.DividerItemDecoration;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Constants;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.util.ui.BookingProgressStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One class serves both legs of a trip; the direction field decides which dates, operator lists,
 * titles and backstack names each instance uses.
 */
@EFragment(R.layout.bus_fragment)
@FirebaseAnalyticsEvent(R.string.fa_event_resultlist)
public class BusOperatorsFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener, HasFeedbackBanner {

    private final String TAG = getClass().getName();
    /**
     * Only the exact string "outbound" counts as outbound; any other value, including "inbound",
     * makes isOutbound false.
     */
    private String direction = "outbound";

    private static final String dateFormat = "LLLL yyyy";
    private static final String dateFormat2 = "dd/MM/yyyy";
    /**
     * Weekday name and two-digit day with a trailing space, so prepareListView can append the
     * month-and-year text from dateFormat directly.
     */
    private static final String dayFormat = "EEEE dd ";

    /**
     * Holds both travel dates, the cities and the chosen result items for each leg, and is
     * restored from instance state when the fragment is recreated.
     */
    @InstanceState
    public SearchParam searchParam;
    private DirectionsSearchResults directionsSearchResults;
    private BusOperatorsFragment inboundBusOperators;
    /**
     * Per-day result cache kept sorted by date; a null value marks a day whose load has started
     * but not finished, so containsKey alone means "loaded or loading".
     */
    private Map<Date, DirectionsSearchResults> datesListsMap = new TreeMap<>();
    /**
     * Dates saved before a day step, so a failed load for the new day can roll searchParam back to
     * them.
     */
    private Date prevDateVal, prevReturnDateVal;
    /**
     * countSearch lets the first prepareListView show the rating banner; it is cleared afterwards
     * unless firstSearch is set.
     */
    private boolean countSearch = false;
    private boolean firstSearch = false;
    /**
     * 0 when the direction has at most one operator, 1 when it has several; read by the feedback
     * banner through getBannerKind.
     */
    private int bannerKind;

    @Bean
    public BookingService bookingService;

    @Bean
    public AuthentificationSetvice authService;

    @Bean
    public ResultsService resultService;

    @Bean
    public OrderTickets orderTickets;

    @Bean
    public CachedDataProvider cachedDataProvider;

    @Bean
    public SettingSrv settingSrv;

    @InstanceState
    @Bean
    public Infos infos;
    private String busTravelId;
    private String backstackPoint = "backstack_search_form";

    @StringRes
    String outboundTitle;

    @ViewById(R.id.progressLyt)
    FrameLayout progressLyt;

    @ViewById
    LinearLayout emptyResult;

    @ViewById(R.id.listview)
    RecyclerView list;

    @ViewById(R.id.noResultHeader)
    TextView noResultHeader;

    @ViewById(R.id.noResultMsg)
    @Nullable
    TextView noResultMsg;

    @ViewById
    TextView sortRatingHeader;

    @ViewById
    ImageButton nextDate;

    @ViewById
    LinearLayout sortingBar;

    @ViewById
    ImageButton prevDate;

    @ViewById
    TextView dateTextView;

    @ViewById
    TextView back;

    @ViewById
    ImageView noResultImg;

    @ViewById
    View vertDelimiterToHide;

    @ViewById
    BookingProgressStatus bookingProgressStatusView;

    private Filter filter;

    private FilterBusOperatorsFragment filterFragment;

    /**
     * View id of the active sort header, or 0 for none; onCreate replaces 0 with a default.
     */
    private int sortParamId = 0;
    /**
     * 1 or -1, passed to both comparators; 1 shows the sort_down icon and -1 the sort_up icon.
     */
    private int sortedOrder = 1;

    /**
     * Expanded state per operator row; null lets the adapter use its default, so every change of
     * data, filter or sort sets it to null.
     */
    private List<Boolean> openedNodes;

    public String getBusTravelId() {
        return busTravelId;
    }

    public void setBusTravelId(String busTravelId) {
        this.busTravelId = busTravelId;
    }

    /**
     * Hides the soft keyboard left open by the search form, then sets the filter and default sort
     * once per instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // fillFilterParameters reads the current operator list, so directionsSearchResults and
        // searchParam must be set before onCreate runs.
        if (filter == null) {
            filter = new Filter();
            fillFilterParameters();
        }
        // Without a white-label operator id, results start sorted by rating with order -1; with
        // one, by schedule with order 1.
        if (sortParamId == 0) {
            if (Strings.isEmpty(RecorridoApp.getWhitelabelBOId())) {
                sortParamId = R.id.sort_rating;
                sortedOrder = -1;
            } else {
                sortParamId = R.id.sort_schedule;
                sortedOrder = 1;
            }
        }

        feedbackService.setFragment(this);
    }

    /**
     * Needs directionsSearchResults and the views in place; builds the list first, then caches the
     * given results under the start of the direction's day so returning to that day is served from
     * memory.
     */
    public void initList() {
        list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        list.setHasFixedSize(false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        prepareListView();
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDirectionDate());
        Utils.setBeginDay(cal);
        datesListsMap.put(cal.getTime(), directionsSearchResults);
    }

    /**
     * Runs after the views are injected; outboundTitle takes three arguments: a direction word,
     * the origin city and the destination city.
     */
    @AfterViews
    public void init() {
        toolbar.inflateMenu(R.menu.bus_oper_menu);
        toolbar.setOnMenuItemClickListener(this);

        // The inbound title swaps the cities, so the origin shown is the outbound destination.
        initToolbar(isOutbound() ? String.format(outboundTitle, getString(R.string.booking_progress_to), searchParam.getDepartureCity().getName(),
                searchParam.getDestinationCity().getName())
                :
                String.format(outboundTitle, getString(R.string.booking_progress_from), searchParam.getDestinationCity().getName(),
                        searchParam.getDepartureCity().getName()));

        // Progress step 0 for the outbound leg and 1 for the inbound leg.
        int step = !isOutbound()?1:0;
        bookingProgressStatusView.setProgressStep(step);

        initList();

        // White-label builds hide the rating sort header and its divider, matching the schedule
        // default set in onCreate.
        if (Strings.notEmpty(RecorridoApp.getWhitelabelBOId())) {
            sortRatingHeader.setVisibility(View.GONE);
            vertDelimiterToHide.setVisibility(View.GONE);
        }
    }

    @FirebaseAnalyticsBundle
    public Bundle prepareFABundle() {
        return searchParam.initGeneralFABundle(isOutbound() ? Constants.Directions.OUTBOUND : Constants.Directions.INBOUND);
    }

    /**
     * Toggles between the sorting bar with list and the empty-result panel, and fills that panel
     * only when hiding the list.
     */
    public void showList(boolean show) {
        int vis = show ? View.VISIBLE : View.GONE;
        sortingBar.setVisibility(vis);
        list.setVisibility(vis);

        int empty = show ? View.GONE : View.VISIBLE;
        emptyResult.setVisibility(empty);

        // Prefers a server-supplied no-results message for this direction; when it is absent or
        // empty, a generic text and a back action are shown instead.
        ResultsMessage message = isOutbound() ? directionsSearchResults.getOutboundNoResultsMessage() : directionsSearchResults.getInboundNoResultsMessage();
        if (!show) {
            if (message != null && Strings.notEmpty(message.getMessage())) {
                noResultHeader.setVisibility(View.GONE);
                noResultMsg.setText(message.getMessage());
                back.setText(R.string.start_new_search);
                noResultImg.setImageResource(R.drawable.route_not_found);
            } else {
                noResultHeader.setVisibility(View.VISIBLE);
                String noResultMsgTxt = getString(R.string.bus_operator_empty_result1);
                // The second sentence of the generic text is added only when there is no
                // white-label operator id.
                if (Strings.isEmpty(RecorridoApp.getWhitelabelBOId())) {
                    noResultMsgTxt += getString(R.string.bus_operator_empty_result2);
                }
                noResultMsg.setText(noResultMsgTxt);
                back.setText(R.string.action_back);
                noResultImg.setImageResource(R.drawable.route_not_available);
            }
        }
    }

    @Override
    public void onStop() {
        // Saves the expanded rows so that a rebuild after returning to this fragment, for example
        // from the filter screen, reopens the same operators.
        if (list.getAdapter() != null) openedNodes = ((BusOperatorExpandableAdapter) list.getAdapter()).getExpandState();
        super.onStop();
    }

    /**
     * Draws the date header, the list or empty panel, the previous-day button and the rating
     * banner for the current direction and date.
     */
    private void prepareListView() {
        SimpleDateFormat dayFormatDate = new SimpleDateFormat(dayFormat, RecorridoApp.currentLocale);
        String dayMonth = Utils.capitalizeFirstLetter(dayFormatDate.format(getDirectionDate()));
        SimpleDateFormat currentDateFormat = new SimpleDateFormat(dateFormat, RecorridoApp.currentLocale);
        String currentDate = Utils.capitalizeFirstLetter(currentDateFormat.format(getDirectionDate()));
        dateTextView.setText(dayMonth + currentDate);

        boolean show = true;
        boolean uniqueOperator = false;
        // An empty or missing operator list counts as a single operator for the banner rules
        // below.
        if (currentOperatorDetailsList() == null || currentOperatorDetailsList().isEmpty()) {
            showList(false);
            show = false;
            uniqueOperator = true;
        } else {
            if (currentOperatorDetailsList().size() <= 1) {
                uniqueOperator = true;
            }
            showList(true);
            list.setAdapter(createAdapter(filterBusOperatorDetails()));
        }
        // The first item of bus_oper_menu is enabled only when there are results to filter.
        toolbar.getMenu().getItem(0).setEnabled(show);

        // Both calendars are set to midnight so only the day is compared; the previous-day button
        // shows only when the selected day is after today, so the user cannot step into the past.
        Date currentDate2 = isOutbound() ? searchParam.getDate() : searchParam.getReturnDate();
        Calendar gcal = Calendar.getInstance();
        gcal.setTime(currentDate2);
        gcal.set(Calendar.HOUR_OF_DAY, 0);
        gcal.set(Calendar.MINUTE, 0);
        gcal.set(Calendar.SECOND, 0);
        gcal.set(Calendar.MILLISECOND, 0);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (gcal.after(c)) {
            prevDate.setVisibility(View.VISIBLE);
        } else {
            prevDate.setVisibility(View.GONE);
        }

        // Criterio para mostrar Banner de Rating
        bannerKind = uniqueOperator ? 0 : 1;
        // The banner shows only while countSearch is set, with a different feedback-service
        // condition for one operator versus several.
        if ((uniqueOperator && this.countSearch && feedbackService.isRatingBannerRequired())||
            (!uniqueOperator && this.countSearch && feedbackService.isBannerRequiredForManyOperators())) {
            feedbackService.showBanner();
        }
        if (!this.firstSearch) this.countSearch = false;
    }

    /**
     * The input comes from filterBusOperatorDetails, whose operator entries and trip lists are new
     * objects, so the in-place sorts below leave the cached results in their original order.
     */
    private BusOperatorExpandableAdapter createAdapter(List<BusOperatorDetail> busDetailsList) {
        if (sortParamId != 0) {
            // Highlights the active sort header with the primary color, medium font and an arrow
            // matching sortedOrder.
            TextView sortBtn = (TextView) getActivity().findViewById(sortParamId);
            sortBtn.setTextColor(getActivity().getResources().getColor(R.color.primary));
            sortBtn.setTypeface(FontsOverride.get(getActivity(), "Roboto-Medium"));
            sortBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(sortedOrder > 0 ? R.drawable.sort_down : R.drawable.sort_up), null);

            // Operators are ordered first, then the trips inside each operator, both by the same
            // key and direction.
            Collections.sort(busDetailsList, new BusOperatorsComparator(sortParamId, sortedOrder));

            for (BusOperatorDetail detail : busDetailsList) {
                Collections.sort(detail.getSearchResults(), new SearchResultItemComparator(sortParamId, sortedOrder));
            }
        }
        // A single operator is always opened, replacing any saved expand state.
        if (busDetailsList.size() == 1) {
            openedNodes = new ArrayList<>();
            openedNodes.add(true);
        }
        return openedNodes == null ? new BusOperatorExpandableAdapter(busDetailsList, buyListener, buyOutListener) : new BusOperatorExpandableAdapter(busDetailsList, buyListener, buyOutListener, openedNodes);
    }

    /**
     * Starts a load for the day addDay away from the direction date, only when that day is not
     * before today and stays within the other leg's date bound.
     */
    private void preloadDate(int addDay) {
        Date now = Utils.setBeginDayDate(new Date());
        Date addDate = Utils.addDayToDate(getDirectionDate(), addDay);
        if (!addDate.before(now) && compareDateDirection(addDate)) {
            loadBusTravel(addDate);
        }
    }

    //compare selected date with another direction
    private boolean compareDateDirection(Date selectedDate) {
        if (isOutbound() && searchParam.getReturnDate() == null) return true;
        else if (isOutbound() && searchParam.getReturnDate() != null)
            return (selectedDate.compareTo(searchParam.getReturnDate()) <= 0);
        else if (!isOutbound())
            return (selectedDate.compareTo(searchParam.getDate()) >= 0);
        return false;
    }

    /**
     * Runs on a background thread for the current direction date.
     */
    @Background
    protected void loadBusTravel() {
        loadBusTravel(getDirectionDate());
    }

    /**
     * Posted to the UI thread and ignored while the fragment is not visible.
     */
    @UiThread
    protected void visibleProgress(boolean visible) {
        if (isVisible())
            progressLyt.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Polls the search identified by travelId; uploadDate tells processResult which day the
     * results belong to.
     */
    @Background
    protected void loadProgress(final String travelId, final Date uploadDate) {
        resultService.progressLoadSearchResults(travelId, new ResultsService.Updater() {
            @Override
            public boolean processUpdate(int progress) {
                // Returns isForget on every progress tick.
                return isForget;
            }

            @Override
            public void processResult(DirectionsSearchResults results) {
                // Results for the current day are kept even after the fragment is forgotten; the
                // cache and the redraw happen only while it is still active.
                boolean anotherDate = (uploadDate.compareTo(getDirectionDate()) != 0);
                if (!anotherDate) directionsSearchResults = results;
                if (isForget)
                    return;

                if (!anotherDate) openedNodes = null;
                addToDatesListsMap(uploadDate, results);
            }
        });
    }

    /**
     * Steps the current direction's date one day back, remembering the old date for rollback.
     */
    @Click(R.id.prevDate)
    public void onPrevDate() {
        savePrevValues();
        if (isOutbound())
            searchParam.setDate(Utils.addDayToDate(searchParam.getDate(), -1));
        else
            searchParam.setReturnDate(Utils.addDayToDate(searchParam.getReturnDate(), -1));

        selectDate();
    }

    /**
     * Same as onPrevDate but one day forward; no upper limit is checked here.
     */
    @Click(R.id.nextDate)
    public void onNextDate() {
        savePrevValues();
        if (isOutbound())
            searchParam.setDate(Utils.addDayToDate(searchParam.getDate(), 1));
        else
            searchParam.setReturnDate(Utils.addDayToDate(searchParam.getReturnDate(), 1));

        selectDate();
    }

    private void savePrevValues() {
        if (isOutbound()) prevDateVal = new Date(searchParam.getDate().getTime());
        else prevReturnDateVal = new Date(searchParam.getReturnDate().getTime());
    }

    // When a new date is selected search the cache, otherwise, search on Internet
    private void selectDate() {
        Date nowDate = new Date();
        Date currentDate = getDirectionDate();
        new SimpleDateFormat(dateFormat2, RecorridoApp.currentLocale);
        // containsKey with a null value means a load is still running, so that case falls to the
        // next branch.
        if (datesListsMap.containsKey(currentDate) && datesListsMap.get(currentDate) != null) {
            openedNodes = null;
            directionsSearchResults = datesListsMap.get(currentDate);
            fillFilterParameters();
            prepareListView();
        } else if (Utils.setBeginDayDate(currentDate).compareTo(Utils.setBeginDayDate(nowDate)) >= 0) {
            visibleProgress(true);

            // When the key exists with a null value, only the overlay is shown and the running
            // load redraws via addToDatesListsMap when it finishes.
            if (!datesListsMap.containsKey(currentDate)) loadBusTravel();
        }
        // Sends the analytics event for every date change, including cache hits.
        sendFirebaseEvent();
    }

    /**
     * Blocks on the network; reached on a background thread through loadBusTravel(). Skips days
     * already cached or loading and days before today, hiding the overlay in that case.
     */
    protected void loadBusTravel(Date date) {
        Date nowDate = new Date();
        boolean anotherDate = (date.compareTo(getDirectionDate()) != 0);

        new SimpleDateFormat(dateFormat2, RecorridoApp.currentLocale);
        if (datesListsMap.containsKey(date) || (Utils.setBeginDayDate(date).compareTo(Utils.setBeginDayDate(nowDate)) < 0)) {
            visibleProgress(false);
            return;
        }

        // The null placeholder makes later calls for the same day skip it while this request runs.
        openedNodes = null;
        addToDatesListsMap(date, null);

        // Only the current direction's date changes; the other leg keeps its date from
        // searchParam.
        Date outDate = isOutbound() ? date : searchParam.getDate();
        Date returnDate = isOutbound() ? searchParam.getReturnDate() : date;
        BusTravel busTravel = resultService.loadBusTravel(searchParam.getDepartureCity(), searchParam.getDestinationCity(), outDate, returnDate);
        if (isForget)
            return;
        if (busTravel.getStatus().isSuccessful()) {
            String id = busTravel.getId();
            // The travel id is stored only for the day on screen, since booking later sends it to
            // the booking service.
            if (!anotherDate)
                setBusTravelId(id); //cache this busTravelId only when the result are really loaded for this date
            loadProgress(id, date);
        } else {
            // A saved previous date means the user stepped days; the step is undone and the
            // placeholder removed so the day can be tried again. Without a saved date, the
            // placeholder stays.
            boolean anotherDirection = (prevDateVal != null || prevReturnDateVal != null);
            showError(busTravel.getStatus().getMessage());
            if (anotherDirection) {
                if (isOutbound()) searchParam.setDate(prevDateVal);
                else searchParam.setReturnDate(prevReturnDateVal);
                prevDateVal = null;
                prevReturnDateVal = null;
                removeFromDatesMap(date);
            }
            visibleProgress(false);
        }
    }

    protected void removeFromDatesMap(Date removeDate) {
        datesListsMap.remove(removeDate);
    }

    /**
     * A null value only registers a pending load. Non-null results are cached, and they are drawn
     * and filtered only when addDate equals the current direction date.
     */
    protected void addToDatesListsMap(Date addDate, DirectionsSearchResults results) {
        datesListsMap.put(addDate, results);
        if (results == null) return;

        boolean anotherDate = (addDate.compareTo(getDirectionDate()) != 0);
        new SimpleDateFormat(dateFormat2, RecorridoApp.currentLocale);
        if (!anotherDate) {
            directionsSearchResults = results;
            fillFilterParameters();
            prepareListView();
        }

        // Reached only for non-null results; the overlay hides even when the results are for
        // another day.
        visibleProgress(false);
    }

    /**
     * The filter screen edits a clone, so the live filter changes only when filterHasChanged takes
     * the edited copy back; request code 5 matches onActivityResult.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filterMenuItem:
                filterFragment = new FilterBusOperatorsFragment_();
                filterFragment.setTargetFragment(this, 5);
                try {
                    filterFragment.setFilter(filter.clone());
                } catch (CloneNotSupportedException e) {
                    // When cloning fails, the filter screen opens without setFilter having been
                    // called.
                    Log.e(TAG, "Can't clone filter object");
                }
                replaceRootFragment(filterFragment);
                return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5 with RESULT_OK applies the filter.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            filterHasChanged();
        }

    }

    /**
     * Takes the edited filter and clears the expand state; the list is not rebuilt here, so the
     * filter applies on the next adapter creation.
     */
    public void filterHasChanged() {
        if (filterFragment != null) {
            openedNodes = null;
            filter = filterFragment.getFilter();
        }
    }

    /**
     * Rebuilds the filter's options from the operators of the current direction, so it must run
     * whenever directionsSearchResults changes.
     */
    private void fillFilterParameters() {
        filter.initFilter(currentOperatorDetailsList());
    }

    /**
     * Builds new operator entries holding only the trips that pass the filter, and drops operators
     * with none. An operator with five trips where two pass yields an entry with those two; with
     * none passing, it is omitted.
     */
    private List<BusOperatorDetail> filterBusOperatorDetails() {
        List<BusOperatorDetail> details = new ArrayList<>();
        for (BusOperatorDetail detail : currentOperatorDetailsList()) {
            Collection<SearchResultItem> filteredResults = Collections2.filter(detail.getSearchResults(), filter.preparePredicate(detail.getBusOperator()));

            //add operators with filtered results when there are some
            if (!filteredResults.isEmpty()) {
                BusOperatorDetail newDetail = new BusOperatorDetail();
                newDetail.setBusOperator(detail.getBusOperator());
                newDetail.setSearchResults(new ArrayList<>(filteredResults));
                details.add(newDetail);
            }
        }

        return details;
    }

    /**
     * The clicked view's tag holds the result item id.
     */
    private View.OnClickListener buyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String itemId = String.valueOf(v.getTag());
            fillSearchParam(itemId);
            // An outbound pick with a return date goes to the inbound list instead of booking;
            // everything else books right away.
            if (isOutbound() && searchParam.getReturnDate() != null) {
                loadBusOperatorImage(itemId);
                //Go to inbound search
                openInboundFragment();
            } else {
                continueBooking(itemId);
            }
        }
    };

    /**
     * Clicking the active header reverses the order; clicking another header resets the old one's
     * style and starts ascending. A rating sort at -1 clicked again becomes 1.
     */
    @Click({R.id.sort_rating, R.id.sort_price, R.id.sort_schedule})
    public void clickSort(View sortBtn) {
        openedNodes = null;
        int id = sortBtn.getId();
        if (sortParamId == id) sortedOrder *= -1;
        else {
            if (sortParamId != 0) {
                TextView prevSortBtn = (TextView) getActivity().findViewById(sortParamId);
                prevSortBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                prevSortBtn.setCompoundDrawables(null, null, null, null);
                prevSortBtn.setTextColor(getActivity().getResources().getColor(R.color.dark_gray));
                prevSortBtn.setTypeface(FontsOverride.get(getActivity(), "Roboto-Regular"));
            }
            sortedOrder = 1;
        }
        sortParamId = id;

        list.setAdapter(createAdapter(filterBusOperatorDetails()));
    }

    /**
     * Books only when validate passes; the operator image is preloaded in the background at the
     * same time.
     */
    protected void continueBooking(String itemId) {
        if (validate()) {
            visibleProgress(true);
            loadBusOperatorImage(itemId); //grab in cache busOperator's image
            startBooking();
        }
    }

    /**
     * Fails only when the return departure parses to a time before the outbound arrival; a missing
     * return result, empty times or unparsable times all pass.
     */
    private boolean validate() {
        SearchResultItem searchResult = searchParam.getSearchResult();
        SearchResultItem returnResult = searchParam.getReturnSearchResult();
        if (returnResult == null || !Strings.notEmpty(returnResult.getDepartureTime()) || !Strings.notEmpty(searchResult.getArrivalTime())) {
            return true;
        }
        try {
            String returnDate = returnResult.getDepartureTime();
            String inboundDate = searchResult.getArrivalTime();
            if (Utils.parseLongDate(returnDate).before(Utils.parseLongDate(inboundDate))) {
                showError(getString(R.string.return_date_error, Utils.extractDateTimeFromDateStr(inboundDate), Utils.extractDateTimeFromDateStr(returnDate)));
                return false;
            }
        } catch (ParseException e) {
            return true;
        }
        return true;
    }

    /**
     * Finds the picked trip's operator and preloads that operator's images into the cache.
     */
    @Background
    protected void loadBusOperatorImage(String itemId) {
        DataModel[] models = searchDetailAndResultItem(itemId);
        BusOperatorDetail detail = (BusOperatorDetail) models[0];
        cachedDataProvider.preLoadImage(infos.getBusOperatorById(detail.getBusOperator().getId()).getImages());
    }

    /**
     * Books externally only when the outbound trip is not bookable and the return trip is missing
     * or also not bookable. An unbookable outbound with a bookable return books internally.
     */
    @Background
    protected void startBooking() {
        SearchResultItem searchResult = searchParam.getSearchResult();
        SearchResultItem returnResult = searchParam.getReturnSearchResult();

        if (!searchResult.isBookable() && (returnResult == null || !returnResult.isBookable())) {
            bookingOut();
        } else booking();
    }

    /**
     * The stored travel id is parsed as an integer for the booking call.
     */
    @Background
    protected void booking() {
        String outboundId = searchParam.getSearchResult().getId();
        String returnId = searchParam.getReturnSearchResult() != null ? searchParam.getReturnSearchResult().getId() : null;
        Seats seats = bookingService.bookingInternally(outboundId, returnId, Integer.valueOf(getBusTravelId()).longValue());
        if (isForget) {
            visibleProgress(false);
            return;
        }

        // Ratings are fetched only for operators with a positive average rating, before the seat
        // screen opens.
        if (!seats.hasError()) {
            if (searchParam.getDetail().getBusOperator().getAverageRating() > 0)
                loadRating(searchParam.getDetail().getBusOperator());
            if (searchParam.getReturnDetail() != null && searchParam.getReturnDetail().getBusOperator().getAverageRating() > 0)
                loadRating(searchParam.getReturnDetail().getBusOperator());
            openSeatsFragment(seats);
        } else if (seats.getStatus().getResponseCode() == 410){
            showDialog(seats.getStatus().getMessage(), R.string.action_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateResults();
                }
            });
        } else {
            visibleProgress(false);
            showDialog(seats, R.string.action_continue);
        }
    }

    /**
     * Repeats the search with the current cities and both dates, and hands fresh results to
     * processUpdateResults.
     */
    @Background
    protected void updateResults() {
        visibleProgress(true);
        final BusTravel busTravel = resultService.loadBusTravel(searchParam.getDepartureCity(), searchParam.getDestinationCity(), searchParam.getDate(), searchParam.getReturnDate());
        if (!busTravel.hasError())
            resultService.progressLoadSearchResults(busTravel.getId(), new ResultsService.Updater() {
                @Override
                public boolean processUpdate(int progress) {
                    return isForget;
                }

                @Override
                public void processResult(final DirectionsSearchResults directionsSearchResults) {
                    visibleProgress(false);
                    if (!directionsSearchResults.hasError()) {
                        processUpdateResults(busTravel.getId(), directionsSearchResults);
                    } else {
                        showError(directionsSearchResults);
                    }
                }
            });
        else
            showError(busTravel);
    }

    /**
     * Clears the selections in searchParam and builds a new outbound fragment with the fresh
     * results. From the inbound screen it goes back first, so the outbound screen is the one
     * replaced; when not visible, the fragment waits in waitingFragment.
     */
    protected void processUpdateResults(String busTravelId, DirectionsSearchResults directionsSearchResults) {
        searchParam.reset();
        BusOperatorsFragment fragment = new BusOperatorsFragment_();
        fragment.setBusTravelId(busTravelId);
        fragment.setDirection("outbound");
        fragment.setDirectionsSearchResults(directionsSearchResults);
        if (isVisible) {
            if (!isOutbound()) {
                goBack();
            }
            replaceRootFragment(fragment);
        } else {
            waitingFragment = fragment;
        }
    }

    /**
     * Blocks on the API call; ratings are attached to the operator only when the response has no
     * error.
     */
    protected void loadRating(BusOperator busOperator) {
        OperatorRatings ratings = apiService.doGet(OperatorRatings.class, new String[]{String.valueOf(busOperator.getId())});
        if (!ratings.hasError()) busOperator.setOperatorRatings(ratings);
    }


    /**
     * Starts a new order with an empty buyer, ticket list and passenger list, then stores the
     * seats in searchParam for the seat screen.
     */
    @UiThread
    protected void openSeatsFragment(Seats seats) {
        visibleProgress(false);

        orderTickets.setBuyer(new Traveler());
        orderTickets.setTicketsList(new ArrayList<>());
        orderTickets.setPassengersList(new ArrayList<>());

        searchParam.setSeats(seats);
        SelectSeatsFragment seatsFragment = new SelectSeatsFragment_();
        if (isVisible) {
            replaceRootFragment(seatsFragment);
        } else {
            waitingFragment = seatsFragment;
        }
    }


    /**
     * The overlay is hidden before isForget is checked; on success the order is reset and the
     * results screen is opened or queued like openSeatsFragment.
     */
    @Background
    protected void bookingOut() {
        String outbountId = searchParam.getSearchResult().getId();
        String returnId = searchParam.getReturnSearchResult() != null ? searchParam.getReturnSearchResult().getId() : null;
        BookingToken token = bookingService.bookingExternally(outbountId, returnId, Integer.valueOf(getBusTravelId()).longValue());
        visibleProgress(false);
        if (isForget)
            return;
        if (!token.hasError()) {
            orderTickets.setBuyer(new Traveler());
            orderTickets.setTicketsList(new ArrayList<>());
            orderTickets.setPassengersList(new ArrayList<>());

            ResultsFragment resultsFragment = new ResultsFragment_();
            if (isVisible) {
                replaceRootFragment(resultsFragment);
            } else {
                waitingFragment = resultsFragment;
            }
        } else {
            showDialog(token, R.string.action_continue);
        }
    }

    /**
     * Returns {detail, item} for the first trip in the current direction whose id matches, or an
     * empty array when none does.
     */
    private DataModel[] searchDetailAndResultItem(String itemId) {
        DataModel[] out = new DataModel[0];
        boolean found = false;
        for (BusOperatorDetail detail: currentOperatorDetailsList()) {
            for (SearchResultItem item: detail.getSearchResults()) {
                if (itemId.equals(item.getId())) {
                    out = new DataModel[] { detail, item };
                    found = true;
                    break;
                }
            }
            if (found) break;
        }
        return out;
    }

    /**
     * The inbound instance reuses this travel id and the same results object and reads the inbound
     * operator list from it.
     */
    private void openInboundFragment() {
        inboundBusOperators = new BusOperatorsFragment_();
        inboundBusOperators.setBusTravelId(busTravelId);
        inboundBusOperators.setDirection("inbound");
        inboundBusOperators.setDirectionsSearchResults(directionsSearchResults);
        replaceRootFragment(inboundBusOperators);
    }

    /**
     * Writes the pick into the outbound or return slot of searchParam; an unknown id leaves
     * searchParam unchanged.
     */
    private void fillSearchParam(String itemId) {
        DataModel[] detailAndResult = searchDetailAndResultItem(itemId);
        if (detailAndResult.length > 0) {
            BusOperatorDetail detail = (BusOperatorDetail) detailAndResult[0];
            SearchResultItem item = (SearchResultItem) detailAndResult[1];
            if (isOutbound()) {
                searchParam.setDetail(detail);
                searchParam.setSearchResult(item);
            } else {
                searchParam.setReturnDetail(detail);
                searchParam.setReturnSearchResult(item);
            }
        }
    }

    @Deprecated
    protected void openBrowser(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Confirmation dialog for the second list action; the positive button carries the cancel text
     * and only closes, while the negative button carries the continue text and proceeds.
     */
    private View.OnClickListener buyOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String itemId = String.valueOf(v.getTag());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            final View infoDialog = inflater.inflate(R.layout.alert_dialog_selection, null);
            builder.setView(infoDialog)
                    .setCancelable(true)
                    .setTitle(R.string.alrt_selector_hdr)
                    .setPositiveButton(getResources().getString(R.string.alrt_selector_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.alrt_selector_continue), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Unlike buyListener, this path neither preloads the operator image
                            // nor runs validate before startBooking.
                            if (isOutbound() && searchParam.getReturnDate() != null) {
                                fillSearchParam(itemId);
                                //Go to inbound search
                                openInboundFragment();
                            } else {
                                fillSearchParam(itemId);
                                visibleProgress(true);
                                startBooking();
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Width is changed after show, when the dialog window exists, to stretch it across the
            // screen.
            alert.getWindow().setAttributes(getLayoutParams(alert.getWindow().getAttributes()));
            Button continueBtn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            continueBtn.setTextColor(getResources().getColor(R.color.primary));

            Button cancelBtn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancelBtn.setTextColor(getResources().getColor(R.color.gray));
            // Clearing the transformation method stops the button from transforming its text, such
            // as to all caps.
            cancelBtn.setTransformationMethod(null);
        }
    };

    /**
     * Copies the dialog's window attributes and changes only the size: full width and content
     * height.
     */
    private WindowManager.LayoutParams getLayoutParams(WindowManager.LayoutParams params) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(params);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return lp;
    }

    @Click(R.id.back)
    protected void back() {
        goBack();
    }

    @Override
    public String getBackstackPoint() {
        // The outbound instance uses the configurable backstackPoint; the inbound one always uses
        // a fixed name.
        return isOutbound() ? backstackPoint : "inbound_bus_operators";
    }

    @Override
    public String getFragmentBackstack() {
        return isOutbound() ? backstackPoint : "inbound_bus_operators";
    }

    public void setBackstackPoint(String backstackPoint) {
        this.backstackPoint = backstackPoint;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    private List<BusOperatorDetail> currentOperatorDetailsList() {
        // Picks the operator list of this instance's direction from the shared results object.
        return isOutbound() ? directionsSearchResults.getOutboundOperatorDetails() : directionsSearchResults.getInboundOperatorDetails();
    }

    private Date getDirectionDate() {
        return isOutbound() ? searchParam.getDate() : searchParam.getReturnDate();
    }

    private boolean isOutbound() {
        return "outbound".equals(direction);
    }

    public void setDirectionsSearchResults(DirectionsSearchResults directionsSearchResults) {
        this.directionsSearchResults = directionsSearchResults;
    }
    @Override
    public int getBannerKind() {
        return bannerKind;
    }

    @Override
    public boolean haveChangeBannerCounter() {
        // True only when several operators were shown in the last prepareListView.
        return bannerKind == 1;
    }

    public void setCountSearch(boolean variant) {
            countSearch = variant;
    }

    public void setFirstSearch(boolean var) {
        this.firstSearch = var;
    }

    public void feedbackStarClicked(View v) {
        // The star view's tag holds its rating number, parsed as an integer before opening the
        // feedback page.
        int rating = Integer.parseInt(v.getTag().toString());
        feedbackService.setRaiting(rating);
        feedbackService.showFeedbackPage(v);
    }
}
