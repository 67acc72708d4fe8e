/*
 * Coupon model with validity dates, amounts in two currencies and a token, plus a local selection
 * flag. getAmountDecimalForCurrency picks the amount by currency code, and compareTo orders
 * coupons by expiry string and then by token.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.SearchableID;

import java.math.BigDecimal;

public class Coupon extends BaseDataModel
	implements DataModel, Comparable<Coupon> {

	public static int COUPON_ID_NONE = - 1;

	public static final String DATE_FORMAT = "d MMM yyyy";

	public static final String DEVOLUTION_TYPE = "Devolution";

	public static final String POINTS_TYPE = "Points";

	@SearchableID
	private int id;

	private String validFrom;

	private String expiresAt;

	private float amount;

	private float amountUsd;

	private String token;

	/**
	 * Marked transient, so the selection is neither read from nor written to JSON.
	 */
	private transient boolean _isSelected = false;

	// Getters and Setters

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public String getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(String expiresAt) {
		this.expiresAt = expiresAt;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getAmountUsd() {
		return amountUsd;
	}

	public void setAmountUsd(float amountUsd) {
		this.amountUsd = amountUsd;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isSelected() {
		return _isSelected;
	}

	public void setIsSelected(boolean value) {
		_isSelected = value;
	}

	public BigDecimal getAmountDecimalForCurrency(String currency) {
		// Only the exact code CLP selects amount; any other value, including null, selects
		// amountUsd. The float widens to a double, so 1.1f becomes 1.100000023841858.
		return BigDecimal.valueOf(
			"CLP".equals(currency) ?
				getAmount() :
				getAmountUsd()
		);
	}

	@Override
	public int compareTo(Coupon o) {

		// Compares the expiry strings as text, so coupons come out in date order only if the
		// strings sort that way; equal expiries fall back to the token. Both fields must be
		// non-null on this coupon and on o.
		int result = getExpiresAt().compareTo(o.getExpiresAt());

		if (result == 0) {
			result = getToken().compareTo(o.getToken());
		}

		return result;
	}
}
