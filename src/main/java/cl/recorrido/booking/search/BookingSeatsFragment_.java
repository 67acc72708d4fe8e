/*
 * Extends BookingSeatsFragment with the setup its fields and methods rely on. In onCreate it loads
 * string resources and singleton services into inherited fields, then calls afterInject. Once the
 * view exists, it finds the views by id, attaches click handlers, sends the analytics event and
 * calls init. In onDestroyView it drops those view references again. A set of overrides move
 * superclass methods onto other threads: UI methods are posted to the main thread through
 * UiThreadExecutor, while checks, payment and booking calls run on BackgroundExecutor. Instances
 * are meant to be created through builder(), which attaches the argument bundle.
 */
package cl.recorrido.booking.search;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.FirebaseAnalyticsEvent;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.TermsAndConditions_;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.OrderTickets_;
import cl.recorrido.booking.models.help.Argument;
import cl.recorrido.booking.profile.TravelerManager_;
import cl.recorrido.booking.search.service.AuthentificationSetvice_;
import cl.recorrido.booking.search.service.BookingService_;
import cl.recorrido.booking.search.stuff.SearchParam_;
import cl.recorrido.booking.service.FeedbackService_;
import cl.recorrido.booking.service.NotificationService_;
import cl.recorrido.booking.service.RecorridoAPIService_;
import cl.recorrido.booking.util.settings.AppEnvironmentSettingsSrv_;
import cl.recorrido.booking.util.settings.SettingSrv_;
import cl.recorrido.booking.util.ui.BookingProgressStatus;
import cl.recorrido.booking.util.ui.CustomTextView;
import cl.recorrido.booking.util.ui.FixedListView;
import cl.recorrido.booking.util.ui.RecorridoToolbar;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements BeanHolder to keep beans per class, HasViews so view lookups go through
 * internalFindViewById, and OnViewChangedListener to receive the callback that binds views.
 */
@FirebaseAnalyticsEvent(R.string.fa_event_payment)
public final class BookingSeatsFragment_
    extends BookingSeatsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; onCreate installs it as the current notifier so the
     * registration in init_ lands here, and onViewCreated fires it once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class through putBean; each class holds one entry, and a second put replaces
     * the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<>();
    /**
     * Root view returned by onCreateView; it is null before that call and after onDestroyView, so
     * internalFindViewById returns null in both windows.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Install this fragment's notifier before init_ so registerOnViewChangedListener attaches
        // to it, and keep the previous one to put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the superclass already sees its strings and
        // services set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Put back the earlier notifier so components created later register with their own.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, or after the view is destroyed, this answers null instead of throwing;
        // onViewChanged then skips listeners for views it cannot find.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; the booking_seats_fr layout is inflated only
        // when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.booking_seats_fr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the superclass finishes, every bound view field is cleared so the fragment holds
        // no detached view tree while it exists without a view; onViewChanged binds them again on
        // the next view creation.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        toolbarEnvelope = null;
        bookingProgressStatusView = null;
        departureArea = null;
        from = null;
        fromDate = null;
        fromPassengersAmount = null;
        returnArea = null;
        returnStation = null;
        returnDate = null;
        returnPassengersAmount = null;
        fromInfo = null;
        returnInfo = null;
        showFromInfo = null;
        showReturnInfo = null;
        buyerLayout = null;
        bayerFirstName = null;
        bayerLastName = null;
        bayerPhone = null;
        buyerAddressContainer = null;
        bayerAddress = null;
        bayerEmail = null;
        bayerConfirmEmail = null;
        buyerCityContainer = null;
        bayerCity = null;
        firstPassAsBuyer = null;
        buyerLatam = null;
        buyerLatamLogo = null;
        buyerLatamContainer = null;
        buyerLatamText = null;
        bookingPaymentType = null;
        paymentMethodsLogos = null;
        outboundPassengersList = null;
        inboundPassengersList = null;
        progressBar = null;
        webPayFrame = null;
        webPayView = null;
        webPayBar = null;
        webPayClose = null;
        selectBuyer = null;
        termsConditionsLnk = null;
        sessionMenu = null;
        outboundDirectionStationLbl = null;
        inboundDirectionStationLbl = null;
        inboundDivider = null;
        scrollContainer = null;
        couponsContainer = null;
        listCoupons = null;
        // couponsList is set to the same view as listCoupons in onViewChanged, so both must be
        // cleared.
        couponsList = null;
        discountPrice = null;
        newCoupon = null;
        searchCouponRow = null;
        overpayMsg = null;
        codeText = null;
        validationErrorLbl = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() must be non-null here; this runs from onCreate, which comes after the
        // fragment is attached.
        Resources resources_ = this.getActivity().getResources();
        // Registers with whichever notifier onCreate installed, which is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings are read once per onCreate, so they follow the configuration in effect when the
        // fragment was created.
        googlePlayLink = resources_.getString(R.string.google_play_link);
        outboundTitle = resources_.getString(R.string.booking_seats_title);
        incorrectRUTMessage = resources_.getString(R.string.traveler_rut_incorrect);
        paymentVerificationErrorTitle = resources_.getString(R.string.payment_verification_error_title);
        paymentVerificationErrorMsg = resources_.getString(R.string.payment_verification_error_message);
        selectTravelerLabel = resources_.getString(R.string.select_traveler);
        // Each service or model comes from its getInstance_ call with the activity as context and
        // is stored in an inherited field before afterInject runs.
        apiService = RecorridoAPIService_.getInstance_(getActivity());
        feedbackService = FeedbackService_.getInstance_(getActivity());
        searchParam = SearchParam_.getInstance_(getActivity());
        info = Infos_.getInstance_(getActivity());
        bookingService = BookingService_.getInstance_(getActivity());
        dbHelper = DatabaseHelper_.getInstance_(getActivity());
        userInfo = UserInfo_.getInstance_(getActivity());
        authentificationSetvice = AuthentificationSetvice_.getInstance_(getActivity());
        orderTickets = OrderTickets_.getInstance_(getActivity());
        notificationService = NotificationService_.getInstance_(getActivity());
        termsAndConditions = TermsAndConditions_.getInstance_(getActivity());
        travelerManager = TravelerManager_.getInstance_(getActivity());
        settingSrv = SettingSrv_.getInstance_(getActivity());
        appEnvironmentSettingsSrv = AppEnvironmentSettingsSrv_.getInstance_(getActivity());
        // Called last so the superclass hook can use every field set above; the view fields are
        // still null at this point.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source, only after
        // super.onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments; the returned builder's build()
     * produces this subclass.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Returns null for a class never stored; the cast is unchecked, so a bean stored under a
        // mismatched class fails only where the result is used.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches the content view; a missing id leaves the field null without
        // failing, while a view of a different type fails at its cast.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.app_bar));
        toolbarEnvelope = ((LinearLayout) hasViews.internalFindViewById(R.id.toolbar));
        bookingProgressStatusView = ((BookingProgressStatus) hasViews.internalFindViewById(R.id.booking_progress_status));
        departureArea = ((LinearLayout) hasViews.internalFindViewById(R.id.departure_area));
        from = ((TextView) hasViews.internalFindViewById(R.id.from));
        fromDate = ((TextView) hasViews.internalFindViewById(R.id.from_date));
        fromPassengersAmount = ((TextView) hasViews.internalFindViewById(R.id.from_passengers_amount));
        returnArea = ((LinearLayout) hasViews.internalFindViewById(R.id.return_area));
        returnStation = ((TextView) hasViews.internalFindViewById(R.id.return_station));
        returnDate = ((TextView) hasViews.internalFindViewById(R.id.return_date));
        returnPassengersAmount = ((TextView) hasViews.internalFindViewById(R.id.return_passengers_amount));
        fromInfo = ((FrameLayout) hasViews.internalFindViewById(R.id.booking_seats_from_descr));
        returnInfo = ((FrameLayout) hasViews.internalFindViewById(R.id.booking_seats_return_descr));
        showFromInfo = ((ImageView) hasViews.internalFindViewById(R.id.show_from_info));
        showReturnInfo = ((ImageView) hasViews.internalFindViewById(R.id.show_return_info));
        buyerLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.buyer));
        bayerFirstName = ((TextView) hasViews.internalFindViewById(R.id.bayer_first_name));
        bayerLastName = ((TextView) hasViews.internalFindViewById(R.id.bayer_last_name));
        bayerPhone = ((TextView) hasViews.internalFindViewById(R.id.bayer_phone));
        buyerAddressContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buyer_address_container));
        bayerAddress = ((TextView) hasViews.internalFindViewById(R.id.bayer_address));
        bayerEmail = ((EditText) hasViews.internalFindViewById(R.id.bayer_email));
        bayerConfirmEmail = ((EditText) hasViews.internalFindViewById(R.id.bayer_confirm_email));
        buyerCityContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buyer_city_container));
        bayerCity = ((TextView) hasViews.internalFindViewById(R.id.bayer_city));
        firstPassAsBuyer = ((CheckBox) hasViews.internalFindViewById(R.id.first_pass_as_buyer));
        buyerLatam = ((CheckBox) hasViews.internalFindViewById(R.id.buyer_latam));
        buyerLatamLogo = ((ImageView) hasViews.internalFindViewById(R.id.buyer_latam_logo));
        buyerLatamContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buyer_latam_container));
        buyerLatamText = ((EditText) hasViews.internalFindViewById(R.id.buyer_latam_text));
        bookingPaymentType = ((RadioGroup) hasViews.internalFindViewById(R.id.booking_payment_type));
        paymentMethodsLogos = ((LinearLayout) hasViews.internalFindViewById(R.id.booking_payment_logos));
        outboundPassengersList = ((FixedListView) hasViews.internalFindViewById(R.id.passengers_list));
        inboundPassengersList = ((FixedListView) hasViews.internalFindViewById(R.id.inbound_passengers_list));
        progressBar = ((FrameLayout) hasViews.internalFindViewById(R.id.load_waiter));
        webPayFrame = ((LinearLayout) hasViews.internalFindViewById(R.id.web_pay_frame));
        webPayView = ((WebView) hasViews.internalFindViewById(R.id.web_pay_view));
        webPayBar = ((RecorridoToolbar) hasViews.internalFindViewById(R.id.web_pay_bar));
        webPayClose = ((ImageView) hasViews.internalFindViewById(R.id.web_pay_close));
        selectBuyer = ((CustomTextView) hasViews.internalFindViewById(R.id.select_buyer));
        termsConditionsLnk = ((TextView) hasViews.internalFindViewById(R.id.terms_conditions_lnk));
        // sessionMenu and inboundDivider are assigned without a cast, so their type comes from the
        // generic return of internalFindViewById.
        sessionMenu = hasViews.internalFindViewById(R.id.session_menu);
        outboundDirectionStationLbl = ((CustomTextView) hasViews.internalFindViewById(R.id.outbound_direction_station));
        inboundDirectionStationLbl = ((CustomTextView) hasViews.internalFindViewById(R.id.inbound_direction_station));
        inboundDivider = hasViews.internalFindViewById(R.id.inbound_divider);
        scrollContainer = ((ScrollView) hasViews.internalFindViewById(R.id.scroll_container));
        couponsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.coupons));
        listCoupons = ((LinearLayout) hasViews.internalFindViewById(R.id.listCoupons));
        discountPrice = ((CustomTextView) hasViews.internalFindViewById(R.id.price_with_discount));
        newCoupon = ((TextView) hasViews.internalFindViewById(R.id.generate_new_coupon));
        searchCouponRow = ((LinearLayout) hasViews.internalFindViewById(R.id.searchCouponRow));
        overpayMsg = ((TextView) hasViews.internalFindViewById(R.id.overpay_info_msg));
        codeText = ((EditText) hasViews.internalFindViewById(R.id.coupon_code));
        validationErrorLbl = ((TextView) hasViews.internalFindViewById(R.id.validation_error));
        // These four views are needed only to attach listeners, so they stay local instead of
        // going into fields.
        View view_searchCoupon = hasViews.internalFindViewById(R.id.searchCoupon);
        View view_webPay = hasViews.internalFindViewById(R.id.web_pay);
        View view_payPal = hasViews.internalFindViewById(R.id.pay_pal);
        View view_clickPay = hasViews.internalFindViewById(R.id.pay_btn);
        // Each listener is attached only when its view exists in the layout, so a layout without
        // that id simply has no handler.
        if (view_searchCoupon!= null) {
            view_searchCoupon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookingSeatsFragment_.this.searchCoupon(view);
                }
            }
            );
        }
        if (view_webPay!= null) {
            // Both payment options share choosePaymentType; the clicked view passed in is the only
            // thing that differs between the two calls.
            view_webPay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookingSeatsFragment_.this.choosePaymentType(view);
                }
            }
            );
        }
        if (view_payPal!= null) {
            view_payPal.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookingSeatsFragment_.this.choosePaymentType(view);
                }
            }
            );
        }
        // departureArea and returnArea are fields bound above, so they are null-checked directly
        // instead of through a local.
        if (departureArea!= null) {
            departureArea.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookingSeatsFragment_.this.visibleFromInfo();
                }
            }
            );
        }
        if (returnArea!= null) {
            returnArea.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookingSeatsFragment_.this.visibleReturnInfo();
                }
            }
            );
        }
        if (view_clickPay!= null) {
            view_clickPay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookingSeatsFragment_.this.clickPay();
                }
            }
            );
        }
        // From here couponsList and listCoupons refer to the same view.
        couponsList = listCoupons;
        // The no-argument overload, distinct from the two-argument one overridden below; it runs
        // only after every view and listener is set.
        sendFirebaseEvent();
        // init() runs last, so it can rely on every view field above being bound.
        init();
    }

    @Override
    protected void showError(final String errorMessage) {
        // From here on, UI methods are posted to the main thread with no delay, so callers on
        // background threads can use them. The call returns before the dialog or view change takes
        // place.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // BookingSeatsFragment_.super calls the superclass body directly, bypassing this
                // override and so avoiding a second post.
                BookingSeatsFragment_.super.showError(errorMessage);
            }
        }, 0);
    }

    @Override
    protected void showError(final BaseDataModel dataModel) {
        // Same hand-off as the string overload, for an error carried in a data model.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showError(dataModel);
            }
        }, 0);
    }

    @Override
    public void showDialog(final int message, final int buttonLabel) {
        // All showDialog overloads follow this pattern, differing only in which values they
        // capture and pass on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showDialog(message, buttonLabel);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final int buttonLabel) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showDialog(message, buttonLabel);
            }
        }, 0);
    }

    @Override
    public void showDialog(final BaseDataModel dataModel, final int btnTitleRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showDialog(dataModel, btnTitleRes);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final int btnTitleRes, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showDialog(message, btnTitleRes, lstn);
            }
        }, 0);
    }

    @Override
    public void showDialog(final String message, final String title, final int btnTitleRes, final DialogInterface.OnClickListener lstn) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showDialog(message, title, btnTitleRes, lstn);
            }
        }, 0);
    }

    @Override
    public void updateSessionTime(final long sessionTimeStart) {
        // sessionTimeStart is a primitive copied at call time, so the superclass receives the
        // value given then, whatever happens before the post runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.updateSessionTime(sessionTimeStart);
            }
        }, 0);
    }

    @Override
    protected void enableMarkedViews(final boolean enable, final BaseFragment fragment) {
        // The fragment argument is passed through unchanged to the superclass body.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.enableMarkedViews(enable, fragment);
            }
        }, 0);
    }

    @Override
    public void showFeedbackBanner(final int viewRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showFeedbackBanner(viewRes);
            }
        }, 0);
    }

    @Override
    protected void processingCheckGuestEmail(final boolean coupons, final String mainEmail) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.processingCheckGuestEmail(coupons, mainEmail);
            }
        }, 0);
    }

    @Override
    protected void addCouponToList(final Coupon coupon) {
        // The Coupon is passed by reference, so changes made to it before the main thread runs the
        // task are visible to the superclass.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.addCouponToList(coupon);
            }
        }, 0);
    }

    @Override
    protected void markErrorCouponCode(final String errMsg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.markErrorCouponCode(errMsg);
            }
        }, 0);
    }

    @Override
    public void notifyPassengerChanges() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.notifyPassengerChanges();
            }
        }, 0);
    }

    @Override
    protected void fillBuyer() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.fillBuyer();
            }
        }, 0);
    }

    @Override
    protected void showValidationErrorLbl(final boolean visible) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showValidationErrorLbl(visible);
            }
        }, 0);
    }

    @Override
    protected void showValidationErrorLbl(final boolean visible, final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showValidationErrorLbl(visible, msg);
            }
        }, 0);
    }

    @Override
    public void showInvalidRut(final EditText view) {
        // The EditText reference is captured, so the view that gets marked is the one passed in,
        // even if the field that pointed to it changes in the meantime.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showInvalidRut(view);
            }
        }, 0);
    }

    @Override
    protected void openWebPay(final BookedTickets bookedTickets) {
        // Whatever the superclass does with webPayView happens on the main thread, as WebView
        // requires.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.openWebPay(bookedTickets);
            }
        }, 0);
    }

    @Override
    protected void hideWebPayFrameNavigation() {
        // Both web payment frame methods are posted, so they may run after the caller has moved
        // on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.hideWebPayFrameNavigation();
            }
        }, 0);
    }

    @Override
    protected void closeAndClearWebPayFrame() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.closeAndClearWebPayFrame();
            }
        }, 0);
    }

    @Override
    protected void openPayPal(final BookedTickets bookedTickets) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.openPayPal(bookedTickets);
            }
        }, 0);
    }

    /**
     * Both values are captured by reference and passed unchanged to the superclass.
     */
    @Override
    protected void showBookingResult(final BookedTickets bookedTickets, final Coupon paybackCoupon) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.showBookingResult(bookedTickets, paybackCoupon);
            }
        }, 0);
    }

    @Override
    protected void visibleProgress(final boolean show) {
        // Showing or hiding progress from a background task goes through here, so the view change
        // always happens on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookingSeatsFragment_.super.visibleProgress(show);
            }
        }, 0);
    }

    @Override
    protected void sendFirebaseEvent(final String event, final Bundle bundle) {
        // From here on, work runs through BackgroundExecutor, and the caller returns before it
        // starts. Any Throwable from the superclass body is caught and passed to the default
        // uncaught exception handler rather than ending inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookingSeatsFragment_.super.sendFirebaseEvent(event, bundle);
                } catch (Throwable e) {
                    // Reports the failure as uncaught on the worker thread; with Android's
                    // standard handler this ends the process.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void checkGuestEmail(final String checkedEmail) {
        // Runs off the main thread, so any view change it makes must go through the posting
        // overrides above, such as processingCheckGuestEmail.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookingSeatsFragment_.super.checkGuestEmail(checkedEmail);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void checkCouponCode(final String code) {
        // Returns at once with no result; an invalid code can be shown only later, through a
        // posted method such as markErrorCouponCode.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookingSeatsFragment_.super.checkCouponCode(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void validationRut(final Traveler model, final boolean addedAsGuest) {
        // The Traveler is shared by reference with the caller while the task runs; addedAsGuest is
        // copied at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookingSeatsFragment_.super.validationRut(model, addedAsGuest);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void validateLatam() {
        // Takes no arguments; only the thread changes, and any result must reach the screen
        // through the posted methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookingSeatsFragment_.super.validateLatam();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void booking() {
        // The caller returns before the booking call starts, so any outcome shown to the user has
        // to come through the main-thread overrides, such as openWebPay or showBookingResult.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookingSeatsFragment_.super.booking();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void postTraveler(final Traveler model) {
        // Runs on a worker thread; the Traveler object is shared with the caller rather than
        // copied.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookingSeatsFragment_.super.postTraveler(model);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void verifyPayment(final String method, final Argument... params) {
        // The varargs array is captured as built at the call; a call without params passes an
        // empty array, not null.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookingSeatsFragment_.super.verifyPayment(method, params);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in the args bundle inherited from FragmentBuilder before build() creates
     * the fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BookingSeatsFragment>
    {


        @Override
        public BookingSeatsFragment build() {
            // Creates this subclass, not BookingSeatsFragment, so the lifecycle setup above
            // applies even though build() is typed to the parent.
            BookingSeatsFragment_ fragment_ = new BookingSeatsFragment_();
            // Arguments are attached before the fragment is returned, so they are available from
            // onCreate onward.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
