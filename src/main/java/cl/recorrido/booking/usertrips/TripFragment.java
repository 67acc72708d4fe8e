/*
 * Shows one booked bus trip, lets the user manage calendar reminders for its departure, and lets
 * them cancel the ticket for a bank, PayPal or coupon refund. The host must pass in the
 * schedule/ticket pair and the booking through the setters before the views are bound, because
 * init reads them at once. Reminder UI waits on the calendar permission result: a grant loads the
 * stored event, puts the one-hour reminder on a switch and lists the others. Cancellation moves
 * from dialogs to background calls to the booking service; on success it updates the ticket, the
 * database row, the caller's handler and the calendar, then shows the canceled view.
 */
package cl.recorrido.booking.usertrips;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.cancellation.CancellationFragment;
import cl.recorrido.booking.cancellation.CancellationFragment_;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.RutValidation;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.CancelTicket;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.models.booking.TicketQRCode;
import cl.recorrido.booking.search.service.BookingService;
import cl.recorrido.booking.search.stuff.FullHeightLinearLayoutManager;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.service.NotificationService;
import cl.recorrido.booking.service.PermissionsService;
import cl.recorrido.booking.usertickets.BusScheduleTicket;
import cl.recorrido.booking.usertickets.TicketFragment;
import cl.recorrido.booking.usertickets.TicketFragment_;
import cl.recorrido.booking.usertrips.service.CalendarEvent;
import cl.recorrido.booking.usertrips.service.CalendarReminder;
import cl.recorrido.booking.usertrips.service.ReminderService;
import cl.recorrido.booking.usertrips.share.SharingHelper;
import cl.recorrido.booking.util.Collections2;
import cl.recorrido.booking.util.Constants;
import cl.recorrido.booking.util.FontsOverride;
import cl.recorrido.booking.util.Lists;
import cl.recorrido.booking.util.Predicate;
import cl.recorrido.booking.util.ProgressVisibleOwner;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.SettingSrv;
import cl.recorrido.booking.util.ui.CachedImageView;
import cl.recorrido.booking.util.ui.Validator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@EFragment
public class TripFragment extends BaseFragment implements PermissionsService.OnPermissionResultCallback {

    /**
     * Log tag; it holds the runtime class name, so it reads as the generated subclass, not
     * TripFragment.
     */
    private final String TAG = getClass().getName();

    @ViewById
    public CachedImageView operatorLogo;
    @ViewById
    public TextView operatorName;
    @ViewById
    public TextView direction;
    @ViewById
    public TextView city;
    @ViewById
    public TextView passengerDisplayName;
    @ViewById
    public LinearLayout remindLyt;
    @ViewById
    public LinearLayout cancelArea;
    @ViewById
    public TextView tripCanceled;

    @ViewById
    public LinearLayout cancelReasonLyt;
    @ViewById
    public TextView cancellationReason;

    @ViewById
    public TextView cancelPolicy;
    @ViewById
    public Button cancelTicket;

    @ViewById
    public TextView offline;
    @ViewById
    public LinearLayout tripData;
    @ViewById
    public TextView date;
    // Ticket description
    @ViewById
    public LinearLayout eTicketLyt;
    @ViewById
    public ImageView seatClass;
    @ViewById
    public TextView seatClassName;
    @ViewById
    public TextView price;
    @ViewById
    public TextView from;
    @ViewById
    public TextView to;
    @ViewById
    public TextView departureTime;
    @ViewById
    public TextView arrivalTime;
    @ViewById
    public TextView duration;
    @ViewById
    public LinearLayout createReminder;

    @ViewById
    public Switch remindHour;


    /**
     * String resources with these names; init shows labelfrom when the schedule direction is
     * "outbound" and labelOut for any other direction.
     */
    @StringRes
    String labelfrom, labelOut;
    /**
     * Taken from bshTicket in init; cancelTicket changes its state and cancellation reason in
     * place after the server confirms.
     */
    private Ticket ticket;
    private BusSchedule busSchedule;
    /**
     * Set by the host; supplies the currency for prices, the token for the cancel request and the
     * ticket list that isAllScheduleTicketsCanceled scans.
     */
    private BookedTickets bookedTickets;
    private BusScheduleTicket bshTicket;
    /**
     * Set by the host through setCanceled; when true, init swaps to the canceled layout before
     * filling in the description.
     */
    private boolean isCanceled = false;
    /**
     * When false, init hides the reminder area and never asks for calendar permission.
     */
    private boolean availableRemind = true;
    /**
     * Derived from the departure string itself, so dates and reminder times show in the trip's
     * zone, not the device's.
     */
    private TimeZone timeZone;

    @Bean
    public BookingService bookingService;
    @Bean
    public CachedDataProvider cachedDataProvider;

    @Bean
    public ReminderService reminderService;

    @Bean
    public NotificationService notificationService;

    @Bean
    public PermissionsService permissionsService;

    @Bean
    public DatabaseHelper dbHelper;
    @Bean
    public SettingSrv settingSrv;

    @ViewById
    RecyclerView listReminders;
    @Bean
    public Infos infos;

    private RemindersAdapter adapter;
    /**
     * Every reminder of the loaded calendar event, replaced in full on each updateReminders call;
     * empty when there is no event.
     */
    private List<CalendarReminder> reminders = new ArrayList<>();
    /**
     * 60 minutes; a reminder with exactly this lead time belongs to the switch and is filtered out
     * of the list.
     */
    private static final long hourMinutes = TimeUnit.HOURS.toMinutes(1);
    /**
     * Stays null when the departure string fails to parse; the null checks then keep reminders
     * visible and disable cancelling.
     */
    private Date departureDate;
    /**
     * The calendar event for this schedule, or null when none exists; the delete and switch
     * handlers read its id.
     */
    private CalendarEvent event;

    /**
     * Optional channel back to the list that opened this screen; when it is null, back presses go
     * through customBackPressed instead.
     */
    private Handler updateHandler;

    @AfterViews
    protected void init() {
        // bshTicket must already be set; a null here throws before any view is filled.
        ticket = bshTicket.getTicket();
        busSchedule = bshTicket.getBusSchedule();

        // Permission checking is asynchronous: reminders load later in onSuccessfulResult, or get
        // hidden in onFailResult.
        if (availableRemind)
            checkPermissions();
        else
            remindLyt.setVisibility(View.GONE);

        // A parse failure leaves date blank and departureDate null, and the rest of init still
        // runs.
        timeZone = Utils.extractTimeZone(busSchedule.getDepartsAt());
        try {
            departureDate = Utils.parseLongDate(busSchedule.getDepartsAt());
            date.setText(Utils.formatDateMonthLetters(departureDate, timeZone));
        } catch (ParseException e) {
            Log.e(getClass().getName(), "Can't format trip date", e);
        }

        String label = "outbound".equals(busSchedule.getDirection()) ? labelfrom : labelOut;

        SharingHelper.initMenuBar(toolbar, settingSrv, busSchedule);
        initToolbar(getContext().getString(R.string.trip_to, busSchedule.getDepartureCity(), busSchedule.getDestinationCity()));

        // The operator lookup can miss, and then the logo keeps its layout default.
        if (infos.getBusOperatorById(busSchedule.getBusOperatorId()) != null)
            operatorLogo.setImageDrawable(cachedDataProvider.getImage(infos.getBusOperatorById(busSchedule.getBusOperatorId()).getImages()));
        operatorName.setText(busSchedule.getBusOperator());
        direction.setText(String.format("%s:", Utils.capitalizeFirstLetter(label)));
        city.setText(getContext().getString(R.string.trip_to, busSchedule.getDepartureCity(), busSchedule.getDestinationCity()));
        passengerDisplayName.setText(ticket.getPassenger().getDisplayName());

        if (isCanceled) {
            ticketIsCanceled();
        }

        fillDescription();

        // A trip that has already departed gets no reminder area, even after a permission grant
        // shows it again through updateReminders.
        Date now = new Date();
        if (departureDate != null && departureDate.before(now)) {
            hideReminders();
        }


        cancelTicket.setTypeface(FontsOverride.get(RecorridoApp.getInstance(), "Roboto-Medium"));
        // Cancel stays enabled only if the ticket allows it and the time left before departure is
        // above the cutoff.
        if (!ticket.isCancellationAllowed() || !isAvailableTimeBeforeTrip()) {
            cancelTicket.setEnabled(false);
        }

        listReminders.setHasFixedSize(false);
        // The full-height manager sizes the list to all of its rows, so the list grows inside the
        // screen instead of scrolling on its own.
        listReminders.setLayoutManager(new FullHeightLinearLayoutManager(listReminders, LinearLayoutManager.VERTICAL, false));
        createAdapter();

        // Offline, the cancel controls and canceled banner are hidden and a message naming the
        // operator is shown.
        if (!Utils.isOnline()) {
            offline.setText(Html.fromHtml(getString(R.string.offline_msg, bshTicket.getBusSchedule().getBusOperator())));
            offline.setVisibility(View.VISIBLE);
            cancelArea.setVisibility(View.GONE);
            tripCanceled.setVisibility(View.GONE);
        }

        // The QR image is fetched in the background ahead of time so it stays usable offline; the
        // ticket's creation date is passed along with it to the cache.
        if (!isAllowsETicketing(busSchedule.getBusOperatorId())) {
            eTicketLyt.setVisibility(View.GONE);
        } else {
            try {
                preloadQRCode(bshTicket.generateQRCode(), Utils.parseLongDate(ticket.getCreatedAt()));
            } catch (ParseException e) {
                Log.e(TAG, "Can't process ticket date ", e);
            }
        }
    }

    /**
     * Builds a fresh adapter over the non-hourly reminders; it is rebuilt after each change
     * instead of being notified, because remindersList returns a new filtered copy each time.
     */
    private void createAdapter() {
        adapter = new RemindersAdapter(remindersList(), event, timeZone, new RemindersAdapter.RemindersEventsListener() {
            @Override
            public void onItemDelete(CalendarReminder reminder) {
                // Deletes the alarm from the calendar, reloads reminders and the event from the
                // calendar, then rebuilds the list from the reloaded data.
                reminderService.removeReminder(reminder.getAlarmID(), event.getEventId());
                updateReminders();
                createAdapter();
            }

            @Override
            public void onItemClick(CalendarReminder reminder) {
                // Tapping a reminder opens the editor with that reminder preselected.
                openCreateReminderFradment(reminder);
            }
        });
        listReminders.setAdapter(adapter);
    }

    /**
     * Opens the reminder editor over the drawer layout; a null reminder means a new one is being
     * created.
     */
    private void openCreateReminderFradment(CalendarReminder reminder) {
        CreateReminderFradment fradment = new CreateReminderFradment_();
        fradment.setBusSchedule(busSchedule);
        fradment.setEvent(event);
        if (reminder != null)
            fradment.setSelectedReminder(reminder);
        replaceFragment(fradment, R.id.drawer_layout);
    }

    /**
     * False when the operator is unknown, so a missing operator hides the e-ticket section.
     */
    private boolean isAllowsETicketing(long busOperatorId) {
        return infos.getBusOperatorById(busOperatorId) != null &&
                infos.getBusOperatorById(busOperatorId).isAllowsETicketing();
    }

    /**
     * Milliseconds left until departure must exceed Constants.TIME_CANCELLATION_BEFORE_TRIP; an
     * unparsed departure counts as too late.
     */
    private boolean isAvailableTimeBeforeTrip() {
        Date now = new Date();
        return departureDate != null && departureDate.getTime() - now.getTime() > Constants.TIME_CANCELLATION_BEFORE_TRIP;
    }

    /**
     * Fills the seat class, price, terminals, times and duration; bookedTickets must be set before
     * this runs.
     */
    private void fillDescription() {
        int imageId, msgId;
        // The star string must be numeric or parseInt throws; for example "2" gives the cama
        // image, while 0, 4 or any other number falls to classic.
        int klass = Integer.parseInt(ticket.getSeat().getSeatKlassStars());

        switch (klass) {
            case 1:
                imageId = R.drawable.bus_premium;
                msgId = R.string.class_premium;
                break;
            case 2:
                imageId = R.drawable.bus_cama;
                msgId = R.string.class_cama;
                break;
            case 3:
                imageId = R.drawable.bus_semi;
                msgId = R.string.class_semi;
                break;
            default:
                imageId = R.drawable.bus_classic;
                msgId = R.string.class_classic;
                break;
        }

        seatClass.setImageResource(imageId);
        seatClassName.setText(msgId);
        // The seat price is read in the booking's currency and labelled with that same code.
        price.setText(Utils.preparePriceAmountLabel(ticket.getSeat().getPriceDecimalForCurrency(bookedTickets.getCurrency()),
                bookedTickets.getCurrency()));

        from.setText(Utils.capitalizeEachWord(busSchedule.getTerminalDeparture()));
        to.setText(Utils.capitalizeEachWord(busSchedule.getTerminalArrival()));

        try {
            departureTime.setText(getString(R.string.route_time_label, Utils.extractHoursFromDateStr(busSchedule.getDepartsAt())));
            // Arrival and duration show n/a unless the schedule has an arrival time; any parse
            // error is logged and leaves the rest of the description as it was.
            String arrivesAt = getString(R.string.n_a);
            String dura = getString(R.string.n_a);

            if (Strings.notEmpty(busSchedule.getArrivesAt())) {
                arrivesAt = Utils.extractHoursFromDateStr(busSchedule.getArrivesAt());
                dura = Utils.hoursBetweenDatesAsStr(busSchedule.getDepartsAt(), busSchedule.getArrivesAt());
            }
            arrivalTime.setText(getString(R.string.route_time_label, arrivesAt));
            duration.setText(dura);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Can't format trip description date/time", e);
        }
    }

    /**
     * Opens the full ticket view as the new root fragment, passing the ticket together with its
     * schedule and booking.
     */
    @Click
    protected void clickOpenTicket() {
        TicketFragment fragment = new TicketFragment_();
        fragment.setTicket(ticket);
        fragment.setBusSchedule(busSchedule);
        fragment.setBookedTickets(bookedTickets);
        replaceRootFragment(fragment);
    }

    /**
     * The policy screen reads the title and a one-element array holding this trip's operator id
     * from its arguments.
     */
    @Click
    protected void clickOpenPolicy() {
        CancellationFragment fragment = new CancellationFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.cancell_policies));
        bundle.putLongArray("busOperatorIds", new long[]{busSchedule.getBusOperatorId()});
        fragment.setArguments(bundle);
        replaceRootFragment(fragment);
    }

    /**
     * Builds the refund-cancel dialog; the bank-details block appears only when the ticket allows
     * refunds by bank transfer, and cancelationTicket later uses that visibility to choose the
     * refund route.
     */
    @Click
    protected void clickCancelTicket() {
        boolean isPaymentAvalible = Arrays.asList(ticket.getAllowedRefundMethods()).contains("via_bank_transfer");

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View alertLayout = inflater.inflate(R.layout.alert_dialog_cancel_ticket, null);
        alert.setView(alertLayout);

        TextView msg2 = (TextView) alertLayout.findViewById(R.id.cancel_confirm_msg_2);
        String msg21 = getString(R.string.cancel_confirm_msg_2);
        String msg22 = getString(R.string.cancel_confirm_msg_2_sub);
        int colorID = getResources().getColor(R.color.primary);
        Utils.setColor(msg2, msg21, msg22, colorID);

        final EditText comment = (EditText) alertLayout.findViewById(R.id.comment);
        // Caps the free-text reason at 300 characters.
        comment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});

        LinearLayout payDetail = (LinearLayout) alertLayout.findViewById(R.id.payment_detail);
        if (payDetail != null && isPaymentAvalible) {
            payDetail.setVisibility(View.VISIBLE);
            Spinner accountType = (Spinner) alertLayout.findViewById(R.id.payment_account_type);
            accountType.setAdapter(new BankAccountsAdapter(getActivity()));

            Spinner bankName = (Spinner) alertLayout.findViewById(R.id.payment_bank_name);
            bankName.setAdapter(new BankNamesAdapter(getActivity()));
        }

        RadioGroup radio = (RadioGroup) alertLayout.findViewById(R.id.cancel_cause);
        // The comment box starts as the layout sets it and is enabled only while the "other"
        // reason is checked.
        radio.setOnCheckedChangeListener(new SelectReasonsListener(comment));

        final AlertDialog cancelationDialog = alert.create();

        alert.setCancelable(true);
        Button ok = (Button) alertLayout.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs on a worker thread and reads the dialog's fields from there.
                cancelationTicket(cancelationDialog);
            }
        });

        Button cancel = (Button) alertLayout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelationDialog.cancel();
            }
        });

        cancelationDialog.show();
        // Set after show so the window exists; keeps the keyboard closed until a field is tapped.
        cancelationDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Entry point for cancelling with a coupon; past the time cutoff it shows an error and
     * disables the cancel button instead.
     */
    @Click
    protected void couponOffer() {
        if (!isAvailableTimeBeforeTrip()) {
            getBaseActivity().showDialog(getString(R.string.cancel_time_error_msg),
                    getString(R.string.cancel_time_error_title), R.string.action_accept_cap, null, true);
            cancelTicket.setEnabled(false);
            return;
        }

        // Only CLP is kept; every other booked currency is priced in USD.
        final String currencyCode = "CLP".equalsIgnoreCase(bookedTickets.getCurrency()) ? "CLP" : "USD";
        final BigDecimal priceDecimal = ticket.getSeat().getPriceDecimalForCurrency(currencyCode);
        // The coupon is worth 85% of the seat price, rounded to two decimals half-even; for
        // example 12000 becomes 10200.00.
        final BigDecimal priceWithCoupon = priceDecimal
                .multiply(new BigDecimal("0.85"))
                .setScale(2, RoundingMode.HALF_EVEN);
        String tcOfferPriceLabel = Utils.preparePriceAmountLabel(priceWithCoupon, currencyCode);
        List allowedRefundMethods = Arrays.asList(ticket.getAllowedRefundMethods());
        // With a bank or PayPal refund allowed, the user chooses between the coupon and that
        // refund; otherwise only the coupon confirmation is offered.
        if (allowedRefundMethods.contains("via_bank_transfer") || allowedRefundMethods.contains("via_paypal")) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            @SuppressLint("InflateParams") View alertLayout = inflater.inflate(R.layout.cancellation_with_coupon, null);
            alert.setView(alertLayout);

            final AlertDialog dialog = alert.create();

            alert.setCancelable(true);

            String cancelHeader = getString(R.string.cancel_coupon_header);
            String cancelHeaderSelect = getString(R.string.cancel_coupon_header_select);
            TextView header = (TextView) alertLayout.findViewById(R.id.cancel_header);
            Utils.setColor(header, cancelHeader, cancelHeaderSelect, getResources().getColor(R.color.primary));

            TextView line1a = alertLayout.findViewById(R.id.cancel_coupon_generate);
            line1a.setText(getString(R.string.cancel_coupon_generate, tcOfferPriceLabel));

            Button close = (Button) alertLayout.findViewById(R.id.cancel);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button cancel = (Button) alertLayout.findViewById(R.id.cancel_ticket_generate_coupon);
            cancel.setText(getString(R.string.cancel_coupon_btn, tcOfferPriceLabel));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    couponConfirm(tcOfferPriceLabel);
                    dialog.dismiss();
                }
            });

            // The alternative refund button text is built from the same 85% amount.
            String refundAmountStr = Utils.preparePriceAmountLabel(priceWithCoupon, currencyCode);
            String btnRefundMethodText = getString(R.string.cancel_coupon_alt_btn, refundAmountStr);
            Button pay = (Button) alertLayout.findViewById(R.id.cancel_ticket_with_payment);
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches to the refund dialog, where bank details are asked for only when
                    // bank transfer is allowed.
                    clickCancelTicket();
                    dialog.dismiss();
                }
            });

            TextView cancelCouponAltTitle = alertLayout.findViewById(R.id.cancel_coupon_alt_title);
            TextView cancelCouponAltLine1a = alertLayout.findViewById(R.id.cancel_coupon_line1a);
            // Bank transfer takes priority for the wording when both methods are allowed;
            // otherwise the button names PayPal.
            if(allowedRefundMethods.contains("via_bank_transfer")) {
                cancelCouponAltTitle.setText(getString(R.string.cancel_coupon_alt_title));
                cancelCouponAltLine1a.setText(getString(R.string.cancel_coupon_line1a));
                pay.setText(btnRefundMethodText);
            } else {
                btnRefundMethodText = getString(R.string.cancel_coupon_alt_paypal_btn, refundAmountStr);
                pay.setText(btnRefundMethodText);
            }

            dialog.show();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else
            couponConfirm(tcOfferPriceLabel);
    }

    /**
     * Last confirmation before a coupon is requested; it shows the ticket number and the coupon
     * amount.
     */
    protected void couponConfirm(String tcOfferPriceLabel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View alertLayout = inflater.inflate(R.layout.cancellation_coupon_confirm, null);
        alert.setView(alertLayout);

        final AlertDialog dialog = alert.create();
        alert.setCancelable(true);

        String cancelHeader = getString(R.string.cancel_coupon_header);
        String cancelHeaderSelect = getString(R.string.cancel_coupon_header_select);
        TextView header = (TextView) alertLayout.findViewById(R.id.cancel_header);
        Utils.setColor(header, cancelHeader, cancelHeaderSelect, getResources().getColor(R.color.primary));

        TextView line1a = alertLayout.findViewById(R.id.cancel_coupon_generate);
        line1a.setText(getString(R.string.cancel_coupon_generate, tcOfferPriceLabel));
        TextView line1b = alertLayout.findViewById(R.id.cancel_for_ticket);
        line1b.setText(getString(R.string.cancel_for_ticket, ticket.getNumber()));
        TextView line1c = alertLayout.findViewById(R.id.cancel_coupon_line1c);

        // The expiry shown here is computed on the device as today plus one year and one day; for
        // example 10 March becomes 11 March of the next year. The result dialog shows the expiry
        // returned by the server instead.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, 1);
        cal.add(Calendar.DATE, 1);
        Date expirationDate = cal.getTime();
        String expirationDs = Utils.formatDate(expirationDate, "dd/MM/yyyy");
        line1c.setText(getString(R.string.cancel_coupon_line1c, tcOfferPriceLabel, expirationDs));

        Button generate = (Button) alertLayout.findViewById(R.id.generate_coupon);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request runs in the background; the dialog closes right away without waiting
                // for it.
                generateCoupon(dialog);
                dialog.dismiss();
            }
        });

        Button close = (Button) alertLayout.findViewById(R.id.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Sends a coupon cancellation with the default reason and an empty comment; the dialog
     * argument is not read.
     */
    @Background
    protected void generateCoupon(AlertDialog dialog) {
        cancelTicket(CancelTicket.DEFAULT_REASON, "", "via_coupon");
    }

    /**
     * Called from cancelTicket only when a coupon refund succeeded and the response carries a
     * coupon.
     */
    @UiThread
    protected void generateCouponResult(Coupon coupon) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View alertLayout = inflater.inflate(R.layout.cancellation_coupon_result, null);

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(alertLayout);
        final AlertDialog dialog = alert.create();
        alert.setCancelable(true);

        TextView cancelTicketResult = (TextView) alertLayout.findViewById(R.id.cancel_ticket_result);
        cancelTicketResult.setText(getString(R.string.cancel_ticket_result, ticket.getNumber()));

        // Same CLP-or-USD choice as couponOffer, so the amount matches the offer.
        String currencyCode = "CLP".equalsIgnoreCase(bookedTickets.getCurrency()) ? "CLP" : "USD";
        String couponAmountStr = Utils.preparePriceAmountLabel(coupon.getAmountDecimalForCurrency(currencyCode), currencyCode);

        TextView couponForAmount = (TextView) alertLayout.findViewById(R.id.cancel_code_for_coupon);
        couponForAmount.setText(getString(R.string.cancel_code_for_coupon, couponAmountStr));

        TextView couponCode = (TextView) alertLayout.findViewById(R.id.coupon_code);
        couponCode.setText(getString(R.string.coupon_code_id, coupon.getToken()));

        // If the server expiry fails to parse, the expiry line keeps its layout text and the
        // dialog still opens.
        try {
            Date expirationDate = Utils.parseLongDate(coupon.getExpiresAt());
            String expirationDs = Utils.formatDate(expirationDate, "dd/MM/yyyy");

            TextView line1c = (TextView) alertLayout.findViewById(R.id.cancel_coupon_line1c);
            line1c.setText(getString(R.string.cancel_coupon_line1c, couponAmountStr, expirationDs));
        } catch (ParseException e) {
            Log.e(TAG, "Can't format coupon date", e);
        }

        Button close = (Button) alertLayout.findViewById(R.id.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Runs on a worker thread. Here error ends up true when every check passes, and a true value
     * sends the cancel request.
     */
    @Background
    protected void cancelationTicket(AlertDialog dialog) {
        LinearLayout paymentDetail = (LinearLayout) dialog.findViewById(R.id.payment_detail);
        RadioGroup cause = (RadioGroup) dialog.findViewById(R.id.cancel_cause);
        EditText comment = (EditText) dialog.findViewById(R.id.comment);

        EditText paymentRut = (EditText) dialog.findViewById(R.id.payment_rut);
        EditText paymentName = (EditText) dialog.findViewById(R.id.payment_full_name);
        Spinner paymentBankName = (Spinner) dialog.findViewById(R.id.payment_bank_name);
        EditText paymentNumber = (EditText) dialog.findViewById(R.id.payment_account_number);
        Spinner paymentAccountType = (Spinner) dialog.findViewById(R.id.payment_account_type);

        // Maps the checked reason to a code from 1 to 3; "other" or no selection gives 4.
        int reasonCode;
        switch (cause.getCheckedRadioButtonId()) {
            case R.id.cancel_cause_bad_date:
                reasonCode = 1;
                break;
            case R.id.cancel_cause_change_plan:
                reasonCode = 2;
                break;
            case R.id.cancel_cause_other_company:
                reasonCode = 3;
                break;
            default:
                reasonCode = 4;
                break;
        }

        String msg = null;
        boolean error = false;


        // The comment is sent only with reason 4; with any other reason msg stays null.
        if (reasonCode == 4 && comment != null) {
            msg = comment.getText().toString();
        }

        // Reason 4 needs a non-empty comment; the fixed reasons clear any comment error and pass.
        if (reasonCode == 4)
            error = validateText(comment);
        else {
            markError(comment, true);
            error = true;
        }

        // A visible bank block means a bank transfer refund; a hidden one means PayPal.
        boolean isManualRefundPayment = paymentDetail.getVisibility() == View.VISIBLE;

        if (isManualRefundPayment) {
            showDialogProgress(dialog, true);
            // The server RUT check is skipped when the field is empty, because the && stops at the
            // first false; each result is folded into the previous ones.
            boolean validPaymentError = validateText(paymentRut) && validationRut(paymentRut) && error ? true : false;
            boolean validName = validateText(paymentName) && validPaymentError ? true : false;
            boolean validBankName = true;
            // Spinner position 0 counts as nothing chosen; any later position passes.
            if (paymentBankName.getSelectedItemPosition() > 0) {
                markError(paymentBankName, true);
            } else {
                markError(paymentBankName, false);
                validBankName = false;
            }

            // Replaces error with the account number and name chain, then adds the bank and
            // account type results to it.
            error = (validateText(paymentNumber) && validName) ? true : false;
            boolean validAccountType = true;

            if (paymentAccountType.getSelectedItemPosition() > 0) {
                markError(paymentAccountType, true);
            } else {
                markError(paymentAccountType, false);
                validAccountType = false;
            }
            error = error && validBankName && validAccountType;
        }


        if (error) {
            showDialogProgress(dialog, true);
            if (isManualRefundPayment) {
                Resources res = getResources();
                String accountType = null;
                // Only positions 1 to 3 can arrive here because position 0 failed validation; each
                // maps to its account type label.
                switch (paymentAccountType.getSelectedItemPosition()) {
                    case 1:
                        accountType = res.getString(R.string.cancel_payment_account_type_vista);
                        break;
                    case 2:
                        accountType = res.getString(R.string.cancel_payment_account_type_cte);
                        break;
                    case 3:
                        accountType = res.getString(R.string.cancel_payment_account_type_ahorro);
                        break;
                }

                String rut = paymentRut.getText().toString().trim();
                String name = paymentName.getText().toString();
                String number = paymentNumber.getText().toString();
                String bankName = paymentBankName.getSelectedItem().toString();

                // The RUT is trimmed before sending, the same way it was trimmed for validation.
                cancelTicket(reasonCode, msg, rut, name, bankName, number, accountType, "via_bank_transfer");
            } else {
                cancelTicket(reasonCode, msg, "via_paypal");
            }

            // Closes only after a request; after a failed check the dialog stays open with its
            // fields marked.
            dialog.dismiss();

        }
        // Hides the spinner on every path, including after validation fails.
        showDialogProgress(dialog, false);
    }

    /**
     * Marks the field on both outcomes, so a corrected field loses its earlier error.
     */
    private boolean validateText(EditText editText) {
        boolean valid = Strings.notEmpty(editText.getText());
        markError(editText, valid);
        return valid;
    }

    /**
     * Calls the server with the trimmed RUT and waits for the answer, so it must run off the main
     * thread; a response flagged as an error counts as invalid.
     */
    protected boolean validationRut(EditText paymentRut) {
        APIParamsHelper params = new APIParamsHelper()
                .addFormParam("rut", paymentRut.getText().toString().trim());
        RutValidation ticket = apiService.doPost(RutValidation.class, params.getParamsArray());
        boolean valid = !ticket.hasError() ? ticket.isValidRut() : false;
        markError(paymentRut, valid);
        return valid;
    }


    /**
     * Posted to the main thread; the dialog layout must contain a progress_bar frame.
     */
    @UiThread
    protected void showDialogProgress(AlertDialog dialog, boolean show) {
        FrameLayout progressBar = (FrameLayout) dialog.findViewById(R.id.progress_bar);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Posted to the main thread, so background validation can mark fields; true clears the error
     * and false shows it with no message.
     */
    @UiThread
    protected void markError(View header, boolean validText) {
        if (validText) {
            Validator.hideError(header);
        } else {
            Validator.showError(header, null);
        }
    }


    /**
     * Refund without bank details, as used for PayPal and coupon refunds.
     */
    @Background
    protected void cancelTicket(int reasonCode, String msg, String refundMethod) {
        cancelTicket(reasonCode, msg, null, null, null, null, null, refundMethod);
    }

    /**
     * Blocks on the booking service from the worker thread and shows the activity progress while
     * waiting.
     */
    @Background
    protected void cancelTicket(int reasonCode, String msg, String rut, String name, String bankName, String bankNumber, String aType, String refundMethod) {
        visibleProgress(true);

        // The local variable is the server response and hides the ticket field, which is reached
        // through this.ticket.
        CancelTicket ticket = bookingService.cancelTicket(this.bookedTickets.getToken(), this.ticket.getId(), reasonCode, msg, rut, name, bankName, bankNumber, aType, refundMethod);
        visibleProgress(false);
        // On success the ticket is marked canceled in memory, then the screen, the stored booking
        // and the caller's list are updated in turn.
        if (!ticket.hasError()) {
            this.ticket.setState("canceled");
            this.ticket.getReasonOfCancellation().setCode(reasonCode);
            this.ticket.getReasonOfCancellation().setFreeText(msg);
            // Both layouts are applied: ticketIsCanceled shows the reason, then
            // setTicketAsCanceled hides trip data and shows the canceled banner.
            ticketIsCanceled();
            setTicketAsCanceled();
            dbHelper.bookings.updateEntry(bookedTickets);
            // Sends two messages, what 0 and what 2, each carrying this schedule ticket, to the
            // list that opened this screen.
            if (updateHandler != null) {
                Message okMsg = new Message();
                okMsg.what = 0;
                okMsg.obj = new UpdateList(0, bshTicket);
                updateHandler.sendMessage(okMsg);

                Message message = new Message();
                message.what = 2;
                message.obj = new UpdateList(2, bshTicket, 1);
                updateHandler.sendMessage(message);
            }

            // The calendar event and alert notification go only once no seat on this schedule is
            // left uncanceled.
            if (isAllScheduleTicketsCanceled()) {
                reminderService.removeEvent(busSchedule);
                notificationService.removeAlertNotification(busSchedule);
            }

            if ("via_coupon".equals(refundMethod) && ticket.getCoupon() != null) {
                generateCouponResult(ticket.getCoupon());
            }
        } else {
            showError(ticket);
        }
    }

    /**
     * Tickets on other schedules of the same booking are ignored; an empty ticket list returns
     * true. For example, two seats on this schedule with one still active returns false.
     */
    private boolean isAllScheduleTicketsCanceled() {
        for (Ticket tekt : bookedTickets.getTickets()) {
            if (!tekt.isCanceled()) {
                if (tekt.getSeat().getBusScheduleId() == busSchedule.getId()) {
                    return false;
                }
            }
        }
        return true;
    }

    @UiThread
    protected void setTicketAsCanceled() {
        eTicketLyt.setVisibility(View.GONE);
        tripData.setVisibility(View.GONE);
        tripCanceled.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the reason panel and hides the reminder, cancel and e-ticket parts, keeping the trip
     * data visible.
     */
    @UiThread
    protected void ticketIsCanceled() {
        eTicketLyt.setVisibility(View.GONE);
        tripData.setVisibility(View.VISIBLE);
        remindLyt.setVisibility(View.GONE);
        cancelArea.setVisibility(View.GONE);
        tripCanceled.setVisibility(View.GONE);
        cancelReasonLyt.setVisibility(View.VISIBLE);

        Ticket.CancellationReason reason = ticket.getReasonOfCancellation();
        if (reason != null) {
            int code = reason.getCode();
            String res;
            // Codes between 1 and CancelTicket.DEFAULT_REASON, exclusive, map to a string resource
            // by name; code 2 looks up cancelation_reason_2. Other codes show the free text.
            if (code > 0 && code < CancelTicket.DEFAULT_REASON) {
                String codeName = "cancelation_reason_" + reason.getCode();
                int resId = getResources().getIdentifier(codeName, "string", getActivity().getPackageName());
                res = getResources().getString(resId);
                cancellationReason.setText(res);
            } else {
                cancellationReason.setText(reason.getFreeText());
            }
        }
    }

    /**
     * Runs in the background because the cache fetches the QR image by its URL.
     */
    @Background
    protected void preloadQRCode(TicketQRCode ticket, Date expirationDate) {
        cachedDataProvider.preLoadImage(Utils.prepareTicketQRCodeUrl(ticket), expirationDate);
    }


    /**
     * Reloads the event from the calendar and syncs the hourly switch; it is called after every
     * reminder change and after the permission grant.
     */
    protected void updateReminders() {
        remindLyt.setVisibility(View.VISIBLE);
        event = reminderService.loadCalendarEvent(busSchedule);
        if (event == null)
            reminders = new ArrayList<>();
        else
            reminders = event.getReminders();

        // The listener is removed before setChecked; otherwise setting the state would fire it,
        // add or remove a reminder and call this method again.
        remindHour.setOnCheckedChangeListener(null);
        remindHour.setChecked(getOneHourAlarmExist() != null);

        remindHour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on adds a 60-minute reminder; turning it off removes the
                // reminder found by getOneHourAlarmExist.
                if (isChecked)
                    reminderService.addReminder(busSchedule, hourMinutes);
                else
                    reminderService.removeReminder(getOneHourAlarmExist().getAlarmID(), event.getEventId());

                updateReminders();
            }
        });

        createReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateReminderFradment(null);
            }
        });

    }

    /**
     * Returns the first reminder set exactly 60 minutes before departure, or null if none is.
     */
    private CalendarReminder getOneHourAlarmExist() {
        for (CalendarReminder remind : reminders) {
            if (remind.getAlarmTimeBefore() == hourMinutes)
                return remind;
        }
        return null;
    }

    /**
     * Builds a new list without the 60-minute reminders, which the switch handles instead.
     */
    protected List<CalendarReminder> remindersList() {
        return Lists.newArrayList(Collections2.filter(reminders, new Predicate<CalendarReminder>() {
            @Override
            public boolean apply(CalendarReminder input) {
                return input.getAlarmTimeBefore() != hourMinutes;
            }
        }));
    }


    public void setBookedTickets(BookedTickets bookedTickets) {
        this.bookedTickets = bookedTickets;
    }

    public void setBusScheduleTicket(BusScheduleTicket bshTicket) {
        this.bshTicket = bshTicket;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }


    /**
     * Posted to the main thread; the host activity must implement ProgressVisibleOwner or the cast
     * throws.
     */
    @UiThread
    protected void visibleProgress(boolean show) {
        ((ProgressVisibleOwner) getBaseActivity()).visibleProgress(show ? View.VISIBLE : View.GONE);
    }

    private void hideReminders() {
        remindLyt.setVisibility(View.GONE);
    }

    /**
     * Permission granted: show the reminder area, load reminders and build the list.
     */
    @Override
    public void onSuccessfulResult() {
        updateReminders();
        createAdapter();
    }

    /**
     * Permission denied: the reminder area is hidden and the trip screen stays open.
     */
    @Override
    public void onFailResult() {
        hideReminders();
    }

    /**
     * The user dismissed the permission prompt: open the app settings screen and pop back out of
     * this fragment.
     */
    @Override
    public void onCancelResult() {
        permissionsService.openAppSetting(getActivity());
        getBaseActivity().popFragmentsToPoint(getBackstackPoint());
    }

    /**
     * Asks for read and write calendar access; the service answers through the three callbacks
     * above.
     */
    private void checkPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR,
        };
        permissionsService.checkAndRequestPermission(this, permissions,
                getString(R.string.permission_disabled_msg, getString(R.string.calendar_permission)),
                getString(R.string.calendar_permission));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only PermissionsService's request code is handled; results for other codes are ignored.
        switch (requestCode) {
            case PermissionsService.PERMISSIONS_REQUEST: {
                if (permissionsService.isPermissionsAllowed(permissions, grantResults))
                    onSuccessfulResult();
                else
                    onFailResult();
            }

            break;
        }
    }

    public void setUpdateHandler(Handler updateHandler) {
        this.updateHandler = updateHandler;
    }


    public void setAvailableRemind(boolean availableRemind) {
        this.availableRemind = availableRemind;
    }

    /**
     * Used only when there is no update handler; the result then goes back to the target fragment.
     */
    @Override
    public boolean isCustomBackAction() {
        return updateHandler == null;
    }

    /**
     * Returns the schedule ticket to the target fragment, with RESULT_OK if it ended up canceled
     * and RESULT_CANCELED otherwise, then pops back.
     */
    @Override
    public void customBackPressed() {
        Intent data = new Intent();
        data.putExtra("busscheduleticket", bshTicket);
        getTargetFragment().onActivityResult(getTargetRequestCode(), bshTicket.getTicket().isCanceled() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        getBaseActivity().popFragmentsToPoint(getBackstackPoint());
    }


    /**
     * Keeps the free-text comment enabled only while the "other" reason is checked.
     */
    private class SelectReasonsListener implements RadioGroup.OnCheckedChangeListener {
        private EditText comment;

        public SelectReasonsListener(EditText comment) {
            super();
            this.comment = comment;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (comment != null) {
                comment.setEnabled(checkedId == R.id.cancel_cause_other);
            }
        }
    }
}
