/*
 * Drives the last booking step before payment. The seat map hands over the held seats and a
 * currency builder it also keeps; afterInject takes passengers and buyer defaults from the order,
 * and init builds the summary, the seat and bus-stop child fragments, the passenger lists, the
 * buyer, the payment choice and the coupons. Everything typed is kept in the order object, which
 * collectForm refills before validation and whenever the view is destroyed. Paying validates the
 * form, then runs one RUT check per distinct passenger and counts down until all have reported
 * before booking. Coupons that cover the total pay at once; otherwise the payment page opens in
 * the web view, and closing it asks the server to verify the payment before the stored booking
 * opens the results.
 */
package cl.recorrido.booking.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.Validated;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.db.JsonBaseTable;
import cl.recorrido.booking.models.APIDataSchema;
import cl.recorrido.booking.models.AdditionalTravelerData;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.PayPalResponse;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.models.TermsAndConditions;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.UserCoupons;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.models.UserProfile;
import cl.recorrido.booking.models.booking.BookedSeat;
import cl.recorrido.booking.models.booking.BookedSeats;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.CouponPayment;
import cl.recorrido.booking.models.booking.OrderTickets;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.models.help.Argument;
import cl.recorrido.booking.profile.TravelerManager;
import cl.recorrido.booking.search.condition.ConditionsFragment;
import cl.recorrido.booking.search.condition.ConditionsFragment_;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.search.service.BookingService;
import cl.recorrido.booking.search.stuff.DialogAct;
import cl.recorrido.booking.search.stuff.FilterByDerection;
import cl.recorrido.booking.search.stuff.PassengerAdapter;
import cl.recorrido.booking.search.stuff.SearchParam;
import cl.recorrido.booking.search.stuff.fragments.BookingSeatsDescriptionFragment;
import cl.recorrido.booking.search.stuff.fragments.BookingSeatsDescriptionFragment_;
import cl.recorrido.booking.search.stuff.fragments.SelectPersonFragment;
import cl.recorrido.booking.search.stuff.fragments.SelectPersonFragment_;
import cl.recorrido.booking.search.stuff.fragments.TerminalsSelectionFragment;
import cl.recorrido.booking.search.stuff.fragments.TerminalsSelectionFragment_;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.service.NotificationService;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Lists;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.AppEnvironmentSettingsSrv;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.util.ui.BookingProgressStatus;
import cl.recorrido.booking.util.ui.CustomTextView;
import cl.recorrido.booking.util.ui.FixedListView;
import cl.recorrido.booking.util.ui.RecorridoToolbar;
import cl.recorrido.booking.util.ui.ValidatedField;
import cl.recorrido.booking.util.ui.Validator;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Booking form after the seat map: a summary per direction, the passengers of each booked seat,
 * the buyer, the bus stops an operator asks for, coupons and the payment method. Paying books the
 * passengers, then pays with coupons or on the payment page shown in the web view, and opens the
 * result with the tickets once the payment is verified.
 */
public class BookingSeatsFragment extends BaseFragment {

    /**
     * Direction values given to the direction filter and the child fragments; createDescription
     * also uses the outbound one to pick the operator of the main detail.
     */
    private static final String OUTBOUND = "outbound";
    private static final String INBOUND = "inbound";
    /**
     * Payment method codes kept in the order and sent in the payment page URL; any method other
     * than the PayPal code ends up treated as Webpay.
     */
    private static final String PAYMENT_WEBPAY = "webpay";
    private static final String PAYMENT_PAYPAL = "paypal_api";

    String outboundTitle;
    String incorrectRUTMessage;
    String paymentVerificationErrorTitle;
    String paymentVerificationErrorMsg;
    String selectTravelerLabel;

    /**
     * afterInject already reads orderTickets and userInfo, so these collaborators must be set
     * before it runs.
     */
    public SearchParam searchParam;
    public Infos info;
    public BookingService bookingService;
    public DatabaseHelper dbHelper;
    public UserInfo userInfo;
    public AuthentificationSetvice authentificationSetvice;
    public OrderTickets orderTickets;
    public NotificationService notificationService;
    public TermsAndConditions termsAndConditions;
    public TravelerManager travelerManager;
    public SettingSrv settingSrv;
    public AppEnvironmentSettingsSrv appEnvironmentSettingsSrv;

    /**
     * The view fields are bound to the layout before init; handlers that can run after the view is
     * gone check getView() first.
     */
    LinearLayout toolbarEnvelope;
    BookingProgressStatus bookingProgressStatusView;
    LinearLayout departureArea;
    TextView from;
    TextView fromDate;
    TextView fromPassengersAmount;
    LinearLayout returnArea;
    TextView returnStation;
    TextView returnDate;
    TextView returnPassengersAmount;
    FrameLayout fromInfo;
    FrameLayout returnInfo;
    ImageView showFromInfo;
    ImageView showReturnInfo;
    LinearLayout buyerLayout;
    TextView bayerFirstName;
    TextView bayerLastName;
    TextView bayerPhone;
    LinearLayout buyerAddressContainer;
    TextView bayerAddress;
    /**
     * These two fields are annotated for the e-mail check that validateForm applies when clickPay
     * passes it this class; clickPay also compares the two texts itself.
     */
    @Validated(email = true)
    EditText bayerEmail;
    @Validated(email = true)
    EditText bayerConfirmEmail;
    LinearLayout buyerCityContainer;
    TextView bayerCity;
    CheckBox firstPassAsBuyer;
    CheckBox buyerLatam;
    ImageView buyerLatamLogo;
    LinearLayout buyerLatamContainer;
    EditText buyerLatamText;
    RadioGroup bookingPaymentType;
    LinearLayout paymentMethodsLogos;
    FixedListView outboundPassengersList;
    FixedListView inboundPassengersList;
    FrameLayout progressBar;
    LinearLayout webPayFrame;
    WebView webPayView;
    RecorridoToolbar webPayBar;
    ImageView webPayClose;
    CustomTextView selectBuyer;
    TextView termsConditionsLnk;
    View sessionMenu;
    CustomTextView outboundDirectionStationLbl;
    CustomTextView inboundDirectionStationLbl;
    View inboundDivider;
    ScrollView scrollContainer;
    LinearLayout couponsContainer;
    LinearLayout listCoupons;
    LinearLayout couponsList;
    CustomTextView discountPrice;
    TextView newCoupon;
    LinearLayout searchCouponRow;
    TextView overpayMsg;
    EditText codeText;
    TextView validationErrorLbl;

    /**
     * Held seats from the seat map, set through setSeats before init. Their schemas decide which
     * bus-stop and extra-data parts appear, and their prices give the total.
     */
    private BookedSeats seats;
    /**
     * Shared with the seat map, so the currency chosen here is also the one shown there.
     */
    private StringBuilder paymentCurrency;
    /**
     * Starts from the order in afterInject and is written back by choosePaymentType and
     * collectForm.
     */
    private String paymentMethod;
    /**
     * Filled per direction in afterInject. An empty inbound list marks a one-way trip, and every
     * return part is then hidden or skipped.
     */
    private List<Traveler> outboundTravelers = new ArrayList<>();
    private List<Traveler> inboundTravelers = new ArrayList<>();
    /**
     * Inbound passenger to the outbound one it was copied from ("same as outbound").
     */
    private Map<Traveler, Traveler> checkInboundPass = new HashMap<>();
    private PassengerAdapter outboundAdapter;
    private PassengerAdapter inboundAdapter;
    private BookingSeatsDescriptionFragment outboundDescription;
    private BookingSeatsDescriptionFragment inboundDescription;
    private TerminalsSelectionFragment outboundTerminals;
    private TerminalsSelectionFragment inboundTerminals;
    /**
     * These ids are created once per fragment instance, so the bus-stop containers added on each
     * view creation get the same ids, and the child fragments find their containers again.
     */
    private final int outboundTerminalsId = View.generateViewId();
    private final int inboundTerminalsId = View.generateViewId();
    /**
     * Coupons added on this screen, unique by id; their ids go into the order in collectForm.
     */
    private List<Coupon> coupons = new ArrayList<>();
    /**
     * The label's layout text, kept in init so that a RUT message can be shown in its place and
     * the default can be restored later.
     */
    private CharSequence validationErrorText;
    /**
     * True from openPaymentPage until the frame is cleared or the result is shown; initWebPay uses
     * it to show the frame again when the view is rebuilt.
     */
    private volatile boolean paymentProcess;
    /**
     * rutFailed turns true on any failed check, and rutChecksLeft counts the checks still pending.
     * The check that brings the count to zero decides whether to book.
     */
    private volatile boolean rutFailed;
    private AtomicInteger rutChecksLeft = new AtomicInteger();

    /**
     * Runs once the beans are set, before onCreate; the seats and the currency are set by the seat
     * map before that.
     */
    void afterInject() {
        paymentMethod = orderTickets.getPaymentMethod();
        // Example: tickets [A outbound, B outbound, C inbound] give outbound [A, B] and inbound
        // [C].
        outboundTravelers = Lists.newArrayList(Collections2.filter(orderTickets.getTicketsList(), new FilterByDerection(OUTBOUND)));
        inboundTravelers = Lists.newArrayList(Collections2.filter(orderTickets.getTicketsList(), new FilterByDerection(INBOUND)));

        // The buyer starts as the user (or the guest profile kept on the device).
        UserProfile profile = userInfo.getProfile();
        Traveler buyer = orderTickets.getBuyer();
        // Only a buyer with no first name is filled, so a buyer already typed or chosen is kept
        // when this runs again. The e-mail is taken only when the order has none, and nothing is
        // filled without a profile.
        if (profile != null && Strings.isEmpty(buyer.getFirstName())) {
            buyer.setFirstName(profile.getFirstName());
            buyer.setLastName(profile.getLastName());
            buyer.setPhone(profile.getPhone());
            buyer.setAddress(profile.getAddress());
            buyer.setCity(profile.getCity());
            if (Strings.isEmpty(orderTickets.getEmail())) {
                orderTickets.setEmail(profile.getEmail());
                orderTickets.setEmailConfirmation(profile.getEmail());
            }
        }
    }

    @Override
    protected void init() {
        initToolbar(outboundTitle);
        bookingProgressStatusView.setProgressStep(3);
        sessionMenu.setVisibility(View.VISIBLE);
        validationErrorText = validationErrorLbl.getText();

        // Each step relies on the inbound list being empty for a one-way trip; initWebPay also
        // reopens the payment frame when a payment was in progress.
        fillSummary();
        initDescriptions();
        initPassengers();
        fillBuyer();
        initBuyerActions();
        initPayment();
        renderCoupons();
        initWebPay();

        termsConditionsLnk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsAndConditions();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The form lives in the order, so it is the same when this screen comes back (after
        // choosing a traveler or reading the terms).
        if (getView() != null && outboundPassengersList != null) {
            collectForm();
        }
        super.onDestroyView();
    }

    //-----------------------------------------------
    // Summary
    //-----------------------------------------------

    private void fillSummary() {
        String departure = searchParam.getDepartureCity().getName();
        String destination = searchParam.getDestinationCity().getName();

        // The return route below swaps the two cities, so "A to B" outbound becomes "B to A"
        // inbound.
        String outboundRoute = getString(R.string.trip_to, departure, destination);
        from.setText(outboundRoute);
        outboundDirectionStationLbl.setText(outboundRoute);
        fromDate.setText(formatDeparture(searchParam.getSearchResult()));
        fromPassengersAmount.setText(getString(R.string.persons_amount, outboundTravelers.size()));

        // A one-way trip hides the return summary, its seat details, the inbound list, its heading
        // and the divider.
        if (inboundTravelers.isEmpty()) {
            returnArea.setVisibility(View.GONE);
            returnInfo.setVisibility(View.GONE);
            inboundPassengersList.setVisibility(View.GONE);
            inboundDirectionStationLbl.setVisibility(View.GONE);
            inboundDivider.setVisibility(View.GONE);
        } else {
            String inboundRoute = getString(R.string.trip_to, destination, departure);
            returnStation.setText(inboundRoute);
            inboundDirectionStationLbl.setText(inboundRoute);
            returnDate.setText(formatDeparture(searchParam.getReturnSearchResult()));
            returnPassengersAmount.setText(getString(R.string.persons_amount, inboundTravelers.size()));
        }
    }

    private String formatDeparture(SearchResultItem trip) {
        try {
            // The date is formatted with the month in letters, in the time zone taken from the
            // same departure string; a time that cannot be parsed shows as an empty date instead
            // of failing.
            return Utils.formatDateMonthLetters(Utils.parseLongDate(trip.getDepartureTime()), Utils.extractTimeZone(trip.getDepartureTime()));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The seats of each direction, shown under its summary when it is tapped, and the bus stops of
     * an operator that asks for them.
     */
    private void initDescriptions() {
        // The bus stops of a direction go right under its seats (a container kept with this
        // fragment, so its children come back into it when the view is created again).
        if (seats.getApiDataOutboundSchema() != null) {
            // A container is inserted only when its schema exists, and the inbound one only for a
            // round trip. It must exist before createTerminals commits a fragment into its id.
            addContainerAfter(fromInfo, outboundTerminalsId);
        }
        if (seats.getApiDataInboundSchema() != null && !inboundTravelers.isEmpty()) {
            addContainerAfter(returnInfo, inboundTerminalsId);
        }
        // The child fragments are created only once per instance; after the view is rebuilt the
        // fragment manager puts them back into containers with the same ids, and only their
        // visibility is applied again below.
        if (outboundDescription == null) {
            outboundDescription = createDescription(OUTBOUND, searchParam.getSearchResult(), R.id.booking_seats_from_descr);
            outboundTerminals = createTerminals(OUTBOUND, seats.getApiDataOutboundSchema(), outboundDescription, outboundTerminalsId);
            if (!inboundTravelers.isEmpty()) {
                inboundDescription = createDescription(INBOUND, searchParam.getReturnSearchResult(), R.id.booking_seats_return_descr);
                inboundTerminals = createTerminals(INBOUND, seats.getApiDataInboundSchema(), inboundDescription, inboundTerminalsId);
            }
        }
        // Visibility follows the state the description keeps, so a section left open is still open
        // after coming back.
        fromInfo.setVisibility(outboundDescription.isAreaVisible() ? View.VISIBLE : View.GONE);
        if (inboundDescription != null) {
            returnInfo.setVisibility(inboundDescription.isAreaVisible() ? View.VISIBLE : View.GONE);
        }
    }

    private void addContainerAfter(View view, int id) {
        // The container goes into the same parent right after the given view: a view at index 2
        // puts it at index 3 and pushes the later children down.
        ViewGroup parent = (ViewGroup) view.getParent();
        FrameLayout container = new FrameLayout(getActivity());
        container.setId(id);
        parent.addView(container, parent.indexOfChild(view) + 1);
    }

    private BookingSeatsDescriptionFragment createDescription(String direction, SearchResultItem trip, int container) {
        BookingSeatsDescriptionFragment description = new BookingSeatsDescriptionFragment_();
        description.setDirection(direction);
        description.setSearchResultItem(trip);
        description.setSeats(seats);
        // The outbound direction takes the operator of the main detail; any other direction takes
        // the return detail's operator.
        description.setOperator(OUTBOUND.equals(direction) ? searchParam.getDetail().getBusOperator() : searchParam.getReturnDetail().getBusOperator());
        // The description gets the current currency as a string; later changes reach it through
        // refreshDescriptionsTotal.
        description.setCurrency(paymentCurrency.toString());
        getChildFragmentManager().beginTransaction().replace(container, description).commit();
        return description;
    }

    private TerminalsSelectionFragment createTerminals(String direction, APIDataSchema schema, final BookingSeatsDescriptionFragment description, int container) {
        // With no schema there is no bus-stop fragment, and collectForm then sends null bus-stop
        // data for that direction.
        if (schema == null) {
            return null;
        }
        TerminalsSelectionFragment terminals = new TerminalsSelectionFragment_();
        terminals.setDirection(direction);
        terminals.setApiDataSchema(schema);
        // A chosen stop is mirrored into the description of the same direction, but only while
        // that description's view exists.
        terminals.setSelectTerminalsLtn(new TerminalsSelectionFragment.SelectTerminalsLtn() {
            @Override
            public void onSelectDepartureTerminal(String terminalName) {
                if (description.getView() != null) {
                    description.setDepartureTerminal(terminalName);
                }
            }

            @Override
            public void onSelectArrivalTerminal(String terminalName) {
                if (description.getView() != null) {
                    description.setArrivalTerminal(terminalName);
                }
            }
        });
        getChildFragmentManager().beginTransaction().replace(container, terminals).commit();
        return terminals;
    }

    public void visibleFromInfo() {
        toggleInfo(outboundDescription, fromInfo, showFromInfo);
    }

    public void visibleReturnInfo() {
        toggleInfo(inboundDescription, returnInfo, showReturnInfo);
    }

    private void toggleInfo(BookingSeatsDescriptionFragment description, FrameLayout container, ImageView arrow) {
        if (description == null) {
            return;
        }
        // The description owns the open state; the arrow turns 180 degrees while the section is
        // open.
        description.setAreaVisible(!description.isAreaVisible());
        container.setVisibility(description.isAreaVisible() ? View.VISIBLE : View.GONE);
        arrow.setRotation(description.isAreaVisible() ? 180 : 0);
    }

    //-----------------------------------------------
    // Passengers
    //-----------------------------------------------

    private void initPassengers() {
        outboundAdapter = createPassengerAdapter(outboundTravelers);
        outboundPassengersList.setAdapter(outboundAdapter);
        if (!inboundTravelers.isEmpty()) {
            inboundAdapter = createPassengerAdapter(inboundTravelers);
            // The inbound adapter gets the outbound list so that each row can copy the outbound
            // passenger at the same position.
            inboundAdapter.setOutbounds(outboundTravelers);
            inboundPassengersList.setAdapter(inboundAdapter);
        }
    }

    private PassengerAdapter createPassengerAdapter(List<Traveler> travelers) {
        PassengerAdapter adapter = new PassengerAdapter(getActivity(), travelers, info.getNationalities(),
                selectPersonLst, clearTravelerLst, selectIdaLst, this);
        // Both adapters share the same link map, so a link set from an inbound row is seen
        // everywhere it is read.
        adapter.setCheckInboundPass(checkInboundPass);
        adapter.setTicketsSchema(seats.getTicketsSchema());
        // Extra passenger data is offered only when the tickets schema exists and has at least one
        // property.
        adapter.setHasAdditionalData(seats.getTicketsSchema() != null && !seats.getTicketsSchema().getProperties().isEmpty());
        return adapter;
    }

    private final View.OnClickListener selectPersonLst = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSelectPerson((Traveler) v.getTag(), false);
        }
    };

    private final View.OnClickListener clearTravelerLst = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Traveler traveler = (Traveler) v.getTag();
            // Typed text is saved first so that the other rows keep their input when the lists
            // redraw. Then the row is reset to an empty entry with RUT as the document type, and
            // its same-as-outbound link is dropped.
            syncPassengersFromViews();
            traveler.setFirstName("");
            traveler.setLastName("");
            traveler.setIdentification("");
            traveler.setDocument("rut");
            traveler.setNationality(null);
            traveler.setPhone(null);
            traveler.setAddress(null);
            traveler.setCity(null);
            traveler.setAdditionalData(null);
            traveler.setIsTraveler(false);
            // NEW_ENTRY unlinks the row from any saved traveler, so it no longer counts as
            // selected in openSelectPerson and is posted as a new traveler if it is filled in
            // again.
            traveler.setDbId(JsonBaseTable.NEW_ENTRY);
            checkInboundPass.remove(traveler);
            notifyPassengerChanges();
        }
    };

    /**
     * "Same as outbound" of an inbound passenger: it gets the data of the outbound passenger of
     * the same row, and follows a traveler chosen for that one later.
     */
    private final CompoundButton.OnCheckedChangeListener selectIdaLst = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Traveler inbound = (Traveler) buttonView.getTag();
            int index = inboundTravelers.indexOf(inbound);
            // Rows pair by position: inbound row 1 copies outbound row 1. Unchecking the box, or
            // an inbound row with no outbound row at its index, only removes the link and keeps
            // the data.
            if (isChecked && index >= 0 && index < outboundTravelers.size()) {
                syncPassengersFromViews();
                Traveler outbound = outboundTravelers.get(index);
                copyPerson(outbound, inbound);
                // A linked inbound passenger is skipped by checkPassengers, because it is the same
                // person as its outbound one.
                checkInboundPass.put(inbound, outbound);
                notifyPassengerChanges();
            } else {
                checkInboundPass.remove(inbound);
            }
        }
    };

    private void copyPerson(Traveler source, Traveler target) {
        target.setFirstName(source.getFirstName());
        target.setLastName(source.getLastName());
        target.setIdentification(source.getIdentification());
        target.setDocument(source.getDocument());
        target.setNationality(source.getNationality());
        target.setPhone(source.getPhone());
        target.setAddress(source.getAddress());
        target.setCity(source.getCity());
        target.setAdditionalData(source.getAdditionalData());
        target.setIsTraveler(source.isTraveler());
        // The dbId is copied too, so both rows refer to the same saved traveler.
        target.setDbId(source.getDbId());
    }

    private void openSelectPerson(Traveler recepient, boolean markSinglePerson) {
        SelectPersonFragment fragment = new SelectPersonFragment_();
        fragment.setRecepient(recepient);
        // The buyer gets an empty map, so choosing a buyer changes no linked inbound passenger; a
        // passenger gets the shared links.
        fragment.setRelatedPassengers(markSinglePerson ? new HashMap<Traveler, Traveler>() : checkInboundPass);
        fragment.setMarkSinglePerson(markSinglePerson);
        // The dbIds of travelers already in any row are passed on; rows that are still NEW_ENTRY
        // add nothing.
        List<Long> selected = new ArrayList<>();
        for (Traveler traveler : orderTickets.getTicketsList()) {
            if (traveler.getDbId() != JsonBaseTable.NEW_ENTRY) {
                selected.add(traveler.getDbId());
            }
        }
        fragment.setSelectedTravelersDBIDs(selected);
        replaceRootFragment(fragment);
    }

    /**
     * Writes what is typed in the passenger rows into their travelers; where the operator asks for
     * passenger data, each traveler carries it.
     */
    private void syncPassengersFromViews() {
        syncPassengersFromViews(outboundPassengersList);
        syncPassengersFromViews(inboundPassengersList);
    }

    private void syncPassengersFromViews(FixedListView list) {
        // A list without an adapter, such as the inbound list on a one-way trip, is skipped.
        PassengerAdapter adapter = list != null ? list.getAdapter() : null;
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Traveler traveler = adapter.getItem(i);
                // An adapter that shows extra data needs an object to save into, so a traveler
                // without one gets an empty AdditionalTravelerData first.
                if (adapter.hasAdditionalData() && traveler.getAdditionalData() == null) {
                    traveler.setAdditionalData(new AdditionalTravelerData());
                }
                adapter.saveToTraveler((PassengerAdapter.PassangerHolder) list.findViewHolderForAdapterPosition(i), traveler);
            }
        }
    }

    /**
     * Called by a passenger row whose content changed its shape (a minor was added or removed).
     */
    public void refreshPassengerLists() {
        // Saving first means the redraw binds the rows from data that already includes what was
        // typed.
        syncPassengersFromViews();
        notifyPassengerChanges();
    }

    public void notifyPassengerChanges() {
        if (outboundAdapter != null) {
            outboundAdapter.notifyDataSetChanged();
        }
        if (inboundAdapter != null) {
            inboundAdapter.notifyDataSetChanged();
        }
    }

    //-----------------------------------------------
    // Buyer
    //-----------------------------------------------

    private void initBuyerActions() {
        selectBuyer.setText(selectTravelerLabel);
        selectBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectPerson(orderTickets.getBuyer(), true);
            }
        });
        // A click is the user's change: the box restored on coming back (from the terms) leaves the
        // buyer as it was.
        firstPassAsBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This acts only when the box becomes checked and there is an outbound passenger;
                // unchecking leaves the buyer as it is.
                if (firstPassAsBuyer.isChecked() && !outboundTravelers.isEmpty()) {
                    syncPassengersFromViews();
                    // The buyer fields are read back first so that a typed address or city
                    // survives; then the name, and the phone if there is one, come from the first
                    // outbound passenger, and the fields are redrawn.
                    Utils.fillObjectFromView(buyerLayout, orderTickets.getBuyer());
                    Traveler first = outboundTravelers.get(0);
                    Traveler buyer = orderTickets.getBuyer();
                    buyer.setFirstName(first.getFirstName());
                    buyer.setLastName(first.getLastName());
                    // An empty passenger phone keeps the buyer's own phone.
                    if (Strings.notEmpty(first.getPhone())) {
                        buyer.setPhone(first.getPhone());
                    }
                    fillBuyer();
                }
            }
        });
        // The starting visibility follows the restored box state, since the listener fires only on
        // later changes.
        buyerLatamContainer.setVisibility(buyerLatam.isChecked() ? View.VISIBLE : View.GONE);
        buyerLatam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buyerLatamContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        buyerLatamText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String rut = buyerLatamText.getText().toString().trim();
                // The check runs on leaving the field and only when there is text; clearing the
                // field does not change the order here.
                if (!hasFocus && Strings.notEmpty(rut)) {
                    orderTickets.setLatam(rut);
                    validateLatam();
                }
            }
        });
    }

    protected void fillBuyer() {
        // This can be called after the view is gone, and then it does nothing.
        if (getView() == null) {
            return;
        }
        Utils.fillViewFromObj(orderTickets.getBuyer(), buyerLayout);
        bayerEmail.setText(orderTickets.getEmail());
        bayerConfirmEmail.setText(orderTickets.getEmailConfirmation());
    }

    /**
     * The LATAM Pass RUT of the buyer is checked as soon as it is typed.
     */
    protected void validateLatam() {
        String rut = orderTickets.getLatam();
        // Only a non-empty RUT is checked, and an invalid one only marks the field.
        if (Strings.notEmpty(rut) && !travelerManager.checkRUTValidity(rut)) {
            showInvalidRut(buyerLatamText);
        }
    }

    //-----------------------------------------------
    // Payment method and coupons
    //-----------------------------------------------

    private void initPayment() {
        // Any method other than PayPal, including none, starts on Webpay.
        bookingPaymentType.check(PAYMENT_PAYPAL.equals(paymentMethod) ? R.id.pay_pal : R.id.web_pay);
    }

    public void choosePaymentType(View view) {
        // Any button other than PayPal means Webpay.
        paymentMethod = view.getId() == R.id.pay_pal ? PAYMENT_PAYPAL : PAYMENT_WEBPAY;
        bookingPaymentType.check(view.getId());
        orderTickets.setPaymentMethod(paymentMethod);
        // The currency follows the method, as the booking request does: PayPal pays in dollars.
        paymentCurrency.setLength(0);
        paymentCurrency.append(PAYMENT_PAYPAL.equals(paymentMethod) ? "USD" : "CLP");
        refreshDescriptionsTotal(outboundDescription);
        refreshDescriptionsTotal(inboundDescription);
        renderCoupons();
    }

    /**
     * A description with a view redraws its total now; one without a view only stores the currency
     * for when it is drawn.
     */
    private void refreshDescriptionsTotal(BookingSeatsDescriptionFragment description) {
        if (description != null && description.getView() != null) {
            description.refreshTotalPayText(paymentCurrency.toString());
        } else if (description != null) {
            description.setCurrency(paymentCurrency.toString());
        }
    }

    public void searchCoupon(View view) {
        String code = codeText.getText().toString().trim();
        if (Strings.isEmpty(code)) {
            markErrorCouponCode(getString(R.string.validation_required_field));
            return;
        }
        // The progress is shown before the lookup, and checkCouponCode hides it.
        closeKeyboard();
        visibleProgress(true);
        checkCouponCode(code);
    }

    /**
     * Looks the code up among the coupons the session may use.
     */
    protected void checkCouponCode(String code) {
        // The code goes out as the token URL parameter. Of the coupons returned, only one whose
        // token equals the code, ignoring case, is added. A server error shows its message, or its
        // error text when the message is empty.
        UserCoupons found = apiService.doGet(UserCoupons.class, new APIParamsHelper().addUrlParam("token", code).getParamsArray());
        visibleProgress(false);
        if (found.hasError()) {
            markErrorCouponCode(Strings.notEmpty(found.getStatus().getMessage()) ? found.getStatus().getMessage() : found.getStatus().getError());
            return;
        }
        if (found.getCoupons() != null) {
            for (Coupon coupon : found.getCoupons()) {
                if (code.equalsIgnoreCase(coupon.getToken())) {
                    addCouponToList(coupon);
                    return;
                }
            }
        }
        // A reply with no matching coupon, or with no coupon list at all, ends here.
        markErrorCouponCode(getString(R.string.coupon_not_found));
    }

    protected void addCouponToList(Coupon coupon) {
        // A coupon with an id already in the list is ignored without any message.
        for (Coupon added : coupons) {
            if (added.getId() == coupon.getId()) {
                return;
            }
        }
        coupons.add(coupon);
        // The list grows even without a view; the fields are touched only while the view exists,
        // and init draws the coupons again later.
        if (getView() != null) {
            codeText.setText("");
            codeText.setError(null);
            renderCoupons();
        }
    }

    protected void markErrorCouponCode(String errMsg) {
        if (getView() != null) {
            codeText.setError(errMsg);
        }
    }

    /**
     * Shows the coupons added, the price left to pay and, when the coupons are worth more than the
     * seats, the coupon that pays back the difference. Coupons covering the whole price leave no
     * payment method to choose.
     */
    private void renderCoupons() {
        String currency = paymentCurrency.toString();
        listCoupons.removeAllViews();
        for (Coupon coupon : coupons) {
            TextView row = new TextView(getActivity());
            row.setText(Html.fromHtml(getString(R.string.coupon_descr, coupon.getToken()) + " "
                    + getString(R.string.coupon_amount, Utils.preparePriceAmountLabel(coupon.getAmountDecimalForCurrency(currency), currency))));
            listCoupons.addView(row);
        }
        // Example in CLP: seats 10000 and coupons 12000 give covered and overpay, with 0 left to
        // pay and a 2000 payback line. Coupons of 10000 give covered without overpay. Coupons of
        // 4000 give 6000 to pay and keep the payment choice.
        BigDecimal total = seatsTotal(currency);
        BigDecimal discount = couponsTotal(currency);
        // With no coupons the discount is 0, and covered stays false even for a zero total, so the
        // payment choice is still shown.
        boolean covered = !coupons.isEmpty() && discount.compareTo(total) >= 0;
        boolean overpay = discount.compareTo(total) > 0;

        discountPrice.setVisibility(coupons.isEmpty() ? View.GONE : View.VISIBLE);
        // max(ZERO) keeps both amounts shown from going below zero.
        discountPrice.setText(Html.fromHtml(getString(R.string.total_to_pay, Utils.preparePriceAmountLabel(total.subtract(discount).max(BigDecimal.ZERO), currency))));
        overpayMsg.setVisibility(overpay ? View.VISIBLE : View.GONE);
        newCoupon.setVisibility(overpay ? View.VISIBLE : View.GONE);
        newCoupon.setText(getString(R.string.cancel_coupon_generate, Utils.preparePriceAmountLabel(discount.subtract(total).max(BigDecimal.ZERO), currency)));
        // When the price is covered, no more codes can be searched and no method is offered;
        // booking then pays with the coupons.
        searchCouponRow.setVisibility(covered ? View.GONE : View.VISIBLE);
        bookingPaymentType.setVisibility(covered ? View.GONE : View.VISIBLE);
        paymentMethodsLogos.setVisibility(covered ? View.GONE : View.VISIBLE);
    }

    private BigDecimal seatsTotal(String currency) {
        BigDecimal total = BigDecimal.ZERO;
        for (BookedSeat seat : seats.getSeats()) {
            // The total is an exact BigDecimal sum of each seat's price in the given currency.
            total = total.add(seat.getPriceDecimalForCurrency(currency));
        }
        return total;
    }

    private BigDecimal couponsTotal(String currency) {
        BigDecimal total = BigDecimal.ZERO;
        for (Coupon coupon : coupons) {
            total = total.add(coupon.getAmountDecimalForCurrency(currency));
        }
        return total;
    }

    private boolean isCoveredByCoupons() {
        String currency = paymentCurrency.toString();
        // The same rule as renderCoupons, computed again at booking time in the current currency.
        return !coupons.isEmpty() && couponsTotal(currency).compareTo(seatsTotal(currency)) >= 0;
    }

    private void openTermsAndConditions() {
        ConditionsFragment conditions = new ConditionsFragment_();
        Bundle args = new Bundle();
        // The link's own text becomes the title of the terms screen.
        args.putString(ConditionsFragment.ARGUMENT_TITLE, termsConditionsLnk.getText().toString());
        args.putString(ConditionsFragment.ARGUMENT_HTMLTEXT, termsAndConditions.getTermsAndConditions());
        conditions.setArguments(args);
        // Replacing this screen destroys its view, and onDestroyView keeps the form in the order
        // until the user comes back.
        replaceRootFragment(conditions);
    }

    //-----------------------------------------------
    // Pay
    //-----------------------------------------------

    /**
     * Reads the form into the order: passengers, buyer, e-mail, LATAM Pass, bus stops, coupons and
     * the payment method.
     */
    private void collectForm() {
        syncPassengersFromViews();
        Utils.fillObjectFromView(buyerLayout, orderTickets.getBuyer());
        orderTickets.setEmail(bayerEmail.getText().toString().trim());
        orderTickets.setEmailConfirmation(bayerConfirmEmail.getText().toString().trim());
        String latam = buyerLatamText.getText().toString().trim();
        // LATAM Pass is sent only when the box is checked and a RUT is typed; otherwise null
        // clears any earlier value.
        orderTickets.setLatam(buyerLatam.isChecked() && Strings.notEmpty(latam) ? latam : null);
        orderTickets.setApiDataOutbound(outboundTerminals != null ? outboundTerminals.getApiData() : null);
        orderTickets.setApiDataInbound(inboundTerminals != null ? inboundTerminals.getApiData() : null);
        // The coupon ids keep the order in which the coupons were added.
        Integer[] couponIds = new Integer[coupons.size()];
        for (int i = 0; i < couponIds.length; i++) {
            couponIds[i] = coupons.get(i).getId();
        }
        orderTickets.setCoupons(couponIds);
        orderTickets.setPaymentMethod(paymentMethod);
        orderTickets.preparePassengersList();
    }

    public void clickPay() {
        closeKeyboard();
        showValidationErrorLbl(false);
        // The form is copied into the order first, because the e-mail comparison and
        // orderTickets.isValid read the order, not the views.
        collectForm();

        List<ValidatedField> passengerFields = new ArrayList<>();
        addPassengerFields(outboundPassengersList, passengerFields);
        addPassengerFields(inboundPassengersList, passengerFields);
        // The passenger fields are also kept in a separate list so that the adapters can redraw
        // their rows' errors; the buyer's name and phone go only into the full list.
        List<ValidatedField> fields = new ArrayList<>(passengerFields);
        // These fields are declared as TextView but cast to EditText here, so the layout must use
        // EditText for them.
        fields.add(new ValidatedField<EditText>((EditText) bayerFirstName, true, false, R.string.validation_required_field, 0));
        fields.add(new ValidatedField<EditText>((EditText) bayerLastName, true, false, R.string.validation_required_field, 0));
        fields.add(new ValidatedField<EditText>((EditText) bayerPhone, true, false, R.string.validation_required_field, 0));
        boolean valid = Validator.validateForm(this, BookingSeatsFragment.class, fields);
        // A mismatch marks the confirmation field and fails the form, even when each address is
        // valid on its own.
        if (!Strings.equals(orderTickets.getEmail(), orderTickets.getEmailConfirmation())) {
            Validator.showError(bayerConfirmEmail, getString(R.string.invalid_email_msg));
            valid = false;
        }
        outboundAdapter.setValidatedPassengerFields(passengerFields);
        if (inboundAdapter != null) {
            inboundAdapter.setValidatedPassengerFields(passengerFields);
        }
        // A failure in either check shows the error label and stops before any network call.
        if (!valid || !orderTickets.isValid()) {
            showValidationErrorLbl(true);
            return;
        }

        visibleProgress(true);
        // Registered users go straight to the passenger checks; guests have their e-mail checked
        // first.
        if (authentificationSetvice.isRegisteredUserSession()) {
            checkPassengers();
        } else {
            checkGuestEmail(orderTickets.getEmail());
        }
    }

    private void addPassengerFields(FixedListView list, List<ValidatedField> fields) {
        PassengerAdapter adapter = list.getAdapter();
        // Only visible lists with an adapter add fields. Each row adds its first name, last name
        // and identification, and all three are required.
        if (adapter == null || list.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            PassengerAdapter.PassangerHolder holder = (PassengerAdapter.PassangerHolder) list.findViewHolderForAdapterPosition(i);
            fields.add(new ValidatedField<EditText>(holder.firstName, true, false, R.string.validation_required_field, 0));
            fields.add(new ValidatedField<EditText>(holder.lastName, true, false, R.string.validation_required_field, 0));
            fields.add(new ValidatedField<EditText>(holder.passenger_identification, true, false, R.string.validation_required_field, 0));
        }
    }

    /**
     * A guest gets the tickets (and any payback coupon) at the e-mail given here, which is kept in
     * the guest profile for the next booking.
     */
    protected void checkGuestEmail(String checkedEmail) {
        UserProfile profile = userInfo.getProfile();
        // The e-mail is saved to the local profile only when it differs from the one stored.
        if (profile != null && !Strings.equals(profile.getEmail(), checkedEmail)) {
            profile.setEmail(checkedEmail);
            userInfo.saveProfileLocally();
        }
        processingCheckGuestEmail(orderTickets.getCoupons().length > 0, checkedEmail);
    }

    protected void processingCheckGuestEmail(boolean coupons, String mainEmail) {
        // An e-mail that fails the format check stops the payment here and hides the progress.
        if (Validator.validateEmail(mainEmail)) {
            checkPassengers();
        } else {
            visibleProgress(false);
            showValidationErrorLbl(true);
        }
    }

    /**
     * Checks each passenger (a passenger copied from the outbound one is that same person); the
     * booking is made when every check passed.
     */
    private void checkPassengers() {
        // Example: outbound A (document 1) and B (2); inbound C linked to A, D with document 2 and
        // E with 3. C is skipped as linked, D as a repeated document, and E is checked, so there
        // are three checks.
        List<Traveler> passengers = new ArrayList<>(outboundTravelers);
        Set<String> documents = new HashSet<>();
        for (Traveler traveler : outboundTravelers) {
            documents.add(traveler.getIdentification());
        }
        for (Traveler traveler : inboundTravelers) {
            // documents.add returns false for a document already seen, so a person typed into both
            // directions is checked only once.
            if (!checkInboundPass.containsKey(traveler) && documents.add(traveler.getIdentification())) {
                passengers.add(traveler);
            }
        }
        rutFailed = false;
        // The counter is set before any check starts, so a check that finishes early cannot reach
        // zero too soon.
        rutChecksLeft.set(passengers.size());
        // With no passengers the counter is zero and no check would ever book, so booking runs
        // directly.
        if (passengers.isEmpty()) {
            booking();
        }
        for (Traveler traveler : passengers) {
            // Only travelers not yet saved (NEW_ENTRY) are posted once their RUT passes.
            validationRut(traveler, traveler.getDbId() == JsonBaseTable.NEW_ENTRY);
        }
    }

    /**
     * A RUT is checked with the server. A passenger typed in by hand (not one of the saved
     * travelers) is kept as a frequent traveler once it checks out.
     */
    protected void validationRut(Traveler model, boolean addedAsGuest) {
        // Only RUT documents are checked; any other document type passes.
        boolean valid = !"rut".equals(model.getDocument()) || travelerManager.checkRUTValidity(model.getIdentification());
        if (!valid) {
            // The failure flag is set before the counter drops, so whichever check finishes last
            // sees it.
            rutFailed = true;
            EditText identification = findIdentificationField(model);
            if (identification != null) {
                showInvalidRut(identification);
            }
            showValidationErrorLbl(true, incorrectRUTMessage);
        } else if (addedAsGuest) {
            postTraveler(model);
        }
        // Only the check that brings the count to zero goes on. It books if no check failed;
        // otherwise it only hides the progress and leaves the marked fields and the RUT message.
        if (rutChecksLeft.decrementAndGet() == 0) {
            if (rutFailed) {
                visibleProgress(false);
            } else {
                booking();
            }
        }
    }

    private EditText findIdentificationField(Traveler traveler) {
        // The row is found by position in whichever direction list holds the traveler; a traveler
        // in neither list, or a list without an adapter, gives null.
        FixedListView list = outboundTravelers.contains(traveler) ? outboundPassengersList : inboundPassengersList;
        List<Traveler> travelers = outboundTravelers.contains(traveler) ? outboundTravelers : inboundTravelers;
        int index = travelers.indexOf(traveler);
        if (list == null || list.getAdapter() == null || index < 0) {
            return null;
        }
        return ((PassengerAdapter.PassangerHolder) list.findViewHolderForAdapterPosition(index)).passenger_identification;
    }

    public void postTraveler(Traveler model) {
        // paid writes bookings under the same lock, so the database writes made here and there
        // never overlap.
        synchronized (dbHelper) {
            model.setId(Traveler.NEW_TRAVELER_ID);
            // The traveler is posted to the server only when online with an active registered-user
            // session.
            if (Utils.isOnline() && apiService.isSessionActive() && authentificationSetvice.isRegisteredUserSession()) {
                travelerManager.postTraveler(model);
            }
            // Not posted (a guest, or the post failed): kept on the device, synced at the next login.
            if (model.getDbId() == JsonBaseTable.NEW_ENTRY) {
                // A traveler that still has no dbId after that is written to the local travelers
                // table.
                dbHelper.travelers.updateEntry(model);
            }
        }
    }

    public void showInvalidRut(EditText view) {
        // Without a view the error is not shown.
        if (getView() != null) {
            view.setError(incorrectRUTMessage);
        }
    }

    protected void showValidationErrorLbl(boolean visible) {
        showValidationErrorLbl(visible, null);
    }

    protected void showValidationErrorLbl(boolean visible, String msg) {
        if (getView() == null) {
            return;
        }
        // A null message brings back the default text saved in init.
        validationErrorLbl.setText(msg != null ? msg : validationErrorText);
        validationErrorLbl.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Books the passengers, then pays with the coupons when they cover the price, or opens the
     * payment page of the chosen method.
     */
    protected void booking() {
        // The coupon payment and the later verification use the order's token, while the payment
        // page uses the token of the booking returned here.
        BookedTickets bookedTickets = bookingService.bookingTicket(orderTickets);
        // When isForget is set, the result is dropped and only the progress is hidden.
        if (isForget) {
            visibleProgress(false);
            return;
        }
        if (bookedTickets.hasError()) {
            visibleProgress(false);
            showError(bookedTickets);
            return;
        }
        // Coverage is checked again in the current currency, since the method and the coupons may
        // have changed since the last render.
        if (isCoveredByCoupons()) {
            // Posts the full seat total in the order's currency to the booking token. A good reply
            // carries the paid booking and may carry a payback coupon, which is passed on to the
            // results screen.
            CouponPayment payment = apiService.doPost(CouponPayment.class, new String[]{orderTickets.getToken()},
                    new APIParamsHelper().addFormParam(CouponPayment.FORM_PARAM_AMOUNT, seatsTotal(orderTickets.getCurrency())).getParamsArray());
            // A reply without a booking counts as a failure, the same as an error.
            if (payment.hasError() || payment.getBooking() == null) {
                visibleProgress(false);
                showError(payment);
            } else {
                paid(payment.getBooking(), payment.getPaybackCoupon());
            }
        } else {
            visibleProgress(false);
            // PayPal opens its page, and any other method opens the Webpay page.
            if (PAYMENT_PAYPAL.equals(orderTickets.getPaymentMethod())) {
                openPayPal(bookedTickets);
            } else {
                openWebPay(bookedTickets);
            }
        }
    }

    private void initWebPay() {
        // With a WebViewClient set, links and redirects load inside this web view instead of an
        // outside browser; JavaScript is turned on for the payment page.
        webPayView.getSettings().setJavaScriptEnabled(true);
        webPayView.setWebViewClient(new WebViewClient());
        // The open frame comes back when the view is rebuilt during a payment.
        webPayFrame.setVisibility(paymentProcess ? View.VISIBLE : View.GONE);
        webPayClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the payment page asks the server whether the booking was paid.
                hideWebPayFrameNavigation();
                visibleProgress(true);
                // Verification uses the method stored in the order and no extra arguments.
                verifyPayment(orderTickets.getPaymentMethod());
            }
        });
    }

    protected void openWebPay(BookedTickets bookedTickets) {
        openPaymentPage(bookedTickets, PAYMENT_WEBPAY);
    }

    protected void openPayPal(BookedTickets bookedTickets) {
        openPaymentPage(bookedTickets, PAYMENT_PAYPAL);
    }

    /**
     * The payment page of the booking, served by the booking site, in the web view over the form.
     */
    private void openPaymentPage(BookedTickets bookedTickets, String method) {
        // Without a view nothing opens, and paymentProcess stays false.
        if (getView() == null) {
            return;
        }
        // From here the payment counts as in progress, which isPaymentProcess reports, and the
        // screen is kept on.
        paymentProcess = true;
        getBaseActivity().keepScreenOn(true);
        webPayBar.setVisibility(View.VISIBLE);
        webPayFrame.setVisibility(View.VISIBLE);
        // The path is the booking token with the method as a query, such as
        // payments/TOKEN?payment_method=paypal_api, resolved against the environment's direct URL.
        webPayView.loadUrl(appEnvironmentSettingsSrv.resolveDirectUrl(
                String.format("payments/%s?payment_method=%s", bookedTickets.getToken(), method)));
    }

    protected void hideWebPayFrameNavigation() {
        if (getView() != null) {
            webPayBar.setVisibility(View.GONE);
        }
    }

    protected void closeAndClearWebPayFrame() {
        // This is cleared even without a view, so a later rebuild does not reopen the frame.
        paymentProcess = false;
        if (getView() == null) {
            return;
        }
        getBaseActivity().keepScreenOn(false);
        webPayView.stopLoading();
        // Loading about:blank clears the payment page from the web view before the frame is
        // hidden.
        webPayView.loadUrl("about:blank");
        webPayFrame.setVisibility(View.GONE);
        // The bar is shown again for the next time the frame opens.
        webPayBar.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the server whether the booking was paid; a paid booking comes back with its tickets.
     */
    protected void verifyPayment(String method, Argument... params) {
        // The form carries payment_method plus any named arguments, such as values the payment
        // page returned.
        APIParamsHelper helper = new APIParamsHelper().addFormParam("payment_method", method);
        for (Argument argument : params) {
            helper.addFormParam(argument.getName(), argument.getValue());
        }
        // Posts to the booking's payment path with the order's token; the frame is closed whatever
        // the answer.
        PayPalResponse response = apiService.doPost(PayPalResponse.class, new String[]{orderTickets.getToken()}, helper.getParamsArray());
        closeAndClearWebPayFrame();
        // Only an answer without an error and with a booking counts as paid; anything else shows
        // the verification error dialog and leaves the user on the form.
        if (!response.hasError() && response.getBooking() != null) {
            paid(response.getBooking(), null);
        } else {
            visibleProgress(false);
            showDialog(paymentVerificationErrorMsg, paymentVerificationErrorTitle, R.string.action_accept, null);
        }
    }

    /**
     * A paid booking is kept where the account screens read it, and each booked trip gets its
     * alert before departure.
     */
    private void paid(BookedTickets tickets, Coupon paybackCoupon) {
        // How it was paid in the end (coupons alone, or the method of the payment page).
        if (Strings.notEmpty(tickets.getPaymentMethod())) {
            // The method the booking reports replaces the one chosen here, when it reports one.
            orderTickets.setPaymentMethod(tickets.getPaymentMethod());
        }
        for (Ticket ticket : tickets.getTickets()) {
            BookedSeat seat = ticket.getSeat();
            if (seat != null) {
                // A seat is outbound when its schedule id equals the outbound schedule's id; any
                // other seat, or every seat of a booking without an outbound schedule, is marked
                // inbound.
                boolean outbound = tickets.getOutboundBusSchedule() != null
                        && seat.getBusScheduleId() == tickets.getOutboundBusSchedule().getId();
                seat.setDirection(outbound ? OUTBOUND : INBOUND);
            }
        }
        synchronized (dbHelper) {
            // Stored under the dbHelper lock that postTraveler also takes.
            dbHelper.bookings.updateEntry(tickets);
        }
        if (tickets.getOutboundBusSchedule() != null) {
            // One alert goes out per schedule present, so a one-way trip gets a single alert.
            notificationService.addAlertNotification(tickets.getOutboundBusSchedule());
        }
        if (tickets.getInboundBusSchedule() != null) {
            notificationService.addAlertNotification(tickets.getInboundBusSchedule());
        }
        visibleProgress(false);
        showBookingResult(tickets, paybackCoupon);
    }

    protected void showBookingResult(BookedTickets bookedTickets, Coupon paybackCoupon) {
        // Cleared so that the booking session is no longer held open for a payment.
        paymentProcess = false;
        // The booking is done: its session timer ends here.
        ((SearchAct) getBaseActivity()).sessionStop();
        ResultsFragment results = new ResultsFragment_();
        results.setTickets(bookedTickets);
        results.setPaybackCoupon(paybackCoupon);
        // When the fragment is not visible, the results are kept in waitingFragment instead of
        // replacing the screen now.
        if (isVisible) {
            replaceRootFragment(results);
        } else {
            waitingFragment = results;
        }
    }

    protected void visibleProgress(boolean show) {
        // The progress changes only while the fragment is visible; calls from a hidden screen do
        // nothing.
        if (isVisible()) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    //-----------------------------------------------
    // Booking session
    //-----------------------------------------------

    /**
     * While the payment page is open the booking session is not ended (SearchAct extends it).
     */
    public boolean isPaymentProcess() {
        return paymentProcess;
    }

    /**
     * The time to pay ran out: the payment page is closed and the user goes back to the search.
     */
    public void closePaymentProcess() {
        // The frame is cleared first; the dialog's button then returns to the search form's
        // back-stack point and resets the toolbar.
        closeAndClearWebPayFrame();
        DialogAct.createDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getBaseActivity().popFragmentsToPoint("backstack_search_form");
                getBaseActivity().tuneToolbar(false);
                dialog.cancel();
            }
        }).show();
    }

    public void setSeats(BookedSeats seats) {
        // Must be called before the fragment is shown, since init and the totals read the seats
        // without a null check.
        this.seats = seats;
    }

    public void setPaymentCurrency(StringBuilder paymentCurrency) {
        // The same builder object is kept, so a currency change made here or in the seat map is
        // seen by both.
        this.paymentCurrency = paymentCurrency;
    }
}
