/*
 * Model for the bookings/associate_with_current_user.json call, which @APICall marks as needing
 * both a session and an access token.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

import com.google.gson.JsonArray;

@APICall(
		value = "bookings/associate_with_current_user.json",
		sessionRequired = true,
		accessTokenRequired = true
	)
public class AssociateWithCurrentUser extends BaseDataModel
	implements DataModel {

	/**
	 * A raw Gson array, so its elements are not typed here.
	 */
	private JsonArray bookingTokens;

	public JsonArray getBookingTokens() {
		return bookingTokens;
	}

	public void setBookingTokens(JsonArray bookingTokens) {
		this.bookingTokens = bookingTokens;
	}
}
