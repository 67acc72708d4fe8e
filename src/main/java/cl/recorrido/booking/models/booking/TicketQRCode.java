/*
 * Holds what a ticket's QR code is built from: the operator, the departure time, the origin and
 * destination with their terminals, the passenger's name and identity document, the seat and the
 * ticket number. Each field is filled one at a time through its setter. Only the number has a
 * getter, so no method here reads any other value back.
 */
package cl.recorrido.booking.models.booking;

/**
 * What a ticket's QR code carries.
 */
public class TicketQRCode {

	private String busOperator;
	/**
	 * Kept as a string, so the departure time is carried in whatever format the setter is given.
	 */
	private String departureTimestamp;
	private String destination;
	private String destinationTerminal;
	private String identityDocumentType;
	private String identityDocumentNumber;
	private String number;
	private String origin;
	private String originTerminal;
	private String passenger;
	private String seat;

	public void setBusOperator(String busOperator) {
		this.busOperator = busOperator;
	}

	public void setDepartureTimestamp(String departureTimestamp) {
		this.departureTimestamp = departureTimestamp;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setDestinationTerminal(String destinationTerminal) {
		this.destinationTerminal = destinationTerminal;
	}

	public void setIdentityDocumentType(String identityDocumentType) {
		this.identityDocumentType = identityDocumentType;
	}

	public void setIdentityDocumentNumber(String identityDocumentNumber) {
		this.identityDocumentNumber = identityDocumentNumber;
	}

	/**
	 * The ticket number, which tells one ticket's code from another's.
	 */
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public void setOriginTerminal(String originTerminal) {
		this.originTerminal = originTerminal;
	}

	public void setPassenger(String passenger) {
		this.passenger = passenger;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}
}
