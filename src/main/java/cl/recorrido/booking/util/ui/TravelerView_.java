/*
 * Extends TravelerView with a ready-to-use traveler form. The constructor first loads validation
 * message strings and the shared Infos_, TravelerManager_, DatabaseHelper_ and UserInfo_ instances
 * through init_(). The first onFinishInflate then inflates single_traveler_item into the view and
 * binds the form's child views, and only after that is init() called. validateForm and
 * hideValidationErrors hand the superclass work to the UI thread. validateRUT runs the superclass
 * check on a background task instead.
 */
package cl.recorrido.booking.util.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import cl.recorrido.booking.R;
import cl.recorrido.booking.db.DatabaseHelper_;
import cl.recorrido.booking.models.Infos_;
import cl.recorrido.booking.models.UserInfo_;
import cl.recorrido.booking.profile.TravelerManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TravelerView_ extends TravelerView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the one-time inflate and binding, because onFinishInflate can be reached both from
     * build() and from layout inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TravelerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    /**
     * For creating the view in code: it calls onFinishInflate itself, since no layout inflater
     * will do so.
     */
    public static TravelerView build(Context context, AttributeSet attrs) {
        TravelerView_ instance = new TravelerView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's views as children, so the lookups in
            // onViewChanged can find them.
            inflate(getContext(), R.layout.single_traveler_item, this);
            // Calls back into onViewChanged through the listener that init_() registered.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so that registerOnViewChangedListener below attaches to
        // it; the previous notifier is restored at the end so an enclosing construction keeps its
        // own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        radioRut = resources_.getString(R.string.booking_radio_rut);
        radioPassport = resources_.getString(R.string.booking_radio_passport);
        incorrectRUTMessage = resources_.getString(R.string.traveler_rut_incorrect);
        requiredFieldMessage = resources_.getString(R.string.validation_required_field);
        firstNameTooLongMessage = resources_.getString(R.string.traveler_first_name_too_long);
        passportLengthMessage = resources_.getString(R.string.traveler_passport_length_incorrect);
        documentInUseMessage = resources_.getString(R.string.traveler_document_in_use);
        infos = Infos_.getInstance_(getContext());
        travelerManager = TravelerManager_.getInstance_(getContext());
        dbHelper = DatabaseHelper_.getInstance_(getContext());
        userInfo = UserInfo_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked, so a wrong T only fails where the caller uses the result.
     */
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws ClassCastException if the layout puts a different widget type under
        // that id.
        passengerFirstName = ((EditText) hasViews.internalFindViewById(R.id.passenger_first_name));
        passengerLastName = ((EditText) hasViews.internalFindViewById(R.id.passenger_last_name));
        travelerIdentification = ((EditText) hasViews.internalFindViewById(R.id.passenger_identification));
        travelerTelephoneNumber = ((EditText) hasViews.internalFindViewById(R.id.traveler_telephone_number));
        passengerNationality = ((Spinner) hasViews.internalFindViewById(R.id.passenger_nationality));
        document = ((RadioGroup) hasViews.internalFindViewById(R.id.passenger_document));
        travelerRadioRut = ((RadioButton) hasViews.internalFindViewById(R.id.traveler_radio_rut));
        travelerRadioPassport = ((RadioButton) hasViews.internalFindViewById(R.id.traveler_radio_passport));
        // Runs only after all eight view fields are assigned, so init() can rely on them.
        init();
    }

    public void validateForm(final boolean isRUTValid, final String rutErrorMessage) {
        // Empty id and zero delay: the superclass validation is posted to the UI thread, where its
        // view updates must happen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerView_.super.validateForm(isRUTValid, rutErrorMessage);
            }

        }, 0L);
    }

    public void hideValidationErrors() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TravelerView_.super.hideValidationErrors();
            }

        }, 0L);
    }

    public void validateRUT() {
        // Empty id, zero delay and empty serial give a plain unscheduled background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    TravelerView_.super.validateRUT();
                } catch (Throwable e) {
                    // Any throwable is passed to the process-wide default handler rather than
                    // ending inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
