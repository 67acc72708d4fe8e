/*
 * Implements the wizard's sign-in step on top of LoginFragment. It adds email, Facebook, Google
 * and skip buttons gated by a privacy-policy checkbox. The checkbox state is read from and saved
 * to SettingSrv under "accept_privacy_policy" as 1 or 0, and the four buttons are dimmed while it
 * is unchecked. Each action checks the box first and shows a dialog instead of proceeding if it is
 * unchecked. Closing the step ends the wizard when stored travelers exist, and otherwise moves on
 * to the add-travelers slide.
 */
package cl.recorrido.booking.wizard;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cl.recorrido.booking.R;
import cl.recorrido.booking.login.LoginFragment;
import cl.recorrido.booking.profile.TravelerManager;
import cl.recorrido.booking.util.settings.SettingSrv;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

public class SignInFragment extends LoginFragment {

    public static final String BACKSTACK_SIGNIN_FRAGMENT = "backstack_signin_fragment";

    @Override
    public String getFragmentBackstack() {
        return "backstack_none";
    }

    @Override
    public void onBackstackChanged(){}

    @ViewById
    CheckBox acceptPrivacyPolicy;

    @ViewById
    Button loginEmalBtn;
    @ViewById
    Button loginFbBtn;
    @ViewById
    Button loginGoogleBtn;
    @ViewById
    Button skipBtn;

    /**
     * Opened by clickPrivacyPolicyLink through Uri.parse. It is only filled outside this class, so
     * it must be set before the link is tapped.
     */
    public String privacyPoliceUrl;

    /**
     * Initial value only; init overwrites it from settings.
     */
    private boolean isAcceptPrivacyPolicy = true;

    @Bean
    public TravelerManager travelerManager;

    @AfterViews
    public void init(){
        SettingSrv settingSrv = this.settingSrv;
        // A missing setting defaults to 1, so the policy counts as accepted until the user
        // unchecks the box.
        isAcceptPrivacyPolicy = settingSrv.getInt("accept_privacy_policy", 1) == 1 ? true : false;
        // The state is applied before the listener is attached, so restoring it neither saves
        // again nor triggers the listener.
        acceptPrivacyPolicy.setChecked(isAcceptPrivacyPolicy);
        enablingButtons();
        acceptPrivacyPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is saved immediately, so the choice survives the next time the step
                // is shown.
                SignInFragment.this.settingSrv.save("accept_privacy_policy", isChecked ? 1 : 0);
                enablingButtons();
            }
        });

    }

    public void enablingButtons(){
        // Buttons are only faded to 0.6 alpha, not disabled. They still receive clicks, and
        // isPrivacyPolicy is what actually blocks them.
        Button[] buttons =  { loginEmalBtn, loginFbBtn, loginGoogleBtn, skipBtn };
        boolean checked = acceptPrivacyPolicy.isChecked();
        for(Button  button : buttons )
            button.setAlpha(checked ? 1.0f : 0.6f);

    }

    @Override
    protected void close(){
        // A non-empty traveler table finishes the wizard. Otherwise the add-travelers step is
        // shown, which itself requires the checkbox to be checked.
        if(travelerManager.dbHelper.travelers.getAllEntries().size() > 0)
            ((WizardAct)getBaseActivity()).finishWizard();
        else
            showAddTravelersFragment();
    }

    @Click(R.id.login_emal_btn)
    public void loginWithEmail(){
        if(isPrivacyPolicy())
            replaceFragment(new WizardRegisterFragment_());
    }

    @Click(R.id.login_fb_btn)
    public void loginWithFacebook(View v){
        if(isPrivacyPolicy())
            fbLogin(v);
    }

    @Click(R.id.login_google_btn)
    public void loginWithGoogle(View v){
        if(isPrivacyPolicy())
            gplusLogin(v);
    }

    @Click(R.id.skip_btn)
    public void showAddTravelersFragment(){
        if(isPrivacyPolicy())
            replaceFragment(new AddFrequentTravelersFragment_());
    }


    @Click(R.id.privacy_policy)
    public void clickPrivacyPolicy(){
        // Toggling the box fires the change listener from init, which saves the new value and
        // updates the button alpha.
        acceptPrivacyPolicy.setChecked(!acceptPrivacyPolicy.isChecked());
    }

    @Click(R.id.privacy_policy_link)
    public void clickPrivacyPolicyLink(){
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(privacyPoliceUrl)));
    }

    private boolean isPrivacyPolicy(){
        // Reads the live checkbox rather than isAcceptPrivacyPolicy, which is only set in init and
        // is stale after toggles.
        boolean isPrivacyPolicy = acceptPrivacyPolicy.isChecked();
        // When unchecked, shows the privacy-policy message and returns false so the caller does
        // nothing.
        if(!isPrivacyPolicy)
            showDialog(R.string.wizard_privacy_policy_msg, R.string.action_close);
        return isPrivacyPolicy;
    }


}
