/*
 * Collects the signed-in user and any extra passengers as frequent travelers during the booking
 * wizard, then validates, saves and syncs them before opening the payment-method step. The first
 * row of the passenger container is the user's own profile and has no delete button. The user adds
 * and removes the other rows, and all rows are renumbered after each change. Pressing complete
 * builds Traveler objects from the rows and starts one validation per row. validationFinished
 * counts those callbacks down, and when all are valid it saves the profile, stores the travelers
 * and, for a registered session, syncs them remotely. requestComplited or showRequestError then
 * decides whether the payment step opens.
 */
package cl.recorrido.booking.wizard;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.APICallStatus;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.profile.TravelerEventListener;
import cl.recorrido.booking.profile.TravelerManager;
import cl.recorrido.booking.profile.TravelersFragment;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.util.ComplitedHandler;
import cl.recorrido.booking.util.ProgressVisibleOwner;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ValidationFinishListener;
import cl.recorrido.booking.util.ui.TravelerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Through its interfaces, row validators, the traveler manager and request callbacks report back
 * into this fragment, and their callbacks share the counters and flags below.
 */
public class AddFrequentTravelersFragment extends TravelersFragment implements ProgressVisibleOwner, ValidationFinishListener, TravelerEventListener, ComplitedHandler {

    private final String TAG = getClass().getName();

    public Infos info;

    public UserInfo userInfo;

    public TravelerManager travelerManager;

    public AuthentificationSetvice authService;

    public TextView addPassenger;

    public LinearLayout passengersContainer;

    public FrameLayout progressBar;

    /**
     * Rebuilt on each complete press in row order, so index 0 is the object returned by
     * userInfo.getProfile() and the rest are new Traveler instances.
     */
    private List<Traveler> passengersList;
    /**
     * Number of validation callbacks still pending. It is set to the row count in
     * pressCompleteBtn, and reaching zero in validationFinished picks the next step.
     */
    private int validationsCount;
    /**
     * Reset to true on each complete press and cleared by any invalid row, so a single bad row
     * blocks the whole batch.
     */
    private boolean allTravelersValid;
    /**
     * Remote sync requests in flight. syncTravelers raises it before the request and
     * requestComplited lowers it when a request completes.
     */
    private int syncCount ;
    /**
     * Cleared by showRequestError or by a failed profile save, and requestComplited opens the
     * payment step only while it is still true.
     */
    private boolean isTravelersSyncedSuccessfully = true; //for sync multi travelers

    @Override
    public void init() {
        // Row 0 is the user's own form from the layout. Hiding its delete button keeps it in
        // place, because pressCompleteBtn treats index 0 as the profile.
        LinearLayout myPassengerView = (LinearLayout) passengersContainer.getChildAt(0);
        View deleteBtn = myPassengerView.findViewById(R.id.delete_passenger);
        deleteBtn.setVisibility(View.GONE);
        myPassengerView.findViewById(R.id.add_from_abook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContactAsTraveler(v);
            }
        });
        // In every row the TravelerView is the child at index 1, and pressCompleteBtn reads it
        // from the same position.
        TravelerView myPasseng = (TravelerView) myPassengerView.getChildAt(1);
        Utils.fillViewFromObj(userInfo.getProfile(), myPasseng);
        myPasseng.setChangePhoneNumber(false);
        // The tag marks this form as the user's own by carrying ME_TRAVELER_ID.
        myPasseng.setTag(new Long(Traveler.ME_TRAVELER_ID));
        initPassengersLabels();
    }

    @Override
    public void visibleProgress(int visibleFlag) {
        progressBar.setVisibility(visibleFlag);
    }

    @Override
    public void validationFinished(View view, boolean isTravelerDataValid) {
        // An invalid result only lowers the flag; the countdown still runs so the batch finishes
        // only after every row has answered.
        if (!isTravelerDataValid) {
            allTravelersValid = false;
        }
        validationsCount--;
        // With three rows the count goes 3→2→1→0, and only the third callback reaches zero. If any
        // row was invalid, the spinner is hidden so the user can correct the form.
        if (validationsCount == 0) {
            if (allTravelersValid) {
                syncUserProfile(this);
            } else {
                visibleProgress(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted result for request code 1 is handled, and the picked contact fills the
        // row recorded by addContactAsTraveler. A cancelled pick leaves the row unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Traveler passenger = prepareTravelerFromContact(data);
            Utils.fillViewFromObj(passenger, travelParentViewToFill);
        }
    }

    @Override
    public void requestComplited(Object data) {
        // Moves on only when the last outstanding sync has completed and no error was reported in
        // the meantime.
        syncCount--;
        if (syncCount == 0 && isTravelersSyncedSuccessfully) {
            finishAddTravelers();
        }
    }

    @Override
    public void showRequestError(String errorMsg) {
        // Clearing the flag keeps later successful completions from opening the payment step after
        // an error has been shown.
        isTravelersSyncedSuccessfully = false;
        visibleProgress(View.GONE);
        showDialog(errorMsg, R.string.action_accept);
    }

    private View.OnClickListener removePassengerLst = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The delete button sits two levels below the row, so its grandparent is the child of
            // passengersContainer that gets removed.
            LinearLayout passengerForm = (LinearLayout) view.getParent().getParent();
            passengersContainer.removeView(passengerForm);
            initPassengersLabels();
        }
    };

    public void addPassenger() {
        LayoutInflater inflater = LayoutInflater.from(passengersContainer.getContext());
        // The row is inflated without attaching and then added once, at the end of the container.
        View passengerForm = inflater.inflate(R.layout.wizard_passenger_item, passengersContainer, false);
        passengerForm.findViewById(R.id.delete_passenger).setOnClickListener(removePassengerLst);
        passengerForm.findViewById(R.id.add_from_abook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addContactAsTraveler(v);
            }
        });
        passengersContainer.addView(passengerForm);
        // Renumbers every row, so removing the second of three rows leaves the labels 1 and 2.
        initPassengersLabels();
    }

    /**
     * Validate traveler`s information
     */
    public void pressCompleteBtn() {
        allTravelersValid = true;
        // Counters restart on each press, so a repeated press after a failed validation begins a
        // fresh batch.
        validationsCount = 0;
        visibleProgress(View.VISIBLE);
        List<String> passengerIdentifications = new ArrayList<>();
        List<TravelerView> travelersToValidate = new ArrayList<>();
        passengersList = new ArrayList<>();
        for (int i = 0; i < passengersContainer.getChildCount(); i++) {
            LinearLayout passengerView = (LinearLayout) passengersContainer.getChildAt(i);
            TravelerView traveler = (TravelerView) passengerView.getChildAt(1);
            Traveler passenger = new Traveler();
            // Row 0 writes into the user's profile object rather than a new Traveler, so its edits
            // are what syncUserProfile later saves.
            if (i == 0) {
                passenger = userInfo.getProfile();
            }
            Utils.fillObjectFromView(traveler, passenger);
            passengersList.add(passenger);
            // Only non-empty identifications are collected, and the full list is handed to every
            // row's validation.
            if (!passenger.getIdentification().isEmpty()) {
                passengerIdentifications.add(passenger.getIdentification());
            }
            // The count reaches its total before any validation starts, because validation runs
            // only after this loop. Otherwise an immediate callback from the first row could bring
            // the count to zero too early.
            validationsCount++;
            travelersToValidate.add(traveler);
        }
        for (TravelerView trToValidate : travelersToValidate) {
            trToValidate.validate(this, passengerIdentifications);
        }
    }

    /**
     * Leaves the wizard without validating or saving anything.
     */
    public void pressSkipBtn() {
        finishWizard();
    }

    private void initPassengersLabels() {
        for (int passCounter = 0; passCounter < passengersContainer.getChildCount(); passCounter++) {
            View passengerView = passengersContainer.getChildAt(passCounter);
            TextView passengerLabel = (TextView) passengerView.findViewById(R.id.passenger_label);
            // Labels are 1-based, so the row at index 0 shows "1".
            passengerLabel.setText(getString(R.string.wizard_traveler_label, String.valueOf(passCounter + 1)));
        }
    }

    private void storeAndSyncTraveles() {
        for (Traveler traveler : passengersList) {
            // The user's own record is skipped here, because syncUserProfile has already saved the
            // profile.
            if (traveler.getDbId() != Traveler.ME_TRAVELER_ID) {
                dbHelper.travelers.updateEntry(traveler);
            }
        }
        // Remote sync needs an active session of a registered user. Otherwise the local writes are
        // enough and the payment step follows at once.
        if (apiService.isSessionActive() && authService.isRegisteredUserSession()) {
            syncTravelers(this);
        } else {
            finishAddTravelers();
        }
    }

    private void finishAddTravelers() {
        // The payment step replaces this fragment.
        WizardPaymentMethodsFragment_ wizardPaymentFragment = new WizardPaymentMethodsFragment_();
        replaceFragment(wizardPaymentFragment);
    }

    private void finishWizard() {
        ((WizardAct) getBaseActivity()).finishWizard();
    }

    @Override
    public void refreshTravelers() {
        // do nothing
    }

    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }

    @Override
    public void onBackstackChanged() {
        //do nothing
    }

    private LinearLayout travelParentViewToFill;

    private void addContactAsTraveler(View view) {
        // Remembers which row asked for a contact, so that onActivityResult can fill that same
        // row.
        this.travelParentViewToFill = (LinearLayout) view.getParent().getParent();
        onAddressBookClick();
    }

    protected void syncTravelers(final ComplitedHandler requstHandler) {
        // The counter rises before the request starts, so the matching requestComplited brings it
        // back to zero. The success flag is also reset for the new sync.
        syncCount++;
        isTravelersSyncedSuccessfully = true;
        travelerManager.syncTravelers(requstHandler);
    }

    protected void syncUserProfile(final ComplitedHandler requstHandler) {
        //update profile
        if (apiService.isSessionActive() && authService.isRegisteredUserSession()) {
            // Remote profile save. On failure the error is shown, and neither the travelers nor
            // the local profile are stored.
            APICallStatus updateProfileStatus = userInfo.saveProfileRequest(true, true, false);
            isTravelersSyncedSuccessfully = updateProfileStatus.isSuccessful();
            if (isTravelersSyncedSuccessfully) {
                userInfo.saveProfileLocally();
            } else {
                showRequestError(updateProfileStatus.getMessage());
            }
        } else {
            // Sessions that are not registered save the profile only on the device.
            userInfo.saveProfileLocally();
        }

        // Travelers are stored and synced only after the profile step has succeeded.
        if (isTravelersSyncedSuccessfully) {
            storeAndSyncTraveles();
        }
    }
}
