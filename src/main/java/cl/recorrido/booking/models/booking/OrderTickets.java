/*
 * Holds the checkout form for a ticket order: the payment method and currency with defaults, the
 * buyer's email and its confirmation, coupons, a LATAM Pass RUT, the travelers, and raw API data
 * for each direction. Fields carry @FormParam keys and @BindTo view ids. isValid first checks
 * every traveler, then the buyer's name, phone and matching emails. preparePassengersList turns
 * ticketsList into passengersList, which is the list under the tickets form key. It must run after
 * the travelers are filled in and before passengersList is read.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.BindTo;
import cl.recorrido.booking.annotations.FormParam;
import cl.recorrido.booking.models.DataModel;
import cl.recorrido.booking.models.Traveler;
import cl.recorrido.booking.util.Strings;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class OrderTickets implements DataModel {
	private String token;
	@FormParam("booking[payment_method]")
	@BindTo(R.id.booking_payment_type)
	private String paymentMethod = "webpay";
	@FormParam("booking[currency]")
	private String currency = "CLP";
	@BindTo(R.id.bayer_email)
	@FormParam("booking[email]")
	private String email;
	@BindTo(R.id.bayer_confirm_email)
	private String emailConfirmation;
	/**
	 * getCoupons swaps null for an empty array, so callers never see null.
	 */
	@FormParam("booking[coupons][]")
	private Integer[] coupons;
	
	@FormParam("booking[latam_pass_rut]")
	private String latam;
	
	/**
	 * Travelers as entered; passengersList is derived from this list and not kept in sync with it.
	 */
	private List<Traveler> ticketsList;
	private Traveler buyer;
	@FormParam("booking[api_data_outbound]")
	private JsonObject apiDataOutbound;
	@FormParam("booking[api_data_inbound]")
	private JsonObject apiDataInbound;
	@FormParam("booking[tickets][]")
	private List<Passenger> passengersList;
	
	public String getToken() {
		return token;
	}
	public void setToken(final String token) {
		this.token = token;
	}
	public String getPaymentMethod() {
		return paymentMethod;
	}
	public void setPaymentMethod(final String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(final String currency) {
		this.currency = currency;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(final String email) {
		this.email = email;
	}
	public String getEmailConfirmation() {
		return emailConfirmation;
	}
	public void setEmailConfirmation(String emailConfirmation) {
		this.emailConfirmation = emailConfirmation;
	}
	public Integer[] getCoupons() {
		// Caches the empty array in the field, so the same instance comes back on later calls.
		if (this.coupons == null) {
			this.coupons = new Integer[0];
		}
		return coupons;
	}
	public void setCoupons(final Integer[] coupons) {
		this.coupons = coupons;
	}
	public String getLatam() {
		return latam;
	}

	public void setLatam(String latam) {
		this.latam = latam;
	}

	public List<Traveler> getTicketsList() {
		if (ticketsList == null) {
			ticketsList = new ArrayList<Traveler>();
		}
		return ticketsList;
	}
	public void setTicketsList(final List<Traveler> ticketsList) {
		this.ticketsList = ticketsList;
	}
	public List<Passenger> getPassengersList() {
		if (passengersList == null) {
			passengersList = new ArrayList<Passenger>();
		}
		return passengersList;
	}
	public void setPassengersList(final List<Passenger> passengersList) {
		this.passengersList = passengersList;
	}
	public JsonObject getApiDataOutbound() {
		return apiDataOutbound;
	}
	public void setApiDataOutbound(JsonObject apiDataOutbound) {
		this.apiDataOutbound = apiDataOutbound;
	}
	public JsonObject getApiDataInbound() {
		return apiDataInbound;
	}
	public void setApiDataInbound(JsonObject apiDataInbound) {
		this.apiDataInbound = apiDataInbound;
	}
	public Traveler getBuyer() {
		// A fresh Traveler is stored on first access, so isValid can read the buyer's fields
		// without a null check.
		if (buyer == null) {
			buyer = new Traveler();
		}
		return buyer;
	}
	public void setBuyer(Traveler buyer) {
		this.buyer = buyer;
	}
	
	public boolean isValid() {
		// An empty ticketsList passes this loop and leaves the result to the buyer checks.
		boolean valid = true;
		for (Traveler passenger : getTicketsList()) {
			if (!passenger.isValid()) {
				valid = false;
				break;
			}
		}
		if (valid) {
			// Runs only if every traveler passed; the email must be present and equal to the
			// confirmation.
			valid = !Strings.isEmpty(getBuyer().getFirstName()) && !Strings.isEmpty(getBuyer().getLastName())
					&& !Strings.isEmpty(getBuyer().getPhone()) && !Strings.isEmpty(email)
					&& Strings.equals(email, emailConfirmation);
		}
		return valid;
	}
	public void preparePassengersList(){
		// Builds a new list and replaces the old one, so calling this twice gives no duplicates.
		List<Passenger> passengers = new ArrayList<Passenger>();
		for (Traveler passenger : getTicketsList()) {
			passengers.add(passenger.extractPassenger());
		}
		setPassengersList(passengers);
	}
}
