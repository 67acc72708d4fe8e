/*
 * Groups the seat maps for the outbound and inbound directions.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.models.DataModel;

public class SeatMaps implements DataModel {

	private Outbound outbound;
	private Outbound inbound;
	
	public Outbound getOutbound() {
		// Outbound is created on first access, so it is never null when read; inbound is returned
		// as-is and may be null.
		if (outbound == null) {
			outbound = new Outbound();
		}
		return outbound;
	}
	public void setOutbound(final Outbound outbound) {
		this.outbound = outbound;
	}
	public Outbound getInbound() {
		return inbound;
	}
	public void setInbound(final Outbound inbound) {
		this.inbound = inbound;
	}
}
