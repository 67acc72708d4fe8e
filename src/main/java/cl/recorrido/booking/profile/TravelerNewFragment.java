/*
 * Builds a new traveler screen: a toolbar save action, validation of the form, and then either a
 * server post or a local save. While the progress overlay is visible, further save attempts are
 * ignored. Each successful path saves the traveler locally, adds it to the list fragment, pops the
 * back stack and ends the session if sessionOver was set.
 */
package cl.recorrido.booking.profile;

import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import cl.recorrido.booking.R;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.search.SearchAct;
import cl.recorrido.booking.search.service.AuthentificationSetvice;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ValidationFinishListener;

public class TravelerNewFragment extends TravelerBaseFragment implements ValidationFinishListener{
	public AuthentificationSetvice authService;

    FrameLayout progressBar;

    String title;

    public TravelerManager travelerManager;

    /**
     * When set, a successful save also triggers the activity's end-of-session handling.
     */
    private boolean sessionOver = false;

    public void init() {
        initToolbar(title);    
        toolbar.inflateMenu(R.menu.traveler_new_menu);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
                    case R.id.option_save:
						saveTraveler();
						return true;
					default:
						return false;
				}
			}
		});
        loadTraveler();
        // A contact's phone is kept: the default nationality then leaves it as it is.
        traveler_view.setChangePhoneNumber(traveler == null || traveler.getPhone() == null);
 	}
	
 	public void saveTraveler() {
        // The visible overlay means a save is still running, so repeated taps do nothing.
        if (progressBar.getVisibility() == View.VISIBLE)
            return;
        traveler = getTraveler();
        // Marks the traveler as new, so that TravelerManager creates it rather than updating an
        // existing record.
        traveler.setId(Traveler.NEW_TRAVELER_ID);
        visibleProgress(true);
        traveler_view.validate(TravelerNewFragment.this);
	}
	
    @Override
    public void validationFinished(View view, boolean success) {
        if(success) {
            if(Utils.isOnline() && apiService.isSessionActive() && authService.isRegisteredUserSession() ) {
                postTraveler(traveler);
                // The post runs in the background: postTraveler hides the progress once it has an answer.
                return;
            } else {
                saveLocally();
            }
        }
        // Hidden after a failed validation or a local save, so saving can be tried again.
        visibleProgress(false);
    }

    public void postTraveler(Traveler traveler) {
        Traveler saved = travelerManager.postTraveler(traveler);
        // A failed post shows the server's message and hides the progress; nothing is saved
        // locally.
        if ( ! saved.getStatus().isSuccessful() ) {
            showDialog(saved.getStatus().getMessage(), R.string.action_accept);
            visibleProgress(false);
        } else {
            saveLocally();
        }
    }

    public void saveLocally() {
        // Stores the traveler locally and shows it in the list before leaving the screen.
        dbHelper.travelers.updateEntry(traveler);
        travelersFragment.addTraveler(traveler);
        getBaseActivity().popFragmentsToPoint(getBackstackPoint());
        if (isSessionOver()) {
            ((SearchAct) getActivity()).proccessEndSession(R.string.end_session_msg);
        }
    }

    protected void visibleProgress(boolean visibility) {
        // When the fragment is not visible the request is ignored, so the overlay keeps its
        // current state.
        if (isVisible()) {
            progressBar.setVisibility( visibility ? View.VISIBLE : View.GONE );
        }
    }


    public boolean isSessionOver() {
        return sessionOver;
    }

    public void setSessionOver(boolean sessionOver) {
        this.sessionOver = sessionOver;
    }
}
