/*
 * Account screen activity. After the base setup it marks the account drawer entry ACTIVE, so
 * NavDrawerAdapter gives that row its active icon and style and no click listener. It then sets
 * the title and shows ProfilePagerFragment_.
 */
package cl.recorrido.booking.profile;

import android.os.Bundle;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.annotations.NavigateToSearchAct;
import cl.recorrido.booking.navdrawer.NavDrawerItem;

@NavigateToSearchAct
public class ProfileAct extends BaseActivity {

    String actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerItemState(NAV_ACCOUNT, NavDrawerItem.ACTIVE);
        setActionbarTitle(actionBarTitle);
        ProfilePagerFragment_ profilePagerFragment = new ProfilePagerFragment_();
        replaceFragment(profilePagerFragment);
    }
}
