/*
 * Entry activity for the first-run wizard. It decides from a stored setting whether to show the
 * wizard at all. If the startup_wizard_been_shown key is present, it opens the search screen and
 * closes itself. Otherwise it records the privacy flag and shows the slider fragment. finishWizard
 * writes that key, so later launches skip the wizard, and onBackPressed only handles the sign-in
 * fragment.
 */
package cl.recorrido.booking.wizard;

import android.content.Intent;
import android.os.Bundle;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.annotations.NoToolbarAndDrawerRequired;
import cl.recorrido.booking.search.SearchAct_;
import cl.recorrido.booking.util.settings.SettingSrv;

@NoToolbarAndDrawerRequired
public class WizardAct extends BaseActivity {

    private final String TAG = this.getClass().getName();
    /**
     * Must be assigned before onCreate reaches the contains check, or that check throws a
     * NullPointerException.
     */
    public SettingSrv settingSrv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A returning user is sent straight to search with CLEAR_TOP, and finish() removes the
        // wizard from the back stack.
        if (settingSrv.contains("startup_wizard_been_shown")) {
            final Intent searchActivityIntent = new Intent(this, SearchAct_.class);
            searchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(searchActivityIntent);
            finish();
        } else {
            // Stores 1 for the privacy-policy key before the slider fragment is shown.
            settingSrv.save("accept_privacy_policy", 1);
            replaceFragment(new WizardSliderFragment_());
        }
    }


    @Override
    public void onBackPressed() {
        // Back is handled only when the active fragment's backstack point is the sign-in one. In
        // every other case the press is dropped, because super.onBackPressed is never called.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("ACTIVE_FRAGMENT");

        if (fragment != null) {
            if ("backstack_signin_fragment".equals(fragment.getBackstackPoint())) {
                replaceFragment(new SignInFragment_());
            }
        }
    }


    public void finishWizard() {
        // Saves the key that onCreate checks, so the next launch goes straight to search.
        settingSrv.save("startup_wizard_been_shown", "true");

        Intent searchActivityIntent = new Intent(this, SearchAct_.class);
        searchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(searchActivityIntent);

        finish();
    }
}
