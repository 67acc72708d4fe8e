/*
 * Response model for the seats endpoint of a booking. It holds the seat maps, selected seats and
 * class prices, and the call requires both a session and an access token. The token is transient,
 * so it is not serialized with the model. getSeatMaps creates an empty map set when none was
 * received. The selected seats and class prices are returned as-is and may be null.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;

@APICall(value="bookings/%s/seats.json", sessionRequired = true, accessTokenRequired = true)
public class Seats extends BaseDataModel implements DataModel {

	private transient String token;
	private SeatMaps seatMaps;
	private SelectedSeats selectedSeats;
	private ClassesPrices classesPrices;
	
	public SeatMaps getSeatMaps() {
		if(seatMaps == null){
			seatMaps = new SeatMaps();
		}
		return seatMaps;
	}
	public void setSeatMaps(final SeatMaps seatMaps) {
		this.seatMaps = seatMaps;
	}
	public SelectedSeats getSelectedSeats() {
		return selectedSeats;
	}
	public void setSelectedSeats(final SelectedSeats selectedSeats) {
		this.selectedSeats = selectedSeats;
	}
	public ClassesPrices getClassesPrices() {
		return classesPrices;
	}
	public void setClassesPrices(final ClassesPrices classesPrices) {
		this.classesPrices = classesPrices;
	}
	public String getToken() {
		return token;
	}
	public void setToken(final String token) {
		this.token = token;
	}
	
	
}
