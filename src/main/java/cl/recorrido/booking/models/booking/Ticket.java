/*
 * A purchased ticket as returned by the API: its state, cancellation terms and timestamps,
 * passenger, booked seat and allowed refund methods. The state checks compare against the string
 * constants, and the refund-method constants name the values that allowedRefundMethods can hold.
 * CancellationReason carries a code and free text, and getReasonOfCancellation creates one when
 * absent so callers can fill it in.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.models.DataModel;

public class Ticket implements DataModel{
	public static final String STATE_CANCELED = "canceled";
	public static final String STATE_PAYED = "payed";
	public static final String REFUND_METHOD_PAYPAL = "via_paypal";
	public static final String REFUND_METHOD_COUPON = "via_coupon";
	public static final String REFUND_METHOD_BANK_TRANSFER = "via_bank_transfer";

	private long id;
	private int cancelationHours;
	private boolean cancellationAllowed;
	/**
	 * Timestamps are kept as raw strings; nothing here parses them.
	 */
	private String cancellationAllowedUntil;
	private String canceledAt;
	/**
	 * May be null, since its getter, unlike that of allowedRefundMethods, does no substitution.
	 */
	private String[] conditionNotes;
	private String createdAt;
	private String number;
	private String state;
	private Passenger passenger;
	private CancellationReason reasonOfCancellation;
	private BookedSeat seat;
	private String[] allowedRefundMethods;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getCancelationHours() {
		return cancelationHours;
	}
	public void setCancelationHours(final int cancelationHours) {
		this.cancelationHours = cancelationHours;
	}
	public boolean isCancellationAllowed() {
		return cancellationAllowed;
	}
	public void setCancellationAllowed(final boolean cancellationAllowed) {
		this.cancellationAllowed = cancellationAllowed;
	}
	public String getCancellationAllowedUntil() {
		return cancellationAllowedUntil;
	}
	public void setCancellationAllowedUntil(final String cancellationAllowedUntil) {
		this.cancellationAllowedUntil = cancellationAllowedUntil;
	}
	public String getCanceledAt() {
		return canceledAt;
	}
	public void setCanceledAt(final String canceledAt) {
		this.canceledAt = canceledAt;
	}
	public String[] getConditionNotes() {
		return conditionNotes;
	}
	public void setConditionNotes(String[] conditionNotes) {
		this.conditionNotes = conditionNotes;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(final String number) {
		this.number = number;
	}
	public String getState() {
		return state;
	}
	public void setState(final String state) {
		this.state = state;
	}
	public Passenger getPassenger() {
		return passenger;
	}
	public void setPassenger(final Passenger passenger) {
		this.passenger = passenger;
	}
	public CancellationReason getReasonOfCancellation() {
		// The new reason is stored, so later calls edit the same object.
		if (reasonOfCancellation == null) {
			reasonOfCancellation = new CancellationReason();
		}
		return reasonOfCancellation;
	}
	public void setReasonOfCancellation(final CancellationReason reasonOfCancellation) {
		this.reasonOfCancellation = reasonOfCancellation;
	}
	public BookedSeat getSeat() {
		return seat;
	}
	public void setSeat(BookedSeat seat) {
		this.seat = seat;
	}
	public boolean isCanceled(){
		// The constant goes first, so a null state gives false rather than an exception.
		return STATE_CANCELED.equals(getState());
	}
	public boolean isPayed(){
		return STATE_PAYED.equals(getState());
	}
	public boolean isBelongsToBusSchedule(final long busScheduleId){
		// Gives false when no seat is attached; otherwise the seat's schedule id must match
		// exactly.
		return getSeat() != null && getSeat().getBusScheduleId() == busScheduleId;
	}

	public String[] getAllowedRefundMethods() {
		if (allowedRefundMethods == null) {
			// An absent list becomes an empty array, so loops over refund methods need no null
			// check.
			allowedRefundMethods = new String[0];
		}
		return allowedRefundMethods;
	}

	public void setAllowedRefundMethods(String[] allowedRefundMethods) {
		this.allowedRefundMethods = allowedRefundMethods;
	}

	/**
	 * An inner class, not a static one, so each instance is tied to an enclosing Ticket.
	 */
	public class CancellationReason implements DataModel {
		private int code;
		private String freeText;
		public int getCode() {
			return code;
		}
		public void setCode(final int code) {
			this.code = code;
		}
		public String getFreeText() {
			return freeText;
		}
		public void setFreeText(final String freeText) {
			this.freeText = freeText;
		}
	}
}
