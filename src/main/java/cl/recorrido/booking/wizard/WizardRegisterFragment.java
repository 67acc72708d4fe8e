/*
 * Registration step of the setup wizard. It reuses the inherited register form, shows the
 * first-name and last-name rows, and recolours the register and login tab buttons. When the user
 * switches to login, it hands the typed email and password to a new login fragment.
 */
package cl.recorrido.booking.wizard;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.login.RegisterFragment;

public class WizardRegisterFragment extends RegisterFragment {

    /**
     * Runs only after the views are bound. Every view field used here must be non-null, or this
     * throws NullPointerException.
     */
    public void init() {

        userFirstNameContainer.setVisibility(View.VISIBLE);
        userLastNameContainer.setVisibility(View.VISIBLE);

        actionBtn.setText(actionRegister);
        registerBtn.setBackgroundColor(colorPrimary);
        loginBtn.setBackgroundColor(searchInputBg);
    }

    @Override
    public BaseFragment getNextFragment() {
        // The email and password are read from the fields at call time, so whatever the user has
        // typed so far is prefilled in the login form.
        WizardLoginFragment nextFragment = new WizardLoginFragment_();
        nextFragment.setCreds(registerEmail.getText().toString(),
                              registerPassword.getText().toString());
        return nextFragment;
    }

    public void switchToLoginForm() {
        replaceFragment(getNextFragment());
    }

    public LinearLayout userFirstNameContainer;

    public LinearLayout userLastNameContainer;

    public String actionRegister;

    public int colorPrimary;

    public int searchInputBg;

    public Button actionBtn;

    public Button registerBtn;

    public Button loginBtn;

    public void clickActionBtn() {
        register();
    }

    public void showAddTravelersFragment() {
        replaceFragment(new AddFrequentTravelersFragment_());
    }

    public void clickBack() {
        goBack();
    }

    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }

    @Override
    public String getBackstackPoint() {
        return "backstack_signin_fragment";
    }

    @Override
    public void onBackstackChanged() {

    }
}
