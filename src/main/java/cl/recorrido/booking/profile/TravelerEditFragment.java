/*
 * Edit screen for one traveler. Typing or picking a document type enables save and cancel, which
 * are dimmed otherwise. Save starts an asynchronous validation of the view, and validationFinished
 * picks where to store the result. Without an active registered session, changes are saved on the
 * device only. The ME_TRAVELER_ID traveler goes through the profile request, and any other
 * traveler is sent with putTraveler, then saved locally. Background methods do the network calls,
 * and UiThread methods update the database and views.
 */
package cl.recorrido.booking.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.APICallStatus;
import cl.recorrido.booking.models.Nationality;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.util.ValidationFinishListener;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

public class TravelerEditFragment extends TravelerBaseFragment implements ValidationFinishListener {

    @Bean
    public TravelerManager travelerManager;

    @Bean
    public AuthentificationSetvice authService;

    String title;

    /**
     * The buttons stay clickable; while this is false, saveProfile and cancelProfile return
     * without acting, and the 0.4 alpha only signals that.
     */
    private boolean saveCancelEnabled = false;

    @ViewById(R.id.btn_save)
    Button saveBtn;

    @ViewById(R.id.btn_cancel)
    Button cancelBtn;

    @ViewById(R.id.progress_bar)
    FrameLayout progressBar;

    /**
     * loadTraveler runs before the watcher is added, so filling the view does not enable the
     * buttons; disableSaveCancel runs last to start from the dimmed state.
     */
    public void init() {
        initToolbar(title);
        loadTraveler();

        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableSaveCancel();
            }
        };

        traveler_view.addTextWatcher(tw);

        traveler_view.setChangePhoneNumber(false);

        disableSaveCancel();
    }

    public void enableSaveCancel() {
        saveCancelEnabled = true;
        saveBtn.setAlpha(1);
        cancelBtn.setAlpha(1);
    }

    public void disableSaveCancel() {
        saveCancelEnabled = false;
        saveBtn.setAlpha(0.4f);
        cancelBtn.setAlpha(0.4f);
    }

    @Click({R.id.btn_save})
    public void saveProfile() {
        if (saveCancelEnabled) {
            visibleProgress(true);
            // The validation result comes back later through validationFinished, with this
            // fragment as the listener.
            traveler_view.validate(this);
        }
    }

    @Override
    public void validationFinished(View view, boolean isValid) {
        if (isValid) {
            // A local save is used if either the session is inactive or the session is not a
            // registered user.
            if (!apiService.isSessionActive() || !authService.isRegisteredUserSession())
                saveLocally();
            else {
                // getTraveler re-reads the view each time, so both branches send the edited
                // values.
                if (getTraveler().getDbId() == Traveler.ME_TRAVELER_ID)
                    saveProfileRequest();
                else
                    putTraveler(getTraveler());
            }
        }
        // The progress bar is hidden as soon as the save path is chosen; the background paths show
        // it again themselves.
        visibleProgress(false);
    }

    @UiThread
    public void saveLocally() {
        // Ordinary travelers go to the local table; the ME traveler updates the user profile
        // instead.
        if (getTraveler().getDbId() != Traveler.ME_TRAVELER_ID)
            dbHelper.travelers.updateEntry(getTraveler());
        else {
            userInfo.applyTravelerChangesToProfile(getTraveler());
            afterProfileSaved();
        }
        travelersFragment.renderTravelers();
        disableSaveCancel();
    }

    @Background
    public void putTraveler(Traveler traveler) {
        visibleProgress(true);
        // The parameter is replaced by the server's reply, and that reply's status decides the
        // outcome.
        traveler = travelerManager.putTraveler(traveler);
        if (traveler.getStatus().isSuccessful()) {
            saveLocally();
            visibleProgress(false);
        } else {
            showDialog(traveler.getStatus().getMessage(), R.string.action_accept);
            visibleProgress(false);
        }
    }

    @Background
    public void saveProfileRequest() {
        visibleProgress(true);
        // Pending changes on the profile screen are dropped before this traveler's changes are
        // applied, so they cannot overwrite them.
        travelersFragment.getProfileFragment().cancelChanges();
        userInfo.applyTravelerChangesToProfile(getTraveler());
        if (apiService.isSessionActive()) {
            sendProfileRequest();
        } else {
            // Without a session the profile is only saved locally.
            afterProfileSaved();
        }
    }

    @Background
    public void sendProfileRequest() {
        APICallStatus status = userInfo.saveProfileRequest(false, true, false);
        if (status.isSuccessful()) {
            afterProfileSaved();
        } else {
            showDialog(status.getMessage(), R.string.action_accept);
            visibleProgress(false);
        }
    }

    @UiThread
    public void afterProfileSaved() {
        userInfo.saveProfileLocally();
        travelersFragment.getProfileFragment().reloadProfile();
        getBaseActivity().showUserData();
        travelersFragment.renderTravelers();
        disableSaveCancel();
        visibleProgress(false);
    }

    @Click(R.id.btn_cancel)
    public void cancelProfile() {
        if (saveCancelEnabled) {
            // The nationality is read before reloading, because loadTraveler resets the spinner to
            // the saved value.
            String nationalityIsoBeforeChange = ((Nationality) traveler_view.passengerNationality.getSelectedItem()).getCode();
            loadTraveler();
            disableSaveCancel();
            traveler_view.hideValidationErrors();

            // Phone editing is allowed only if the discarded selection matched the saved
            // nationality; e.g. choosing a different country and then cancelling turns it off.
            traveler_view.setChangePhoneNumber(traveler.getNationality().equals(nationalityIsoBeforeChange));
        }
    }

    @Click(R.id.rut_radio)
    public void radioRut() {
        enableSaveCancel();
    }

    @Click(R.id.passport_radio)
    public void radioPassport() {
        enableSaveCancel();
    }

    @UiThread
    protected void visibleProgress(boolean visible) {
        // Skipped while the fragment is not visible, since results can arrive after the user has
        // left.
        if (isVisible()) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
