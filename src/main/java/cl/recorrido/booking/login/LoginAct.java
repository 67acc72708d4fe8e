/*
 * Login screen: marks the start-session drawer entry, sets the title, then shows the register or
 * login fragment.
 */
package cl.recorrido.booking.login;

import android.os.Bundle;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.annotations.NavigateToSearchAct;
import cl.recorrido.booking.navdrawer.NavDrawerItem;

@NavigateToSearchAct
public class LoginAct extends BaseActivity {

    String actionBarTitle;

    public boolean isItToRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerItemState(NAV_START_SESSION, NavDrawerItem.ACTIVE);
        setActionbarTitle(actionBarTitle);
        // Read here after the intent extra has been applied, so without that extra the login
        // fragment is shown.
        if(isItToRegister) replaceFragment(new RegisterFragment_());
        else replaceFragment(new LoginFragment_());

    }
}
