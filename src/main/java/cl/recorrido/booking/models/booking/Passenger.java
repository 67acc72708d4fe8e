/*
 * A traveler on a booking, holding name, identification, document type and nationality as bindable
 * form fields. Seat details such as number, schedule, prices, stars and direction are not stored
 * here; they are read from and written to the held BookedSeat. Constructors and fillPassenger keep
 * seatId equal to that seat's id. The transient fields carry the resource URLs and traveler flag,
 * which Java and Gson serialization leave out.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.BindTo;
import cl.recorrido.booking.annotations.FormParam;
import cl.recorrido.booking.models.AdditionalTravelerData;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;
import cl.recorrido.booking.util.Strings;

public class Passenger extends BaseDataModel implements DataModel,Cloneable {
	@BindTo({R.id.bayer_first_name,R.id.passenger_first_name})
	@FormParam("booking[first_name]")
	private String firstName;
	@BindTo( {R.id.bayer_last_name,R.id.passenger_last_name})
	@FormParam("booking[last_name]")
	private String lastName;
	@BindTo(R.id.passenger_identification)
	private String identification;
	/**
	 * The document type defaults to "rut".
	 */
	@BindTo(R.id.passenger_document)
	private String document = "rut";
	@BindTo(R.id.passenger_nationality)
	private String nationality;

	private AdditionalTravelerData apiData;

	/**
	 * These URLs feed isOutBuy; being transient, they do not survive Gson or Java serialization.
	 */
	private transient String outboundResourceUrl;
	private transient String inboundResourceUrl;

	/**
	 * Copied from the booked seat's id by the constructor and fillPassenger; setBookedSeat does
	 * not update it.
	 */
	private  int seatId;

	/*
	* Seat booked for passenger
	*
	* */
	private transient BookedSeat bookedSeat;

	private transient boolean isTraveler = false;

	public Passenger(BookedSeat bookedSeat) {
		this.bookedSeat  = bookedSeat;
		seatId = bookedSeat.getId();
	}

	public Passenger() {
		// An empty seat is created so that the delegating getters and setters have a target before
		// a real seat is attached.
		bookedSeat = new BookedSeat();
	}

	public AdditionalTravelerData getApiData() {
		return apiData;
	}

	public void setApiData(AdditionalTravelerData apiData) {
		this.apiData = apiData;
	}

	public void fillPassenger(final BookedSeat seat) {
		// Sets the id and the seat together so they stay matched.
		this.seatId = seat.getId();
		this.bookedSeat = seat;
	}

	public BookedSeat getBookedSeat() {
		return bookedSeat;
	}

	public void setBookedSeat(BookedSeat bookedSeat) {
		this.bookedSeat = bookedSeat;
	}

	public String getNumber() {
		return bookedSeat.getNumber();
	}

	public void setNumber(String number) {
		bookedSeat.setNumber(number);
	}

	public long getBusScheduleId() {
		return bookedSeat.getBusScheduleId();
	}

	public void setBusScheduleId(long busScheduleId) {
		bookedSeat.setBusScheduleId(busScheduleId);
	}

	public int getPrice() {
		return bookedSeat.getPrice();
	}

	public void setPrice(int price) {
		bookedSeat.setPrice(price);
	}

	public float getPriceUsd() {
		return bookedSeat.getPriceUsd();
	}

	public void setPriceUsd(float priceUsd) {
		bookedSeat.setPriceUsd(priceUsd);
	}

	public String getSeatKlassStars() {
		return bookedSeat.getSeatKlassStars();
	}

	public void setSeatKlassStars(String seatKlassStars) {
		bookedSeat.setSeatKlassStars(seatKlassStars);
	}

	public String getNationality() {
		return nationality;
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public String getIdentification() {
		// Returns a trimmed value. isValid checks the untrimmed field, so an all-space
		// identification passes validation here only as far as Strings.isEmpty allows.
		return Strings.notEmpty(identification) ? identification.trim():identification;
	}

	public void setIdentification(final String identification) {
		this.identification = identification;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public boolean isTraveler() {
		return isTraveler;
	}

	public int getSeatId() {
		return seatId;
	}
	public void setSeatId(int seatId) {
		this.seatId = seatId;
	}

	public void setIsTraveler(boolean isTraveler) {
		this.isTraveler = isTraveler;
	}

	public boolean isValid() {
		// All four personal fields must be non-empty; seat data is not checked.
		return  !Strings.isEmpty(lastName) && !Strings.isEmpty(firstName) && !Strings.isEmpty(identification) && !Strings.isEmpty(nationality);
	}

	@Override
	public Passenger clone() throws CloneNotSupportedException {
		return (Passenger) super.clone();
	}

	public String getOutboundResourceUrl() {
		return outboundResourceUrl;
	}

	public void setOutboundResourceUrl(String outboundResourceUrl) {
		this.outboundResourceUrl = outboundResourceUrl;
	}

	public String getInboundResourceUrl() {
		return inboundResourceUrl;
	}

	public void setInboundResourceUrl(String inboundResourceUrl) {
		this.inboundResourceUrl = inboundResourceUrl;
	}

	public boolean isOutBuy() {
		// True when either direction has a resource URL.
		return !Strings.isEmpty(outboundResourceUrl) || !Strings.isEmpty(inboundResourceUrl);
	}

	public String getDirection() {
		return bookedSeat.getDirection();
	}

	public void setDirection(String direction) {
		bookedSeat.setDirection(direction);
	}

	public boolean isOtbound(){
		// Only the exact string "outbound" counts; null or any other value gives false.
		return "outbound".equals(getDirection());
	}

	public String getDisplayName() {
		// Null names print as "null", for example "Ana null".
		return String.format("%s %s",getFirstName(),getLastName());
	}

	public String getETicketDisplayName() {
		// Puts the last name first, for example "Perez, Ana".
		return String.format("%s, %s",getLastName(),getFirstName());
	}

}
