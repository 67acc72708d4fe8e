/*
 * Binds a list of coupons to RecyclerView rows, with one CouponHolder per row inflated from
 * user_coupon_item. For each position it sets three pieces of text: a title built from the coupon
 * token, a price label for the amount in CLP, and a valid-until line taken from the expiry
 * timestamp. The adapter keeps the caller's list reference, so later changes to that list appear
 * only when the RecyclerView rebinds.
 */
package cl.recorrido.booking.userpoints;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.Coupon;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.CustomTextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Held by reference, not copied; getItemCount reads its size, so it must not be null.
	 */
	protected List<Coupon> mDataset;
	protected Context context;

	public CouponsAdapter(Context context, List<Coupon> mDataset) {
		this.mDataset = mDataset;
		this.context = context;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Coupon coupon = mDataset.get(position);
		if (coupon != null) {
			CouponHolder h = (CouponHolder) holder;
			// The string resource is passed through Html.fromHtml, so any markup in it styles the
			// token that is inserted.
			h.title.setText(Html.fromHtml(context.getString(R.string.points_coupon_title, String.valueOf(coupon.getToken()))));
			h.discount.setText(Utils.preparePriceAmountLabel(new BigDecimal(coupon.getAmount()), "CLP"));
			try {
				// The expiry must match this pattern, with milliseconds and a numeric zone offset.
				// It is shown again as day, short month and year in the app's current locale.
				Date activesDate = Utils.createFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(coupon.getExpiresAt());
				SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy", RecorridoApp.currentLocale);
				String activities = context.getString(R.string.points_coupon_valid_until, df.format(activesDate));
				h.description.setText(activities);
			} catch (ParseException e) {
				Log.e(getClass().getName(), "Error parsing coupon's date.", e);
				h.description.setText("");
			}
		}
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	@Override
	public RecyclerView.ViewHolder
	onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.user_coupon_item, parent, false);

		return new CouponHolder(v);
	}

	/**
	 * Class to represent each row in the list.
	 * <p/>
	 * An instance is only created in method {@link #onCreateViewHolder}. The fields are the views
	 * that show the data of a coupon.
	 */
	public static class CouponHolder extends RecyclerView.ViewHolder {
		public CustomTextView title;
		public CustomTextView description;
		public CustomTextView discount;

		public CouponHolder(View itemView) {
			super(itemView);
			// Each cast requires the layout to use CustomTextView for these ids.
			this.title = (CustomTextView) itemView.findViewById(R.id.couponTitle);
			this.description = (CustomTextView) itemView.findViewById(R.id.couponDescription);
			this.discount = (CustomTextView) itemView.findViewById(R.id.couponDiscount);
		}
	}
}
