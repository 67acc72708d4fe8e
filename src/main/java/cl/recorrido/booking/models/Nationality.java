/*
 * A nationality from the API, with its code, name and phone prefix, each readable through a
 * getter.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.SearchableField;

public class Nationality implements DataModel {

    /**
     * ISO code, e.g. "CL"; searches match it.
     */
    @SearchableField
    private String code;

    /**
     * Only the code is marked SearchableField; the name is not.
     */
    private String name;

    private String phonePrefix;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }
}
