/*
 * Reuses the login screen inside the wizard. init() points the base class's email and password
 * fields at this layout's inputs, fills them from setCreds and hides the name rows. After login,
 * close() either ends the wizard or opens the add-travelers step. The backstack point it reports
 * is what WizardAct.onBackPressed checks.
 */
package cl.recorrido.booking.wizard;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cl.recorrido.booking.login.LoginFragment;
import cl.recorrido.booking.profile.TravelerManager;

public class WizardLoginFragment extends LoginFragment {

    public Button registerBtn;

    public Button loginBtn;

    public Button actionBtn;

    public EditText userLogin;

    public EditText userPassword;

    public LinearLayout userFirstNameContainer;

    public LinearLayout userLastNameContainer;

    public TravelerManager travelerManager;

    public int colorPrimary;

    public int searchInputBg;

    public String actionLogin;

    /**
     * Holds credentials from setCreds until init() copies them into the inputs. Both are then
     * nulled, so the values are applied only once.
     */
    private String userLgn;

    private String userPwd;


    public void init() {
        // Aliases the base class fields, so LoginFragment's validation and login code read the
        // wizard's own inputs.
        loginEmail = userLogin;
        loginPassword = userPassword;

        loginEmail.setText(userLgn);
        loginPassword.setText(userPwd);
        userLgn = null;
        userPwd = null;

        // INVISIBLE rather than GONE, so the name rows keep their space in the layout.
        userFirstNameContainer.setVisibility(View.INVISIBLE);
        userLastNameContainer.setVisibility(View.INVISIBLE);

        actionBtn.setText(actionLogin);
        loginBtn.setBackgroundColor(colorPrimary);
        registerBtn.setBackgroundColor(searchInputBg);
    }


    @Override
    protected void close() {
        // If any traveler entry is stored, the wizard ends. An empty list sends the user to the
        // step for adding frequent travelers.
        if (travelerManager.dbHelper.travelers.getAllEntries().size() > 0) {
            ((WizardAct) getBaseActivity()).finishWizard();
        } else {
            showAddTravelersFragment();
        }
    }


    public void switchToRegisterForm() {
        replaceFragment(new WizardRegisterFragment_());
    }


    public void clickActionBtn() {
        // doLogin runs only after validForm passes.
        if (validForm()) doLogin();
    }


    public void showAddTravelersFragment() {
        replaceFragment(new AddFrequentTravelersFragment_());
    }


    /**
     * cred[0] is the login and cred[1] is the password. Passing fewer than two values throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void setCreds(String... cred) {
        this.userLgn = cred[0];
        this.userPwd = cred[1];
    }


    public void clickBack() {
        goBack();
    }


    @Override
    public String getBackstackPoint() {
        // Matches the string WizardAct.onBackPressed compares against, so pressing back here
        // replaces the screen with SignInFragment_.
        return "backstack_signin_fragment";
    }


    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }


    @Override
    public void onBackstackChanged() {
        // not implemented
    }
}
