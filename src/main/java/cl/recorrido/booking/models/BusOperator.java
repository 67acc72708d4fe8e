/*
 * Model for one bus operator as parsed from the API, with names, rating, icon and image sets,
 * booking flags, departure bounds and per-key lowest prices. The id and internalName fields carry
 * the @SearchableID and @SearchableField markers, and getName exposes officialName for NameOwner.
 * getPriceFrom reduces the lowestPrices map to its smallest value, and getOperatorPhotoURL
 * delegates to the image set's DPI choice. clone gives a shallow copy.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.SearchableField;
import cl.recorrido.booking.annotations.SearchableID;
import cl.recorrido.booking.util.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class BusOperator implements DataModel, Cloneable, NameOwner {

	@SearchableID
	private long id;

	private String officialName;

	@SearchableField
	private String internalName;

	private float averageRating;

	private CommonIcons icons;

	private CommonImages images;

	private boolean bookable;

	private boolean allowsETicketing;

	private int busSchedulesCount;

	/**
	 * A TreeMap keeps its entries sorted by key, but getPriceFrom reads only the values.
	 */
	private TreeMap<Integer, Integer> lowestPrices;

	private String promotionText;

	private String changeDatePolicy;

	private String phone;

	/**
	 * Each departure bound is held twice, as a string and as a millisecond count, and nothing
	 * keeps the two in step.
	 */
	private long earliestDepartureInMilliSec;

	private String earliestDeparture;

	private long latestDepartureInMilliSec;

	private String latestDeparture;

	private long minimumTravelTime;

	private String slug;

	/**
	 * Marked transient, so Gson's default settings and Java serialization skip it; it has to be
	 * set through setOperatorRatings after parsing.
	 */
	private transient OperatorRatings operatorRatings;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getOfficialName() {
		return officialName;
	}

	public void setOfficialName(String officialName) {
		this.officialName = officialName;
	}

	public String getInternalName() {
		return internalName;
	}

	public void setInternalName(String internalName) {
		this.internalName = internalName;
	}

	public float getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(float averageRating) {
		this.averageRating = averageRating;
	}

	public String getPromotionText() {
		return promotionText;
	}

	public void setPromotionText(String promotionText) {
		this.promotionText = promotionText;
	}

	public CommonIcons getIcons() {
		return icons;
	}

	public void setIcons(CommonIcons icons) {
		this.icons = icons;
	}

	public CommonImages getImages() {
		return images;
	}

	public void setImages(CommonImages images) {
		this.images = images;
	}

	public boolean isBookable() {
		return bookable;
	}

	public void setBookable(boolean bookable) {
		this.bookable = bookable;
	}

	public boolean isAllowsETicketing() {
		return allowsETicketing;
	}

	public void setAllowsETicketing(boolean allowsETicketing) {
		this.allowsETicketing = allowsETicketing;
	}

	public int getBusSchedulesCount() {
		return busSchedulesCount;
	}

	public void setBusSchedulesCount(int busSchedulesCount) {
		this.busSchedulesCount = busSchedulesCount;
	}

	public TreeMap<Integer, Integer> getLowestPrices() {
		// Created on demand and stored back into the field, so getPriceFrom and other callers
		// never get null.
		if (lowestPrices == null) {
			lowestPrices = new TreeMap<>();
		}
		return lowestPrices;
	}

	public void setLowestPrices(TreeMap<Integer, Integer> lowestPrices) {
		this.lowestPrices = lowestPrices;
	}

	public long getLatestDepartureInMilliSec() {
		return latestDepartureInMilliSec;
	}

	public void setLatestDepartureInMilliSec(long latestDepartureInMilliSec) {
		this.latestDepartureInMilliSec = latestDepartureInMilliSec;
	}

	public String getEarliestDeparture() {
		return earliestDeparture;
	}

	public void setEarliestDeparture(String earliestDeparture) {
		this.earliestDeparture = earliestDeparture;
	}

	public long getMinimumTravelTime() {
		return minimumTravelTime;
	}

	public void setMinimumTravelTime(long minimumTravelTime) {
		this.minimumTravelTime = minimumTravelTime;
	}

	public long getEarliestDepartureInMilliSec() {
		return earliestDepartureInMilliSec;
	}

	public void setEarliestDepartureInMilliSec(long earliestDepartureInMilliSec) {
		this.earliestDepartureInMilliSec = earliestDepartureInMilliSec;
	}

	public String getLatestDeparture() {
		return latestDeparture;
	}

	public void setLatestDeparture(String latestDeparture) {
		this.latestDeparture = latestDeparture;
	}

	public String getOperatorPhotoURL() {

		// Requires images to be set; a null images field throws NullPointerException here.
		return images.getImageForCurrentDPI();
	}

	public OperatorRatings getOperatorRatings() {
		return operatorRatings;
	}

	public void setOperatorRatings(OperatorRatings operatorRatings) {
		this.operatorRatings = operatorRatings;
	}

	public int getPriceFrom() {
		// Copies the map's values so that sorting leaves the map untouched. For example, values
		// {12000, 9500, 15000} sort to [9500, 12000, 15000] and 9500 is returned; an empty map
		// returns 0.
		List<Integer> priceList = Lists.newArrayList(getLowestPrices().values());

		Collections.sort(priceList, new Comparator<Integer>() {

			@Override
			public int compare(Integer i1, Integer i2) {
				return i1.compareTo(i2);
			}
		});

		return ! priceList.isEmpty() ? priceList.get(0) : 0;
	}

	/**
	 * super.clone copies fields shallowly, so the clone shares lowestPrices, icons, images and
	 * operatorRatings with the original, and a change to the map through one shows in the other.
	 */
	@Override
	public BusOperator clone() throws CloneNotSupportedException {
		return (BusOperator) super.clone();
	}

	public String getChangeDatePolicy() {
		return changeDatePolicy;
	}

	public void setChangeDatePolicy(String changeDatePolicy) {
		this.changeDatePolicy = changeDatePolicy;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String getName() {
		return getOfficialName();
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}
}
