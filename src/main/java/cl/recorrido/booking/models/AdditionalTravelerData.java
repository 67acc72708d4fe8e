/*
 * Holds extra traveler details as string fields, plus a flag for traveling with a minor and the
 * minor's own details. Each field carries a @BindTo annotation naming an R.id view. The six minor
 * fields also set nullIfInvisible = true, while the traveler's own fields and the flag keep the
 * annotation's default. The accessors only read and write the fields, with no validation or
 * conversion.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.R;
import cl.recorrido.booking.annotations.BindTo;

public class AdditionalTravelerData implements DataModel {

	@BindTo(R.id.passenger_gender)
	private String gender;

	@BindTo(R.id.passenger_profession)
	private String profession;

	@BindTo(R.id.passenger_family)
	private String maritalStatus;

	/**
	 * Birth dates are stored as strings, and nothing in this class parses or checks their format.
	 */
	@BindTo(R.id.passenger_birthdate)
	private String dateOfBirth;

	/**
	 * A primitive boolean, so an unset value reads as false rather than null.
	 */
	@BindTo(R.id.passenger_minor)
	private boolean travelingWithMinor;

	@BindTo(value = R.id.passenger_minor_first_name, nullIfInvisible = true)
	private String minorFirstName;

	@BindTo(value = R.id.passenger_minor_last_name, nullIfInvisible = true)
	private String minorLastName;

	@BindTo(value = R.id.passenger_minor_nationality, nullIfInvisible = true)
	private String minorNationality;

	@BindTo(value = R.id.passenger_minor_birthdate, nullIfInvisible = true)
	private String minorDateOfBirth;

	/**
	 * The accessors for this field are getMinorDocument and setMinorDocument, which drop the
	 * Passenger part of the field name.
	 */
	@BindTo(value = R.id.passenger_minor_document, nullIfInvisible = true)
	private String minorPassengerDocument;

	@BindTo(value = R.id.passenger_minor_identification, nullIfInvisible = true)
	private String minorPassengerIdentification;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public boolean isTravelingWithMinor() {
		return travelingWithMinor;
	}

	public void setTravelingWithMinor(boolean travelingWithMinor) {
		this.travelingWithMinor = travelingWithMinor;
	}

	public String getMinorFirstName() {
		return minorFirstName;
	}

	public void setMinorFirstName(String minorFirstName) {
		this.minorFirstName = minorFirstName;
	}

	public String getMinorLastName() {
		return minorLastName;
	}

	public void setMinorLastName(String minorLastName) {
		this.minorLastName = minorLastName;
	}

	public String getMinorNationality() {
		return minorNationality;
	}

	public void setMinorNationality(String minorNationality) {
		this.minorNationality = minorNationality;
	}

	public String getMinorDateOfBirth() {
		return minorDateOfBirth;
	}

	public void setMinorDateOfBirth(String minorDateOfBirth) {
		this.minorDateOfBirth = minorDateOfBirth;
	}

	public String getMinorDocument() {
		return minorPassengerDocument;
	}

	public void setMinorDocument(String minorPassengerDocument) {
		this.minorPassengerDocument = minorPassengerDocument;
	}

	public String getMinorPassengerIdentification() {
		return minorPassengerIdentification;
	}

	public void setMinorPassengerIdentification(String minorPassengerIdentification) {
		this.minorPassengerIdentification = minorPassengerIdentification;
	}
}
