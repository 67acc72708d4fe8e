/*
 * One cell of a seat map, which may be a seat, bathroom, hallway or empty space, with its number,
 * availability and star class. Price and class come from ClassPrice. The level is transient and
 * set by the caller; it is combined with the number to form a booking identifier.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.models.DataModel;

import com.google.gson.annotations.SerializedName;

public class Seat extends ClassPrice implements DataModel {

	private String type;
	private String number;
	@SerializedName("available")
	private String available;
	private String seatKlassStars;
	/**
	 * Transient, so it is absent after deserialization until a caller sets it.
	 */
	private transient String level;
	public static final String SEAT_TYPE = "seat";
	public static final String BATHROOM_TYPE = "bathroom";
	public static final String HALLWAY_TYPE = "hallway";
	public static final String EMPTY_TYPE = "empty";
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getAvailable() {
		return available;
	}
	public void setAvailable(String available) {
		this.available = available;
	}
	
	public String getSeatKlassStars() {
		return seatKlassStars;
	}
	public void setSeatKlassStars(String seatKlassStars) {
		this.seatKlassStars = seatKlassStars;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}

	public String getBookingNumber(){
		// Level "1" and number "12" give "1-12"; an unset level gives "null-12".
		return String.format("%s-%s",getLevel(),getNumber());
	}

	public String toPrint() {
		// Reads the inherited seatKlass and price fields directly.
		return " type: "+this.type+" , number: "+this.number +" , seatKlass: "  +this.seatKlass + " , price: "+this.price + " , available?: "+this.available+" ";
	}


}
