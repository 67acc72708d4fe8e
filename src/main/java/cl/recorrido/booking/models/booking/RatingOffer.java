package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.models.DataModel;

/**
 * An invitation to rate one leg of a booking ("outbound" or "inbound") or both legs ("both"). The
 * token fills the rate call's path.
 */
public class RatingOffer implements DataModel {

	public static final String DIRECTION_BOTH = "both";

	private String token;

	private String direction;

	public String getToken() {
		return token;
	}

	public String getDirection() {
		return direction;
	}

	public boolean isBoth() {
		return DIRECTION_BOTH.equals(direction);
	}

	public boolean isOutbound() {
		return "outbound".equals(direction);
	}

	public boolean isInbound() {
		return "inbound".equals(direction);
	}
}
