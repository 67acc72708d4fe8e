/*
 * Shows the user's coupons in a vertical list, or an empty-state panel when there are none. A
 * subclass binds the views, and that must happen before setCoupons is called.
 */
package cl.recorrido.booking.userpoints;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.Coupon;

import java.util.Collections;
import java.util.List;

public class CouponsFragment extends BaseFragment {

	public DatabaseHelper dbHelper;

	RecyclerView couponsList;
	LinearLayout noCoupons;

	private CouponsAdapter adapter;

	public void init() {
	}

	public void setCoupons(List<Coupon> coupons) {
		if (coupons.size() > 0) {
			// Sorts the caller's list in place by Coupon's natural order; the adapter then holds
			// that same list.
			Collections.sort(coupons);
			couponsList.setVisibility(View.VISIBLE);
			noCoupons.setVisibility(View.GONE);
			couponsList.setHasFixedSize(false);
			couponsList.setLayoutManager(new LinearLayoutManager(getActivity()));
			this.adapter = new CouponsAdapter(getActivity(), coupons);
			couponsList.setAdapter(adapter);
		} else {
			// An empty list leaves any earlier adapter attached, only hidden.
			couponsList.setVisibility(View.GONE);
			noCoupons.setVisibility(View.VISIBLE);
		}
	}
}
