/*
 * Screen that shows the user's points and coupons in a pager fragment, reloading them on every
 * resume. loadUserCoupons fetches data only when the device is online and a registered session is
 * active. It fills any missing parts with empty defaults and passes the result to the pager. A
 * subclass moves the load to a background thread and the update to the main thread.
 */
package cl.recorrido.booking.userpoints;

import android.os.Bundle;
import android.widget.RelativeLayout;

import cl.recorrido.booking.BaseActivity;
import cl.recorrido.booking.R;
import cl.recorrido.booking.cache.CachedDataProvider;
import cl.recorrido.booking.models.Points;
import cl.recorrido.booking.models.UserCoupons;
import cl.recorrido.booking.navdrawer.NavDrawerItem;
import cl.recorrido.booking.util.Utils;

import java.util.ArrayList;

public class PointsAct extends BaseActivity {

	// ----------------------- FIELDS SECTION ---------------------
	String actionBarTitle;
	RelativeLayout mainContainer;
	public CachedDataProvider cachedDataProvider;

	private PointsPagerFragment pagerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDrawerItemState(NAV_POINTS, NavDrawerItem.ACTIVE);
		// actionBarTitle is already filled when this runs, because PointsAct_ sets it before
		// calling super.onCreate.
		setActionbarTitle(actionBarTitle);
		this.pagerFragment = new PointsPagerFragment_();
		replaceFragment(pagerFragment);
	}

	@Override
	public void onResume() {
		super.onResume();

		loadUserCoupons();
	}

	public void afterViews() {
		this.mainContainer.setBackgroundColor(getResources().getColor(R.color.white));
	}

	protected void loadUserCoupons() {
		showProgressLayout();

		UserCoupons userCoupons = null;
		if (Utils.isOnline()
			&& this.apiService.isSessionActive()
			&& this.authService.isRegisteredUserSession()) {
			userCoupons = this.apiService.doGet(UserCoupons.class);
			// The error is shown, but the result is still passed on, with missing coupons or
			// points replaced below.
			if (userCoupons.hasError()) {
				showError(userCoupons.getStatus().getError());
			}
		}
		// Being offline, having no session, or using a non-registered session all end here with an
		// empty list and a blank Points, so the pager never receives nulls.
		if (userCoupons == null) {
			userCoupons = new UserCoupons();
		}
		if (userCoupons.getCoupons() == null) {
			userCoupons.setCoupons(new ArrayList<>());
		}
		if (userCoupons.getPoints() == null) {
			userCoupons.setPoints(new Points());
		}
		updateCoupons(userCoupons);
		hideProgressLayout();
	}

	public void updateCoupons(UserCoupons userCoupons) {
		this.pagerFragment.setUserCoupons(userCoupons);
	}

}
