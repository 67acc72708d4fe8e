/*
 * Set of icon URLs in three sizes with an update stamp; getImageForCurrentDPI picks one by the
 * display density that RecorridoApp reports.
 */
package cl.recorrido.booking.models;

import android.util.DisplayMetrics;

import cl.recorrido.booking.RecorridoApp;

public class CommonIcons implements ImageResource, DataModel {
	private String medium;
	private String bigger;
	private String thumb;
	private String updatedAt;

	// Getters and Setters

	public String getMedium() {
		return medium;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	public String getBigger() {
		return bigger;
	}

	public void setBigger(String bigger) {
		this.bigger = bigger;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	@Override
	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public String getImageForCurrentDPI() {

		// High density gives medium and extra-high gives bigger; every other density, lower or
		// higher, falls through to thumb, so for example DENSITY_XXHIGH returns the thumb URL.
		switch (RecorridoApp.getDisplayDpi()) {
			case DisplayMetrics.DENSITY_HIGH:
				return this.getMedium();
			case DisplayMetrics.DENSITY_XHIGH:
				return this.getBigger();
			default:
				return this.getThumb();
		}
	}
}
