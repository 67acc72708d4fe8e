/*
 * Shows the promotions screen: marks the promo drawer entry active, titles the action bar with
 * actionBarTitle, and places a PromoFragment_ as its content.
 */
package cl.recorrido.booking.promotion;

import android.os.Bundle;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.navdrawer.NavDrawerItem;

public class PromoAct extends BaseActivity {
    String actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerItemState(NAV_PROMO, NavDrawerItem.ACTIVE);
        setActionbarTitle(actionBarTitle);
        replaceFragment(new PromoFragment_());
    }
}
