/*
 * Country model with names, an in-use flag and a flag drawable id; id and internalName carry the
 * @SearchableID and @SearchableField markers, and clone returns a shallow field copy.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.SearchableField;
import cl.recorrido.booking.annotations.SearchableID;

public class Country implements DataModel, Cloneable {

	@SearchableID
	private long id;

	private String officialName;

	@SearchableField
	private String internalName;

	private boolean inUse;

	private int flagDrawableId;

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

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public int getFlagDrawableId() {
		return flagDrawableId;
	}

	public void setFlagDrawableId(int flagDrawableId) {
		this.flagDrawableId = flagDrawableId;
	}

	@Override
	public Country clone() {
		// Country implements Cloneable, so super.clone does not throw here and the null return is
		// not reached.
		try {
			return (Country) super.clone();
		}
		catch (CloneNotSupportedException e) {

		}

		return null;
	}
}
