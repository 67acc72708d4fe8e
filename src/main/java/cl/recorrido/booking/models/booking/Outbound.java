/*
 * Maps the JSON keys "1" and "2" onto the two levels of a seat map and stamps each level with its
 * number when it is read.
 */
package cl.recorrido.booking.models.booking;

import cl.recorrido.booking.models.DataModel;

import com.google.gson.annotations.SerializedName;

public class Outbound implements DataModel {
	@SerializedName("1")
	private Level first;
	@SerializedName("2")
	private Level second;
	public Level getFirst() {
		// The first level is created if missing and relabelled "1" on every call.
		if (this.first == null) {
			this.first = new Level();
		}
		first.setLevel("1");
		return first;
	}
	public void setFirst(Level first) {
		this.first = first;
	}
	public Level getSecond() {
		// The second level may stay null; it is labelled "2" only when present.
		if (this.second != null) {
			second.setLevel("2");
		}
		return second;
	}
	public void setSecond(Level second) {
		this.second = second;
	}
	
}
