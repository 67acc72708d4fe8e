/*
 * Pairs an outbound and an inbound Rating and picks one by direction string.
 */
package cl.recorrido.booking.models.booking;

public class Ratings {
	private Rating outbound;
	private Rating inbound;
	public Rating getOutbound() {
		return outbound;
	}
	public void setOutbound(final Rating outbound) {
		this.outbound = outbound;
	}
	public Rating getInbound() {
		return inbound;
	}
	public void setInbound(final Rating inbound) {
		this.inbound = inbound;
	}
	public Rating getRatingByDirection(final String direction){
		// Any direction other than exactly "outbound", including null, returns the inbound rating.
		return "outbound".equals(direction) ?  outbound : inbound;
	}
}
