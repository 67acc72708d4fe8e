/*
 * Shows the screen reached after a purchase: one child result fragment per trip leg, plus the
 * total, the payment method, a cancellation-policy link and a feedback banner. The subclass first
 * calls onViewCreated, which copies the order's tickets and passengers and appends entries for
 * legs that are not bookable. It then calls init, which wires the cancellation link, toolbar and
 * progress indicator before createFragments hands those lists to the children. setTickets and
 * setPaybackCoupon take effect only if called before createFragments runs. prepareFABundle builds
 * one purchase analytics bundle per bookable leg from the booked tickets.
 */
package cl.recorrido.booking.search;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsBundle;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.cancellation.CancellationFragment;
import cl.recorrido.booking.cancellation.CancellationFragment_;
import cl.recorrido.booking.common.HasFeedbackBanner;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.OrderTickets;
import cl.recorrido.booking.models.booking.Passenger;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.search.stuff.SearchParam;
import cl.recorrido.booking.search.stuff.fragments.BookingResultFragment;
import cl.recorrido.booking.search.stuff.fragments.BookingResultFragment_;
import cl.recorrido.booking.usertrips.share.SharingHelper;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.util.ui.BookingProgressStatus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@FirebaseAnalyticsEvent(name = "ecommerce_purchase")
public class ResultsFragment extends BaseFragment implements HasFeedbackBanner {
    private final String TAG = getClass().getName();
    /**
     * Toolbar title, filled from a string resource by the subclass before init reads it.
     */
    String outboundTitle;
    public SettingSrv settingSrv;
    public TextView totalToPay;
    public TextView paymentMethod;
    public TextView cancellationPolicies;
    BookingProgressStatus bookingProgressStatusView;
    FrameLayout progressLyt;
    View dividerDirections;
    View feedbackBanner;
    public TextView feedbackBannerText;
    public Button feedbackButtonNo;
    public Button feedbackButtonYes;
    /**
     * Shared search and order state, injected by the subclass in onCreate; prepare,
     * createFragments and onViewCreated all read it, so none of them may run earlier.
     */
    public SearchParam searchParam;
    public OrderTickets orderTickets;
    /**
     * Child fragment per leg; a leg without a search result leaves its field null, and
     * createFragments hides the divider unless both exist.
     */
    private BookingResultFragment outboundResult, inboundResult;
    /**
     * Working copies built in onViewCreated from the order and then extended by
     * fillOutbookingOrderTickets; passengers is handed to both child fragments.
     */
    private List<Passenger> passengers;
    private List<Traveler> travelers;
    private String backstackPoint = "backstack_search_form";
    private BookedTickets tickets;
    private Coupon paybackCoupon;

    /**
     * Shows the cancellation-policy link only when at least one leg's operator is bookable, and
     * hides it otherwise. The click handler recomputes the operator ids at click time, outbound
     * first, so with both legs bookable on operator 7 the array is {7, 7}; duplicates are kept.
     */
    public void prepare() {
        if (searchParam.getDetail().getBusOperator().isBookable()
                || (searchParam.getReturnDetail() != null && searchParam.getReturnDetail().getBusOperator().isBookable())) {
            cancellationPolicies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CancellationFragment cancellaFR = new CancellationFragment_();
                    Bundle inArgs = new Bundle();
                    inArgs.putString("title", getString(R.string.cancell_policies));
                    ArrayList<Long> busOperatorIds = new ArrayList<>();
                    if (searchParam.getDetail().getBusOperator().isBookable()) {
                        busOperatorIds.add(searchParam.getDetail().getBusOperator().getId());
                    }
                    if (searchParam.getReturnDetail() != null && searchParam.getReturnDetail().getBusOperator().isBookable()) {
                        busOperatorIds.add(searchParam.getReturnDetail().getBusOperator().getId());
                    }
                    // Unboxes the list into the long[] that Bundle.putLongArray needs; the loop
                    // bound keeps the index inside the array.
                    long[] result = new long[busOperatorIds.size()];
                    int i = 0;
                    Iterator<Long> iterator = busOperatorIds.iterator();
                    while (i < result.length && iterator.hasNext()) {
                        result[i++] = iterator.next();
                    }

                    inArgs.putLongArray("busOperatorIds", result);
                    cancellaFR.setArguments(inArgs);
                    replaceRootFragment(cancellaFR);
                }
            });
        } else {
            cancellationPolicies.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after the views are bound, because prepare and createFragments dereference
     * cancellationPolicies, totalToPay and the other view fields.
     */
    public void init() {
        prepare();
        // A trip bought on the operator's site has no booked tickets, so nothing to share; for a
        // bookable leg setTickets must be called before the view is created (createFragments).
        if (tickets != null) SharingHelper.initMenuBar(toolbar, settingSrv, tickets.getOutboundBusSchedule());

        initToolbar(outboundTitle);
        bookingProgressStatusView.setProgressStep(4);
        toolbar.setNavigationIcon(R.drawable.check);

        createFragments();
    }

    /**
     * Builds one BookingResultFragment per leg that has a search result and picks the schedule id
     * for the feedback banner. -1 means none, the outbound id wins, and the inbound id is used
     * only when the outbound leg was not bookable. Example: with the outbound leg not bookable and
     * the inbound leg booked, the stored id is the inbound schedule's.
     */
    protected void createFragments() {
        SearchResultItem searchResult = searchParam.getSearchResult();
        long feedbackBusScheduleId = -1;
        if (searchResult != null) {
            outboundResult = new BookingResultFragment_();
            outboundResult.setTrip(searchParam.getSearchResult());
            outboundResult.setDirection("outbound");
            outboundResult.setTickets(tickets);
            outboundResult.setPassengers(passengers);
            outboundResult.setPaybackCoupon(paybackCoupon);
            if (searchParam.getSearchResult().isBookable()) {
                feedbackBusScheduleId = tickets.getOutboundBusSchedule().getId();
            }
            replaceFragment(outboundResult, R.id.result_outbound);
        }
        if (searchParam.getReturnSearchResult() != null) {
            inboundResult = new BookingResultFragment_();
            inboundResult.setTrip(searchParam.getReturnSearchResult());
            inboundResult.setDirection("inbound");
            inboundResult.setTickets(tickets);
            inboundResult.setPassengers(passengers);
            if (searchParam.getReturnSearchResult().isBookable() && feedbackBusScheduleId < 0) {
                feedbackBusScheduleId = tickets.getInboundBusSchedule().getId();
            }
            replaceFragment(inboundResult, R.id.result_inbound);
        }
        if (outboundResult == null || inboundResult == null) {
            dividerDirections.setVisibility(View.GONE);
        }

        // With neither leg bookable, both rows are hidden and the feedback banner step is skipped;
        // the outbound search result is read here without a null check, so it must exist.
        if (!searchParam.getSearchResult().isBookable() && (searchParam.getReturnSearchResult() == null || !searchParam.getReturnSearchResult().isBookable())) {
            totalToPay.setVisibility(View.GONE);
            paymentMethod.setVisibility(View.GONE);
        } else {
            String currencyCode = orderTickets.getCurrency();
            totalToPay.setText(getString(R.string.total_pay, Utils.preparePriceAmountLabel(tickets.getTotalPriceDecimal(), currencyCode)));
            String orderCurrency = orderTickets.getPaymentMethod();
            // Maps the order's payment method to a label: "webpay" and "paypal_api" get their own
            // strings, and any other value, null included, falls back to the coupon label.
            String paymentMethodKey = "webpay".equals(orderCurrency) ? getString(R.string.webpay) : getString("paypal_api".equals(orderCurrency) ? R.string.paypal : R.string.complete_coupons);
            paymentMethod.setText(getString(R.string.pay_method, paymentMethodKey));
            if (feedbackService.isFeedbackBannerRequired()) {
                feedbackService.showBanner();
                feedbackService.storeBusScheduleId(feedbackBusScheduleId);
            }
        }
    }

    /**
     * Adds a traveler and a passenger for each leg that is not bookable, carrying that leg's
     * buy-out URL, so the child fragments also list those legs.
     */
    private void fillOutbookingOrderTickets() {
        SearchResultItem outboundSearchItem = searchParam.getSearchResult();
        SearchResultItem inboundSearchItem = searchParam.getReturnSearchResult();
        if (outboundSearchItem != null && !outboundSearchItem.isBookable()) {
            addTravelerToLists(searchParam.getSearchResult(), outboundSearchItem.getBuyOutResourceUrl(), "outbound");
        }
        if (inboundSearchItem != null && !inboundSearchItem.isBookable()) {
            addTravelerToLists(searchParam.getReturnSearchResult(), inboundSearchItem.getBuyOutResourceUrl(), "inbound");
        }
    }

    /**
     * Builds a Traveler from the leg's price and seat class stars, derives its Passenger and puts
     * the URL on the side named by direction; any value other than "outbound" goes to the inbound
     * field. Both lists grow by one.
     */
    private void addTravelerToLists(SearchResultItem dto, String resourceUrl, String direction) {
        Traveler traveler = new Traveler();
        // setScale(0) rounds half up to a whole amount. A price of 15000 stays 15000, while
        // 15000.5 becomes 15001.
        traveler.setPrice(new BigDecimal(dto.getPrice()).setScale(0, RoundingMode.HALF_UP).intValue());
        traveler.setSeatKlassStars(String.valueOf(dto.getSeatKlassStars()));
        Passenger passenger = traveler.extractPassenger();
        if ("outbound".equals(direction)) {
            passenger.setOutboundResourceUrl(resourceUrl);
        } else {
            passenger.setInboundResourceUrl(resourceUrl);
        }
        passenger.setDirection(direction);
        travelers.add(traveler);
        passengers.add(passenger);
    }

    /**
     * The isVisible check keeps this from touching progressLyt while the fragment is not visible,
     * including after onDestroyView has cleared the view fields.
     */
    protected void visibleProgress(boolean visibility) {
        if (isVisible()) {
            progressLyt.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getBackstackPoint() {
        return backstackPoint;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lists are copied, so appending non-bookable entries leaves the shared OrderTickets
        // unchanged. They must be filled before init, which the subclass calls only after this
        // method returns.
        travelers = new ArrayList<>(orderTickets.getTicketsList());
        passengers = new ArrayList<>(orderTickets.getPassengersList());
        fillOutbookingOrderTickets();

        getBaseActivity().keepScreenOn(false);
        ((SearchAct) getBaseActivity()).getSearchFragment().clearAll();
        feedbackService.setFragment(this);
    }

    public void setTickets(BookedTickets tickets) {
        this.tickets = tickets;
    }

    public void setPaybackCoupon(Coupon paybackCoupon) {
        this.paybackCoupon = paybackCoupon;
    }

    /**
     * Returns an empty list when no leg is bookable; otherwise it holds one bundle per bookable
     * leg, outbound first, and only when that leg's amount is positive.
     */
    @FirebaseAnalyticsBundle
    public List<Bundle> prepareFABundle() {
        List<Bundle> analyticsData = new ArrayList<>();
        if (searchParam.getSearchResult() != null && searchParam.getSearchResult().isBookable()) {
            prepareBundleForBusSchedule(tickets.getOutboundBusSchedule(), analyticsData);
        }
        if (searchParam.getReturnSearchResult() != null && searchParam.getReturnSearchResult().isBookable()) {
            prepareBundleForBusSchedule(tickets.getInboundBusSchedule(), analyticsData);
        }
        return analyticsData;
    }

    /**
     * Sums the seat prices, in the booking's currency, of the tickets that belong to the given
     * schedule, and counts them. Example: two 12000 tickets on this schedule give value 24000 and
     * number_of_passengers 2, while a sum of zero adds no bundle.
     */
    private void prepareBundleForBusSchedule(BusSchedule busSchedule, List<Bundle> analyticsData) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        long quantity = 0;
        for(Ticket ticket : tickets.getTickets()) {
            if(ticket.isBelongsToBusSchedule(busSchedule.getId())) {
                totalAmount = totalAmount.add(ticket.getSeat().getPriceDecimalForCurrency(tickets.getCurrency()));
                ++quantity;
            }
        }
        if(totalAmount.compareTo(BigDecimal.ZERO) > 0) {
            Bundle items = new Bundle();
            items.putString("currency", tickets.getCurrency());
            items.putDouble("value", totalAmount.doubleValue());
            items.putString("transaction_id", tickets.getToken());
            items.putLong("number_of_passengers", quantity);
            items.putString("origin", busSchedule.getDepartureCity());
            items.putString("destination", busSchedule.getDestinationCity());
            // A date that fails to parse leaves the bundle without that key; if the departure
            // fails, end_date is skipped too, but the bundle is still added.
            try {
                items.putString("start_date",
                        Utils.formatFAStringDate(Utils.parseLongDate(busSchedule.getDepartsAt())));
                if (Strings.notEmpty(busSchedule.getArrivesAt())) {
                    items.putString("end_date",
                            Utils.formatFAStringDate(Utils.parseLongDate(busSchedule.getArrivesAt())));
                }
            } catch (ParseException ignore) {
                // ignore
            }
            analyticsData.add(items);
        }
    }

    @Override
    public int getBannerKind() {
        return 1;
    }

    @Override
    public boolean haveChangeBannerCounter() {
        return true;
    }
}
